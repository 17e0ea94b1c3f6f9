// Stand-in for the platform's BasedataProp: a reference to one record of another entity, held as that record or its id.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, "ref");
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** Whether the referenced entity is keyed by text rather than by number. */
    public boolean isTextKey() {
        return TEXT_ID.equals(EntityMetadataCache.getDataEntityType(baseEntityId).getPrimaryKey().getKind());
    }

    /** An object stays as it is; an id (number or text) takes the key form of the referenced entity; 0 and blanks clear. */
    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        String text = value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : String.valueOf(value).trim();
        if (isTextKey()) {
            return text.isEmpty() ? null : text;
        }
        long id = toLong(text);
        return id == 0L ? null : id;
    }
}
