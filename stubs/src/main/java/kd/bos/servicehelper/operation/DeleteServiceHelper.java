package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;

/** Stand-in of the host's delete service: records of an entity, or rows of an entry type. */
public class DeleteServiceHelper {

    public static int delete(DynamicObjectType type, Object[] pks) {
        Store.delete(type.getName(), pks);
        return pks.length;
    }
}
