package kd.bos.orm.query;

/** Stand-in of the host's compare operators. */
public class QCP {
    public static final String equals = "=";
}
