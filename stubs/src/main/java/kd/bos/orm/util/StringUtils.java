package kd.bos.orm.util;

/** Stand-in of the host's ORM string utilities. */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
