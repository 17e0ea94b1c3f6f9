/*
 * Turns source/target field-name pairs for one entity pair into SrmMapping entries inside an
 * SrmMappingSet. collect only queues pairs, and createSrmMappingSetItem later resolves each name
 * against the cached metadata of both entities. All collect calls must therefore come before
 * createSrmMappingSetItem, and pairs added after it take effect only if it runs again. Header
 * pairs go straight into the group, while each pair of entries gets one mapping that holds its
 * field pairs.
 */
package kd.sdk.scm.srm.extpoint.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;

/**
 * 收集源实体到目标实体的字段对，再按两端元数据生成映射，放入映射集的 源实体#目标实体 组中。
 * 表头字段直接映射；两端都在分录中的字段，映射为 源分录#目标分录 的子映射；找不到或一端在分录一端在表头的字段对被跳过。
 */
public class SrmMappingCollector {

    private final String sourceEntity;
    private final String targetEntity;
    /**
     * Pairs are kept in collect order and duplicates are allowed; a duplicate resolves to the same
     * key, so it replaces the earlier mapping in place.
     */
    private final List<String[]> pairs = new ArrayList<>();

    public SrmMappingCollector(String sourceEntity, String targetEntity) {
        this.sourceEntity = sourceEntity;
        this.targetEntity = targetEntity;
    }

    public void collect(String sourceField, String targetField) {
        pairs.add(new String[] {sourceField, targetField});
    }

    public void createSrmMappingSetItem(SrmMappingSet srmMappingSet) {
        MainEntityType source = EntityMetadataCache.getDataEntityType(sourceEntity);
        MainEntityType target = EntityMetadataCache.getDataEntityType(targetEntity);
        // getSrmMapping creates the group if it is missing, so running this twice, or from two
        // collectors with the same entities, adds to one group.
        Map<String, SrmMapping> mapping = srmMappingSet.getSrmMapping(sourceEntity + "#" + targetEntity);
        for (String[] pair : pairs) {
            IDataEntityProperty sourceProperty = find(source, pair[0]);
            IDataEntityProperty targetProperty = find(target, pair[1]);
            if (sourceProperty == null || targetProperty == null) {
                continue;
            }
            boolean sourceInEntry = sourceProperty.getParent() instanceof EntryType;
            boolean targetInEntry = targetProperty.getParent() instanceof EntryType;
            // Keys use the resolved property names and not the collected strings, so a pair "e1.a"
            // to "e2.b" is keyed a#b inside the mapping keyed by the two entry names.
            SrmMapping field = new SrmMapping(sourceProperty.getName(), sourceProperty, targetProperty.getName(), targetProperty);
            if (!sourceInEntry && !targetInEntry) {
                mapping.put(field.toString(), field);
            } else if (sourceInEntry && targetInEntry) {
                SrmMapping entry = new SrmMapping(sourceProperty.getParent().getName(), entryProperty(sourceProperty),
                        targetProperty.getParent().getName(), entryProperty(targetProperty));
                // computeIfAbsent keeps the first mapping made for an entry pair, so later fields
                // of the same two entries go into that one subMapping.
                mapping.computeIfAbsent(entry.toString(), key -> entry).getSubMapping().put(field.toString(), field);
            }
        }
    }

    /** A header field, an entry, or a field inside an entry ("entry.field" or the field name alone). */
    private static IDataEntityProperty find(MainEntityType type, String name) {
        // lastIndexOf with dot > 0 means "a.b.c" looks up entry "a.b" and field "c", while a name
        // with no dot or only a leading dot is looked up whole.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            DynamicObjectType entry = type.getAllEntities().get(name.substring(0, dot));
            return entry == null ? null : entry.getProperty(name.substring(dot + 1));
        }
        IDataEntityProperty header = type.getProperty(name);
        // When the main type has no direct property of this name, getAllFields is tried next, so a
        // bare field name can also resolve to a field inside an entry.
        return header != null ? header : type.getAllFields().get(name);
    }

    private static IDataEntityProperty entryProperty(IDataEntityProperty field) {
        DynamicObjectType entry = (DynamicObjectType) field.getParent();
        // Gets the entry's own property from the entry's parent type by the entry's name; it is
        // only called after the parent passed the EntryType check.
        return entry.getParent().getProperty(entry.getName());
    }
}
