package kd.bos.exception;

/** Stand-in of the host's business exception: its message is shown to the user. */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
