// Stand-in for the platform's DynamicObjectType: a named type whose properties sit at fixed indexes, id first.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicProperty> byName = new HashMap<>();
    private DynamicObjectType parent;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return propertyName == null ? null : byName.get(propertyName.toLowerCase());
    }

    public DynamicProperty getPrimaryKey() {
        return getProperty("id");
    }

    /** The type that holds this one as an entry, or null for a main type. */
    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public void addProperty(DynamicProperty property) {
        property.bind(this, properties.size());
        properties.add(property);
        byName.put(property.getName().toLowerCase(), property);
    }

    @Override
    public String toString() {
        return name;
    }
}
