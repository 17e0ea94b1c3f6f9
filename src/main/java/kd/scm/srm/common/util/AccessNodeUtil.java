/*
 * Builds lookups of supplier access-node records keyed by their business-object id, and reorders a
 * bill's access-node entry rows. getNodeNumberMap reads enabled node definitions from
 * srm_accessnode. getExistNumberMap indexes a bill's existing entry rows by the business object of
 * their node. sortAccessNode uses that index to rebuild the entry collection in a fixed order and
 * then renumbers it.
 */
package kd.scm.srm.common.util;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.srm.common.constant.SrmConstant;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class AccessNodeUtil {

	/**
	 * Only status 1 nodes are loaded. preset and mandatory narrow the filter only when passed as
	 * "1"; any other value, null included, leaves that condition off. Nodes that share a
	 * bizobject_id collapse to the last one loaded.
	 */
	public static Map<String, DynamicObject> getNodeNumberMap(String preset, String mandatory) {
		QFilter qFilter = new QFilter("status", "=", "1");
		if ("1".equals(preset))
			qFilter.and("preset", "=", preset);
		if ("1".equals(mandatory))
			qFilter.and("mandatory", "=", mandatory);
		String selectFields = "id,bizobject,mandatory,preset";
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("srm_accessnode", selectFields,
				qFilter.toArray());
		Map<String, DynamicObject> nodeNumberMap = new HashMap<>(dynamicObjects.length);
		String number;
		for (DynamicObject dyn : dynamicObjects) {
			number = dyn.getString("bizobject_id");
			nodeNumberMap.put(number, dyn);
		}
		return nodeNumberMap;
	}

	/***
	 * 获取表体中准入点字段有值的行，按准入点业务对象编码分组
	 * 
	 * @param dynList
	 * @return 获取准入点已有表体行
	 */
	public static Map<String, DynamicObject> getExistNumberMap(DynamicObjectCollection dynList) {
		Map<String, DynamicObject> oldNodeMap = new LinkedHashMap<>(5);
		if (dynList == null || dynList.isEmpty()) {
			return oldNodeMap;
		}
		String number;
		for (DynamicObject dyn : dynList) {
			// Rows whose entry type has no access-node property are skipped before the node is
			// read from them.
			Object temp = dyn.getDynamicObjectType().getProperty(SrmConstant.ACCESS_NODE);
			if (temp == null) {
				continue;
			}
			DynamicObject accessnode = dyn.getDynamicObject(SrmConstant.ACCESS_NODE);
			if (accessnode == null) {
				continue;
			}
			number = accessnode.getString("bizobject_id");
			// A later row with the same business object replaces an earlier one, so duplicates
			// keep only the last row.
			oldNodeMap.put(number, dyn);
		}
		return oldNodeMap;
	}

	/***
	 * 准入点排序
	 * 
	 * @param billObject
	 * @param entryKey
	 * @param addAptitudeexam
	 */
	public static void sortAccessNode(DynamicObject billObject, String entryKey, boolean addAptitudeexam) {
		DynamicObjectCollection entrys = billObject.getDynamicObjectCollection(entryKey);
		if (entrys == null || entrys.isEmpty()) {
			return;
		}
		Date billdate = null;
		// The bill date is copied onto the nodes only when the aptitude exam is not being added
		// and the bill type has a billdate field; otherwise entries keep their current
		// nodebilldate.
		if (!addAptitudeexam && billObject.getDynamicObjectType().getProperty("billdate") != null) {
			billdate = billObject.getDate("billdate");
		}
		Map<String, DynamicObject> existNumberMap = getExistNumberMap(entrys);

		DynamicObject aptitudeexam = existNumberMap.remove("srm_aptitudeexam");
		DynamicObject supapprove = existNumberMap.remove("srm_supapprove");
		// After the clear, only rows held in the index are added back, so a row without an access
		// node is dropped. Take rows A=srm_supapprove, B=X, C=srm_aptitudeexam and D=Y: with
		// addAptitudeexam true the rebuilt order is C, B, D, A, and with it false C is left out.
		entrys.clear();

		if (addAptitudeexam) {
			addNodeEntry(entrys, aptitudeexam, billdate);
		}

		if (!existNumberMap.isEmpty()) {
			for (DynamicObject temp : existNumberMap.values()) {
				addNodeEntry(entrys, temp, billdate);
			}
		}

		addNodeEntry(entrys, supapprove, billdate);

		// 重排序号
		DynamicObjectUtil.setBillEntrySeq(billObject, entryKey);
	}

	private static void addNodeEntry(DynamicObjectCollection entrys, DynamicObject entry, Date billdate) {
		if (entry != null) {
			if (billdate != null) {
				entry.set("nodebilldate", billdate);
			}
			entrys.add(entry);
		}
	}

}
