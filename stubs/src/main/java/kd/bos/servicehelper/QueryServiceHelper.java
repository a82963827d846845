package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

/** Stand-in of the host's query service. */
public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.load(entityName, filters).isEmpty();
    }
}
