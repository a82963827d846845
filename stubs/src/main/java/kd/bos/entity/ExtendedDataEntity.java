package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in of the host's validated record wrapper. */
public class ExtendedDataEntity {
    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
