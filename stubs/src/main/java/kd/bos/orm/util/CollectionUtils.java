package kd.bos.orm.util;

import java.util.Collection;

/** Stand-in of the host's ORM collection utilities. */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
