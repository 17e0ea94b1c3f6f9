/*
 * Holds one field mapping: the source and target field names with their metadata properties and,
 * when both sides are entries, the mappings of the fields inside those entries. All four fields
 * are fixed when the object is built, and callers fill only subMapping, through its getter.
 */
package kd.sdk.scm.srm.extpoint.mapping;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 字段映射：源字段到目标字段；两端都是分录时，分录内字段的映射放在子映射中
 */
public class SrmMapping {

    private final String sourceField;
    private final IDataEntityProperty sourceType;
    private final String targetField;
    private final IDataEntityProperty targetType;
    /**
     * The LinkedHashMap keeps sub-mappings in the order they were put, and the getter returns this
     * map itself so callers can add to it.
     */
    private final Map<String, SrmMapping> subMapping = new LinkedHashMap<>();

    public SrmMapping(String sourceField, IDataEntityProperty sourceType, String targetField, IDataEntityProperty targetType) {
        this.sourceField = sourceField;
        this.sourceType = sourceType;
        this.targetField = targetField;
        this.targetType = targetType;
    }

    public String getSourceField() {
        return sourceField;
    }

    public IDataEntityProperty getSourceType() {
        return sourceType;
    }

    public IDataEntityProperty getTargetType() {
        return targetType;
    }

    /** 子映射，键为 源字段#目标字段 */
    public Map<String, SrmMapping> getSubMapping() {
        return subMapping;
    }

    /** 映射的键：源字段#目标字段 */
    @Override
    public String toString() {
        return sourceField + "#" + targetField;
    }
}
