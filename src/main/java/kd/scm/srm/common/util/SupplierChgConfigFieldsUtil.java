/*
 * Turns enabled change-effect configuration lines into a map from library supplier field to master
 * supplier fields, skipping incomplete lines and repeated targets.
 */
package kd.scm.srm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 供应商变更生效字段配置
 */
public class SupplierChgConfigFieldsUtil {

    /**
     * 读取已启用的供应商变更生效字段配置（pbd_supchgcfmparam）
     *
     * @return 供应商库字段 -> 主数据供应商字段（一个源字段可对应多个目标字段）
     */
    public static Map<String, ArrayList<String>> getChgFieldsMap() {
        String selects = "id,number,entryentity.sourcefield,entryentity.targetfield";
        Map<String, ArrayList<String>> chgFieldsMap = new LinkedHashMap<>();
        // The query returns one row per entry line, so one configuration bill with several lines
        // contributes several rows.
        for (DynamicObject info : QueryServiceHelper.query("pbd_supchgcfmparam", selects, new QFilter[] {new QFilter("enable", "=", "1")})) {
            String sourceField = info.getString("entryentity.sourcefield");
            String targetField = info.getString("entryentity.targetfield");
            // Lines that lack either field are skipped rather than mapped.
            if (sourceField == null || targetField == null) {
                continue;
            }
            // Example: lines (name to name), (name to shortname), (name to name) give {name:
            // [name, shortname]}; the LinkedHashMap keeps source fields in first-seen order.
            ArrayList<String> targetFields = chgFieldsMap.computeIfAbsent(sourceField, key -> new ArrayList<>());
            if (!targetFields.contains(targetField)) {
                targetFields.add(targetField);
            }
        }
        return chgFieldsMap;
    }
}
