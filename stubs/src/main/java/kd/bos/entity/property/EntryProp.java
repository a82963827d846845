package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in of the host's entry property: a collection of rows of its own type. */
public class EntryProp extends FieldProp {

    public EntryProp(String name, String displayName, DynamicObjectType rowType) {
        super(name, "entry", displayName);
        this.rowType = rowType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return rowType;
    }
}
