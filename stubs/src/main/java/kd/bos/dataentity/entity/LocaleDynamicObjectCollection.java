// Stand-in for the platform's LocaleDynamicObjectCollection: the per-language rows (localeid, text) of a
// multi-language field, as a form hands them over as the old value of that field.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;

    /** Rows with a localeid and the text of the field named fieldName. */
    public LocaleDynamicObjectCollection(String fieldName) {
        super(localeType(fieldName), null);
    }

    private static DynamicObjectType localeType(String fieldName) {
        DynamicObjectType type = new DynamicObjectType(fieldName + "_l");
        type.addProperty(new DynamicProperty("localeid", DynamicProperty.TEXT));
        type.addProperty(new DynamicProperty(fieldName, DynamicProperty.TEXT));
        return type;
    }

    public DynamicObject getOrCreateItemByLocaleId(String localeId) {
        for (DynamicObject row : this) {
            if (localeId.equals(row.getString("localeid"))) {
                return row;
            }
        }
        DynamicObject row = addNew();
        row.set("localeid", localeId);
        return row;
    }
}
