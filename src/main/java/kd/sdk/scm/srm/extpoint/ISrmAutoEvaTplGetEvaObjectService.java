/*
 * Given a template id, source bills, an evaluation method and supplier, category and material
 * values, implementations return evaluation objects as a set of strings.
 */
package kd.sdk.scm.srm.extpoint;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 自动评估模板：计算评估对象（供应商-品类-物料）的扩展点
 */
public interface ISrmAutoEvaTplGetEvaObjectService {

    Set<String> calEvaObject(long tplId, DynamicObjectCollection sourceBills, String evamethod,
            String suppliervalue, String categoryvalue, String materialvalue);
}
