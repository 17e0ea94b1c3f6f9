// Stand-in for the shared SCM library's DynamicObjectUtil.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectUtil {

    /** The names of all properties of the record's type. */
    public static List<String> getDynamicAllProperties(DynamicObject object) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            names.add(property.getName());
        }
        return names;
    }

    /** The header fields of the entity as a select list; entries are left out. */
    public static String getSelectfields(String entity, boolean withEntries) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
            if (withEntries || !((DynamicProperty) property).isCollection()) {
                names.add(property.getName());
            }
        }
        return String.join(",", names);
    }

    /** Numbers the entry rows 1, 2, 3... in their current order. */
    public static void setBillEntrySeq(DynamicObject bill, String entryKey) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(entryKey);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }
}
