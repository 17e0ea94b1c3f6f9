/*
 * Keeps the mapping groups and the set of fields to leave unchanged, and hands both out as live
 * collections for callers to fill.
 */
package kd.sdk.scm.srm.extpoint.mapping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 一次同步中用到的全部映射，按 源实体#目标实体（或配置键）分组
 */
public class SrmMappingSet {

    private final Map<String, Map<String, SrmMapping>> srmMappings = new HashMap<>();

    private final Set<String> individualizeProperties = new HashSet<>();

    /** 取某组映射，首次使用时创建空组 */
    public Map<String, SrmMapping> getSrmMapping(String key) {
        // Each call with the same key returns the same LinkedHashMap, so mappings put by one
        // caller are seen by the next.
        return srmMappings.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    /** 个性化字段：调查表同步供应商库时不覆盖 */
    public Set<String> getIndividualizeProperties() {
        return individualizeProperties;
    }
}
