/*
 * Unchecked business exception whose text is kept both as the exception message and in errorMsg,
 * which getErrorMsg returns.
 */
package kd.imc.bdm.common.message.exception;

/**
 * 携带提示信息的业务异常
 */
public class MsgException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorMsg;

    public MsgException(String errorMsg) {
        super(errorMsg);
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
