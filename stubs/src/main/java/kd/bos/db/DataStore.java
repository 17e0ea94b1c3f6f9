// Stand-in for the platform's database: an in-memory store of records per entity, kept as deep copies with
// references reduced to ids, in the table of the entity's type (a form on another entity's table shares its records).
// Preset records come from data/<entity>.json on the class path when an entity is first touched. Master data rules of
// the platform apply on every save: a bd_supplier with no masterid takes its own id and one with no bizpartner gets a
// new bd_bizpartner; a pur_supuser with no user gets its bos_user.
package kd.bos.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;

public final class DataStore {

    /**
     * These records live only in this JVM's memory and are lost on reset or exit, unlike rows in
     * the platform's database tables.
     */
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000L);

    private DataStore() {
    }

    /** Forgets every record; preset records come back when their entity is next touched. */
    public static synchronized void reset() {
        TABLES.clear();
    }

    private static synchronized Map<Object, DynamicObject> table(String entity) {
        Map<Object, DynamicObject> table = TABLES.get(entity);
        if (table == null) {
            table = new LinkedHashMap<>();
            TABLES.put(entity, table);
            loadPreset(entity, table);
        }
        return table;
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static Object key(DynamicObjectType type, Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (DynamicProperty.TEXT_ID.equals(type.getPrimaryKey().getKind())) {
            return id == null ? "" : String.valueOf(id);
        }
        try {
            return DynamicProperty.toLong(id);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public static DynamicObject find(String entity, Object id) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        DynamicObject stored = table(type.getName()).get(key(type, id));
        return stored == null ? null : copy(stored);
    }

    public static List<DynamicObject> all(String entity) {
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject stored : new ArrayList<>(table(EntityMetadataCache.getDataEntityType(entity).getName()).values())) {
            records.add(copy(stored));
        }
        return records;
    }

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            assignIds(object);
            applyMasterDataRules(object);
            put(object);
        }
        return objects;
    }

    private static void put(DynamicObject object) {
        DynamicObjectType type = object.getDataEntityType();
        table(type.getName()).put(key(type, object.getPkValue()), copy(object));
    }

    public static int delete(String entity, Collection<?> ids) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        int count = 0;
        for (Object id : ids) {
            if (table(type.getName()).remove(key(type, id)) != null) {
                count++;
            }
        }
        return count;
    }

    /** Gives the record, its entry rows and its multi-reference rows new ids where they have none. */
    public static void assignIds(DynamicObject object) {
        DynamicObjectType type = object.getDynamicObjectType();
        DynamicProperty key = type.getPrimaryKey();
        Object pk = object.getPkValue();
        if (key != null && (pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L))) {
            object.set(key, DynamicProperty.TEXT_ID.equals(key.getKind()) ? String.valueOf(newId()) : newId());
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (((DynamicProperty) property).isCollection()) {
                for (DynamicObject row : (DynamicObjectCollection) object.get(property)) {
                    assignIds(row);
                }
            }
        }
    }

    /** A deep copy in which references hold only ids. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObjectType type = source.getDynamicObjectType();
        DynamicObject copy = new DynamicObject(type);
        for (int i = 0; i < type.getProperties().size(); i++) {
            DynamicProperty property = (DynamicProperty) type.getProperties().get(i);
            Object value = source.getRaw(i);
            if (property.isCollection()) {
                DynamicObjectCollection rows = (DynamicObjectCollection) copy.get(property);
                for (DynamicObject row : (DynamicObjectCollection) source.get(property)) {
                    rows.add(copy(row));
                }
                continue;
            }
            if (property instanceof BasedataProp && value instanceof DynamicObject) {
                value = property.convert(((DynamicObject) value).getPkValue());
            } else if (value instanceof LocaleString) {
                value = new LocaleString((LocaleString) value);
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            copy.setRaw(i, value);
        }
        return copy;
    }

    private static void applyMasterDataRules(DynamicObject object) {
        String entity = object.getDataEntityType().getName();
        if ("bd_supplier".equals(entity)) {
            if (object.getLong("masterid") == 0L) {
                object.set("masterid", object.getPkValue());
            }
            if (object.getLong("bizpartner_id") == 0L) {
                DynamicObject partner = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_bizpartner"));
                partner.set("number", object.getString("number"));
                partner.set("name", object.get("name"));
                save(new DynamicObject[] {partner});
                object.set("bizpartner", partner);
            }
        } else if ("pur_supuser".equals(entity) && object.getLong("user_id") == 0L) {
            DynamicObject user = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_user"));
            user.set("name", object.getString("name"));
            user.set("username", object.getString("username"));
            user.set("phone", object.getString("phone"));
            user.set("email", object.getString("email"));
            user.set("enable", "1");
            save(new DynamicObject[] {user});
            object.set("user", user);
        }
    }

    private static void loadPreset(String entity, Map<Object, DynamicObject> table) {
        InputStream in = DataStore.class.getClassLoader().getResourceAsStream("data/" + entity + ".json");
        if (in == null) {
            return;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) > 0;) {
                bytes.write(buffer, 0, read);
            }
            DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
            for (Object item : JSON.parseArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8))) {
                DynamicObject record = fromJson(type, (JSONObject) item);
                assignIds(record);
                table.put(key(type, record.getPkValue()), record);
            }
        } catch (IOException e) {
            throw new KDBizException("Cannot read preset data of " + entity + ": " + e.getMessage());
        }
    }

    private static DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject record = new DynamicObject(type);
        for (Map.Entry<String, Object> field : json.entrySet()) {
            DynamicProperty property = type.getProperty(field.getKey());
            if (field.getValue() instanceof JSONArray && property != null && property.isCollection()) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(property);
                for (Object row : (JSONArray) field.getValue()) {
                    rows.add(fromJson(rows.getDynamicObjectType(), (JSONObject) row));
                }
            } else {
                record.set(field.getKey(), field.getValue());
            }
        }
        return record;
    }
}
