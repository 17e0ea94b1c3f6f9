// Stand-in for the platform's EntityMetadataCache: reads each entity's plain metadata file (metadata/<name>.entity on
// the class path) once. A line is "name [kind] [entity] [required]"; kinds: text (default), mltext, long, int, decimal,
// bool, date, ref, mref, attach, entry, subentry, flex; two more spaces of indent put a line in the entry above it.
// A file whose line is "@table other" names a form on another entity's table: it is that entity, records and fields.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /**
     * Each type is built once from its class-path file and then kept under the requested name for
     * the life of the class loader, unlike the platform, which builds types from the metadata
     * designed for each form.
     */
    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            type = read(entityName);
            TYPES.put(entityName, type);
        }
        return type;
    }

    public static boolean exists(String entityName) {
        return TYPES.containsKey(entityName) || EntityMetadataCache.class.getClassLoader().getResource(path(entityName)) != null;
    }

    private static String path(String entityName) {
        return "metadata/" + entityName + ".entity";
    }

    private static MainEntityType read(String entityName) {
        InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(path(entityName));
        if (in == null) {
            throw new KDBizException("No metadata for entity " + entityName);
        }
        MainEntityType main = new MainEntityType(entityName);
        List<DynamicObjectType> levels = new ArrayList<>();
        levels.add(main);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                if (text.startsWith("@table ")) {
                    // Reading stops at this line and the other entity's type is returned in place
                    // of this one, so any field lines above it are dropped.
                    return getDataEntityType(text.substring(7).trim());
                }
                int level = (line.length() - line.replaceAll("^ +", "").length()) / 2;
                while (levels.size() > level + 1) {
                    levels.remove(levels.size() - 1);
                }
                DynamicProperty property = property(text.split("\\s+"), levels.get(level));
                levels.get(level).addProperty(property);
                if (property instanceof EntryProp) {
                    levels.add(((EntryProp) property).getItemType());
                }
            }
        } catch (IOException e) {
            throw new KDBizException("Cannot read metadata of " + entityName + ": " + e.getMessage());
        }
        return main;
    }

    private static DynamicProperty property(String[] tokens, DynamicObjectType owner) {
        String name = tokens[0];
        String kind = tokens.length > 1 ? tokens[1] : "id".equals(name) ? "id" : DynamicProperty.TEXT;
        String target = tokens.length > 2 && !"required".equals(tokens[2]) ? tokens[2] : null;
        DynamicProperty property;
        switch (kind) {
            case "id":
            case "text":
                property = "id".equals(name)
                        ? new DynamicProperty(name, "text".equals(kind) ? DynamicProperty.TEXT_ID : DynamicProperty.ID)
                        : new TextProp(name, false);
                break;
            case "mltext":
                property = new TextProp(name, true);
                break;
            case "date":
                property = new DateTimeProp(name);
                break;
            case "flex":
                property = new FlexProp(name);
                break;
            case "ref":
                property = new BasedataProp(name, target);
                break;
            case "mref":
                property = new MulBasedataProp(name, itemType(name, target));
                break;
            case "attach":
                property = new AttachmentProp(name, itemType(name, target == null ? "bd_attachment" : target));
                break;
            case "entry":
            case "subentry":
                EntryType rows = new EntryType(name);
                rows.setParent(owner);
                rows.addProperty(new DynamicProperty("id", DynamicProperty.ID));
                rows.addProperty(new DynamicProperty("seq", DynamicProperty.INT));
                property = "entry".equals(kind) ? new EntryProp(name, rows) : new SubEntryProp(name, rows);
                break;
            default:
                property = new DynamicProperty(name, kind);
        }
        for (String token : tokens) {
            if ("required".equals(token)) {
                property.setRequired(true);
            }
        }
        return property;
    }

    /** Multi-reference and attachment rows: id, then fbasedataid (index 1). */
    private static DynamicObjectType itemType(String name, String target) {
        DynamicObjectType type = new DynamicObjectType(name);
        type.addProperty(new DynamicProperty("id", DynamicProperty.ID));
        type.addProperty(new BasedataProp("fbasedataid", target));
        return type;
    }
}
