// Stand-in for the platform's DynamicProperty: a property of a kind (text, number, reference, entry...) that converts
// the values set on it to the kind's own form.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {

    public static final String ID = "id";
    public static final String TEXT_ID = "textid";
    public static final String TEXT = "text";
    public static final String MULTI_LANG = "mltext";
    public static final String LONG = "long";
    public static final String INT = "int";
    public static final String DECIMAL = "decimal";
    public static final String BOOL = "bool";
    public static final String DATE = "date";

    private final String name;
    private final String kind;
    private boolean required;
    private DynamicObjectType parent;
    private int ordinal;

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind;
    }

    void bind(DynamicObjectType owner, int index) {
        this.parent = owner;
        this.ordinal = index;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public LocaleString getDisplayName() {
        // This stub gives the property's name as its display name in the current language, while
        // the platform gives the caption set in the entity's metadata.
        return new LocaleString(name);
    }

    /** Whether the value is a row collection (entries, multi-references, attachments). */
    public boolean isCollection() {
        return false;
    }

    /** The value a new object holds before anything is set; as in the platform's store, unset text reads "". */
    public Object defaultValue() {
        switch (kind) {
            case ID:
            case LONG:
                return 0L;
            case TEXT_ID:
            case TEXT:
                return "";
            case INT:
                return 0;
            case DECIMAL:
                return BigDecimal.ZERO;
            case BOOL:
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /** Converts a value set on this property to the property's own form. */
    public Object convert(Object value) {
        if (value == null) {
            return defaultValue();
        }
        switch (kind) {
            case TEXT_ID:
            case TEXT:
                if (value instanceof Boolean) {
                    return (Boolean) value ? "1" : "0";
                }
                return value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : String.valueOf(value);
            case MULTI_LANG:
                return value instanceof LocaleString ? new LocaleString((LocaleString) value) : new LocaleString(String.valueOf(value));
            case ID:
            case LONG:
                return toLong(value);
            case INT:
                return (int) toLong(value);
            case DECIMAL:
                return value instanceof BigDecimal ? value : new BigDecimal(String.valueOf(value).trim().isEmpty() ? "0" : String.valueOf(value).trim());
            case BOOL:
                return toBoolean(value);
            case DATE:
                return value instanceof Date ? new Date(((Date) value).getTime()) : value;
            default:
                return value;
        }
    }

    public static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(this);
    }

    @Override
    public void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(this, value);
    }

    @Override
    public String toString() {
        return name;
    }
}
