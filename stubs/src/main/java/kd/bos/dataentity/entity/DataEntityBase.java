package kd.bos.dataentity.entity;

/** Stand-in of the host's data entity base: a record with a primary key. */
public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
