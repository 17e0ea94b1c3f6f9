// Stand-in for the platform's DynamicObject: one record (or entry row) of a type. Names are case-insensitive.
// A reference holds the referenced record or its id and resolves the id from the store on first read; "x_id" and
// dotted names ("supplier.masterid") reach through references when no property has that literal name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DataStore;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;

/**
 * Keeps one value per property, indexed by ordinal and starting at each property's default. get
 * loads a reference that holds only an id through DataStore.find and keeps the found record in its
 * place. It also creates an empty collection on first read and falls back to "x_id" and dotted
 * names. set converts scalar values through the property and replaces a collection's rows, copying
 * rows of another type by matching property names. getString, getLong and getInt read a reference
 * as its id without loading it.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Object[] values;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getProperties().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((DynamicProperty) type.getProperties().get(i)).defaultValue();
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        DynamicProperty key = type.getPrimaryKey();
        return key == null ? null : values[key.getOrdinal()];
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    private DynamicProperty own(IDataEntityProperty property) {
        if (property.getParent() == type) {
            return (DynamicProperty) property;
        }
        DynamicProperty same = type.getProperty(property.getName());
        if (same == null) {
            throw new KDBizException("Entity " + type.getName() + " has no property " + property.getName());
        }
        return same;
    }

    public Object get(int index) {
        return get(type.getProperties().get(index));
    }

    public Object get(IDataEntityProperty property) {
        DynamicProperty p = own(property);
        Object value = values[p.getOrdinal()];
        if (value == null && p.isCollection()) {
            DynamicObjectType itemType = p instanceof EntryProp ? ((EntryProp) p).getItemType() : ((MulBasedataProp) p).getItemType();
            value = p instanceof MulBasedataProp ? new MulBasedataDynamicObjectCollection(itemType, this) : new DynamicObjectCollection(itemType, this);
            values[p.getOrdinal()] = value;
        }
        if (value != null && p instanceof BasedataProp && !(value instanceof DynamicObject)) {
            DynamicObject referenced = DataStore.find(((BasedataProp) p).getBaseEntityId(), value);
            if (referenced != null) {
                values[p.getOrdinal()] = referenced;
            }
            // An id with no record in the store reads as null, and the id stays held.
            return referenced;
        }
        return value;
    }

    /** The id a reference holds, whether it holds the record or only its id; 0 when empty. */
    private Object refId(BasedataProp p) {
        Object value = values[p.getOrdinal()];
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value != null ? value : (p.isTextKey() ? "" : 0L);
    }

    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p != null) {
            return get(p);
        }
        DynamicProperty reference = name.toLowerCase().endsWith("_id") ? type.getProperty(name.substring(0, name.length() - 3)) : null;
        if (reference instanceof BasedataProp) {
            return refId((BasedataProp) reference);
        }
        int dot = name.indexOf('.');
        DynamicProperty head = dot > 0 ? type.getProperty(name.substring(0, dot)) : null;
        if (head != null) {
            String rest = name.substring(dot + 1);
            if (head instanceof BasedataProp) {
                if ("id".equalsIgnoreCase(rest)) {
                    return refId((BasedataProp) head);
                }
                DynamicObject referenced = (DynamicObject) get(head);
                return referenced == null ? null : referenced.get(rest);
            }
            if (head.isCollection()) {
                DynamicObjectCollection rows = (DynamicObjectCollection) get(head);
                // A dotted name through an entry reads only the first row; with no rows it gives
                // null.
                return rows.isEmpty() ? null : rows.get(0).get(rest);
            }
        }
        throw new KDBizException("Entity " + type.getName() + " has no property " + name);
    }

    public void set(int index, Object value) {
        set(type.getProperties().get(index), value);
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null && name.toLowerCase().endsWith("_id")) {
            p = type.getProperty(name.substring(0, name.length() - 3));
            if (!(p instanceof BasedataProp)) {
                p = null;
            }
        }
        if (p == null) {
            throw new KDBizException("Entity " + type.getName() + " has no property " + name);
        }
        set(p, value);
    }

    public void set(IDataEntityProperty property, Object value) {
        DynamicProperty p = own(property);
        if (!p.isCollection()) {
            values[p.getOrdinal()] = p.convert(value);
            return;
        }
        DynamicObjectCollection rows = (DynamicObjectCollection) get(p);
        if (value == rows) {
            return;
        }
        Object[] given = value == null ? new Object[0] : ((Collection<?>) value).toArray();
        rows.clear();
        for (Object row : given) {
            rows.add(adapt((DynamicObject) row, rows.getDynamicObjectType()));
        }
    }

    /** A row of another type becomes a row of the collection's type, property by property of the same name. */
    private static DynamicObject adapt(DynamicObject row, DynamicObjectType itemType) {
        if (row.type == itemType || itemType == null) {
            return row;
        }
        DynamicObject copy = new DynamicObject(itemType);
        for (IDataEntityProperty property : itemType.getProperties()) {
            DynamicProperty source = row.type.getProperty(property.getName());
            // The id is left at its default, so the copy does not take the source row's key.
            if (source != null && !"id".equals(property.getName())) {
                copy.set(property, row.values[source.getOrdinal()]);
            }
        }
        return copy;
    }

    /** Raw value as held, without resolving references (used by the store to copy records). */
    public Object getRaw(int index) {
        return values[index];
    }

    public void setRaw(int index, Object value) {
        values[index] = value;
    }

    /** A reference reads as its id, without resolving it. */
    private Object getValueOrId(String name) {
        DynamicProperty p = type.getProperty(name);
        return p instanceof BasedataProp ? refId((BasedataProp) p) : get(name);
    }

    public String getString(String name) {
        Object value = getValueOrId(name);
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : String.valueOf(value);
    }

    public long getLong(String name) {
        return DynamicProperty.toLong(getValueOrId(name));
    }

    public int getInt(String name) {
        return (int) DynamicProperty.toLong(getValueOrId(name));
    }

    public boolean getBoolean(String name) {
        return DynamicProperty.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(String.valueOf(value));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty property) {
        return (DynamicObjectCollection) get(property);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(type.getName()).append('{');
        List<?> properties = type.getProperties();
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            text.append(i == 0 ? "" : ", ").append(properties.get(i)).append('=').append(value);
        }
        return text.append('}').toString();
    }
}
