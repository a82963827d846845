package kd.bos.entity.validate;

/** Stand-in of the host's operation error. */
public class ValidationErrorInfo {
    private final Object pkValue;
    private final String message;

    /**
     * Keeps only the pk and message and ignores the other arguments, unlike the host's class,
     * which also keeps title, level and the rest.
     */
    public ValidationErrorInfo(String errorKey, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.message = message;
    }

    @Override
    public String toString() {
        return pkValue + ":" + message;
    }
}
