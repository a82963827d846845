package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

/** Stand-in of the host's record type: its properties in order, names matched ignoring case. */
public class DynamicObjectType {
    private final String name;
    private final Map<String, FieldProp> props = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
        addProperty(new FieldProp("id", "long", "ID"));
    }

    public String getName() {
        return name;
    }

    public void addProperty(FieldProp prop) {
        props.put(prop.getName().toLowerCase(), prop);
    }

    public IDataEntityProperty getProperty(String name) {
        return name == null ? null : props.get(name.toLowerCase());
    }

    public List<IDataEntityProperty> getProperties() {
        return new ArrayList<>(props.values());
    }
}
