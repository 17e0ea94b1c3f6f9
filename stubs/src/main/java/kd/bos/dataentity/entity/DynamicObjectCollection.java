// Stand-in for the platform's DynamicObjectCollection: the rows of an entry, a multi-reference or a query.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private transient DynamicObjectType dynamicObjectType;

    public DynamicObjectCollection() {
    }

    /**
     * This stub drops the parent argument, while the platform's collection keeps it as the object
     * that owns the rows.
     */
    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(dynamicObjectType);
        add(row);
        return row;
    }

    public int getRowCount() {
        return size();
    }
}
