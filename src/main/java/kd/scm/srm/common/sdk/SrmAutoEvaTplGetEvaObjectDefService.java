/*
 * Builds the set of evaluation-object keys for an auto-evaluation template, with one key per
 * source bill, so bills that give the same key count once. Each key starts with the supplier ID,
 * and the evaluation method decides whether a category or material part is added.
 */
package kd.scm.srm.common.sdk;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.scm.srm.extpoint.ISrmAutoEvaTplGetEvaObjectService;

/**
 * 默认实现
 */
public class SrmAutoEvaTplGetEvaObjectDefService implements ISrmAutoEvaTplGetEvaObjectService {

	@Override
	public Set<String> calEvaObject(long tplId, DynamicObjectCollection sourceBills, String evamethod,
			String suppliervalue, String categoryvalue, String materialvalue) {
		Set<String> res = new HashSet<>(16);
		for (DynamicObject sourceBill : sourceBills) {
			StringBuilder evaObjectStr = new StringBuilder();
			long supplierId = sourceBill.getLong(suppliervalue);
			evaObjectStr.append(supplierId);
			// Example: supplier 7 gives "7--" for A, "7-3-" for D with category 3, and "7--9" for
			// B with material 9. Any other method leaves just "7".
			if ("A".equals(evamethod)) {
				evaObjectStr.append("--");
			} else if ("D".equals(evamethod)) {
				long categoryId = sourceBill.getLong(categoryvalue);
				evaObjectStr.append("-").append(categoryId).append("-");
			} else if ("B".equals(evamethod)) {
				long materialId = sourceBill.getLong(materialvalue);
				evaObjectStr.append("--").append(materialId);
			}
			res.add(evaObjectStr.toString());
		}
		return res;
	}

}
