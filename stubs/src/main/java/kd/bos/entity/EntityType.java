// Stand-in for the platform's EntityType: an entity or entry type and its fields.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }

    /** The fields of this type itself: every property but the key, the row number and the entries. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            DynamicProperty p = (DynamicProperty) property;
            String kind = p.getKind();
            if (!DynamicProperty.ID.equals(kind) && !DynamicProperty.TEXT_ID.equals(kind) && !"seq".equals(p.getName())
                    && !"entry".equals(kind) && !"subentry".equals(kind)) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }
}
