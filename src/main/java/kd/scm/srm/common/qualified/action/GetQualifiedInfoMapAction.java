/*
 * Loads the qualified-supplier archive records created by any of the context's control-unit orgs
 * for any of its SRM suppliers. It stores them in the context keyed by create org id and SRM
 * supplier id, e.g. "100-200". GenerateQualifiedHouseAction looks houses up by that same key and
 * returns early if the map is unset, so this action must run before it.
 */
package kd.scm.srm.common.qualified.action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;

/**
 * @Description 获取合格供应商路径关系映射行为
 */
public class GetQualifiedInfoMapAction extends AbstractQualifiedAction {
	
	@Override
	public void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult individualizeResult) {
		Map<Object, DynamicObject> supplierQualifiedInfo = getSupplierQualifiedInfo(context.getCuOrgIds(),
				context.getSrmSupplierIds());
        Iterator<Map.Entry<Object, DynamicObject>> qualifyItes = supplierQualifiedInfo.entrySet().iterator();
        
        Map<String, DynamicObject> qualifyHouseInfoMap = new HashMap<>();
        while (qualifyItes.hasNext()) {
        	Map.Entry<Object, DynamicObject> next = qualifyItes.next();
        	DynamicObject value = next.getValue();
        	
        	// Null values are skipped; if two records share a key, the one iterated last is kept.
        	if (value != null) {
        		qualifyHouseInfoMap.put(value.getString("createorg_id") + "-" + value.getString("srmsupplier_id"), value);
        	}
        }
        context.setQualifyHouseInfo(qualifyHouseInfoMap);
	}
	
	/**
	 * A record matches only when its create org is in cuOrgIds and its SRM supplier is in
	 * supplierIds.
	 */
	private Map<Object, DynamicObject> getSupplierQualifiedInfo(Set<Long> cuOrgIds, Set<Long> supplierIds) {
		QFilter qFilter = new QFilter("createorg", "in", cuOrgIds);
		qFilter.and("srmsupplier", "in", supplierIds);
		
		Map<Object, DynamicObject> qualifyHouseInfo = BusinessDataServiceHelper.loadFromCache("srm_supplier_qualifyhouse",
				new QFilter[] { qFilter });
		return qualifyHouseInfo;
	}
}
