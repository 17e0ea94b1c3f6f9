/*
 * Copies a blacklist application bill into separate blacklist records and removes them again.
 * addToBlackList loads the bill and builds a localized source name. It then turns each flagged row
 * of entryentity_e into an srm_blackenterprise record and each flagged row of entryentity_p into
 * an srm_blackperson record, saving each group in one batch. Two setters fill the fields shared
 * with the bill header. deleteFromBlackList removes every record of both kinds whose sourceid is
 * the bill id, which is the link back to the bill.
 */
package kd.scm.srm.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.QueryRecordUtil;
import kd.scm.common.util.SrmCommonUtil;

public class SrmBlackListUtil {

	public static Map<String, Object> addToBlackList (String metadataName, long billId) {
		// The map starts as success, so a bill with no flagged rows still reports success. Each
		// batch save replaces it, so when both groups are saved the result returned is the person
		// save's.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("succed", Boolean.TRUE);
		resultMap.put("message","");
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, metadataName);
		long orgId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("org"));
		String sourcename = null;
		// Only srm_blackenterprise gets the enterprise label; any other metadata name gets the
		// person label, and both are formatted with the bill's name.
		if (metadataName.equals("srm_blackenterprise")) {
			sourcename = ResManager.loadResFormat(ResManager.loadKDString("企业黑名单_%1",  "SrmBlackListUtil_0", "scm-srm-common"), 
					"SrmBlackListUtil_0", "scm-srm-common", new Object[] {billObj.getString("name")});
		} else {
			sourcename = ResManager.loadResFormat(ResManager.loadKDString("人员黑名单_%1",  "SrmBlackListUtil_1", "scm-srm-common"), 
					"SrmBlackListUtil_1", "scm-srm-common", new Object[] {billObj.getString("name")});
		}
		
		DynamicObjectCollection rows_e = billObj.getDynamicObjectCollection("entryentity_e");
		if (rows_e != null && rows_e.size() > 0) {
			List<DynamicObject> targetObjs = new ArrayList<DynamicObject>();
			int i = 0;
			for (DynamicObject row : rows_e) {
				// Rows whose isblacklist_e flag is off are skipped.
				if (!row.getBoolean("isblacklist_e")) {
					continue;
				}
				String number = row.getString("enumber");
				String name = row.getString("ename");
				Date blacklistdeadline_e = row.getDate("blacklistdeadline_e");
				// The supplier is looked up in srm_supplier by matching the row number against
				// societycreditcode and the row name against name, joined with "or". supplierId
				// stays 0 when nothing is found.
				DynamicObject supplierObj = QueryRecordUtil.queryRecordSet("srm_supplier", "id", "societycreditcode",number, "name", name, null, null, null, null,"or","queryOne",null);
				long supplierId = 0;
				if (supplierObj != null) {
					supplierId = supplierObj.getLong("id");
				}
				DynamicObject targetObj = ORMUtil.newDynamicObject("srm_blackenterprise");
				setEntryVaule(billObj, targetObj, number, name, billId, orgId, supplierId, "9",sourcename,blacklistdeadline_e);
				// Inserting at i++ appends, because i always equals the list size.
				targetObjs.add(i++, targetObj);
			}
			if (targetObjs != null && targetObjs.size() > 0) {
				resultMap = SrmCommonUtil.saveDynamicObject("srm_blackenterprise", targetObjs.toArray(new DynamicObject[0]));
			}
		}
		
		DynamicObjectCollection rows_p = billObj.getDynamicObjectCollection("entryentity_p");
		if (rows_p != null && rows_p.size() > 0) {
			List<DynamicObject> targetObjs = new ArrayList<DynamicObject>();
			int i = 0;
			for (DynamicObject row : rows_p) {
				if (!row.getBoolean("isblacklist_p")) {
					continue;
				}
				String number = row.getString("pnumber");
				String name = row.getString("pname");
				String pphone = row.getString("pphone");
				String pemail = row.getString("pemail");
				// Person records get supplierId 0, bizType "A" and no deadline, while enterprise
				// records get the found supplier, "9" and the row deadline.
				long supplierId = 0;
				DynamicObject targetObj = ORMUtil.newDynamicObject("srm_blackperson");
				setPersonEntryVaule(billObj, targetObj, number, name, pphone,pemail,billId, orgId, supplierId, "A",sourcename,null);
				targetObjs.add(i++, targetObj);
			}
			if (targetObjs != null && targetObjs.size() > 0) {
				resultMap = SrmCommonUtil.saveDynamicObject("srm_blackperson", targetObjs.toArray(new DynamicObject[0]));
			}
		}
		return resultMap;
	}
	
	
	/**
	 * Fills an enterprise record. Number, name and deadline come from the row; org, description,
	 * audit opinion and remark come from the header. The current user and time are set as creator,
	 * and type, enable flag and submitted status take fixed values.
	 */
	public static void setEntryVaule(DynamicObject sourceObj, DynamicObject targetObj, String number, String name, long billId, long orgId,long supplierId, String bizType, String sourcename,Date blacklistdeadline_e) {
		targetObj.set("sourceid", billId);
		targetObj.set("number", number);
		targetObj.set("name", name);
		targetObj.set("blacktype","1");
		targetObj.set("blacklistdeadline",blacklistdeadline_e);
		targetObj.set("org_id", orgId);	
		targetObj.set("org", sourceObj.getDynamicObject("org"));
		targetObj.set("supplier_id", supplierId);
		targetObj.set("description", sourceObj.getString("description"));
		targetObj.set("isblacklist", Boolean.TRUE);
		targetObj.set("auditopinion", sourceObj.getString("auditopinion"));
		targetObj.set("remark", sourceObj.getString("remark"));
		targetObj.set("creator", RequestContext.get().getUserId());
		targetObj.set("createtime", TimeServiceHelper.now());
		targetObj.set("enable", "1");
		targetObj.set("biztype", bizType);
		targetObj.set("sourcename", sourcename);
		targetObj.set("status", BillStatusEnum.SUBMIT.getVal());
	}
	
	/**
	 * Sets the same fields as setEntryVaule, except that phone and email are written in place of
	 * the deadline.
	 */
	public static void setPersonEntryVaule(DynamicObject sourceObj, DynamicObject targetObj, String number, String name,String phone,String email, long billId, long orgId,long supplierId, String bizType, String sourcename,Date blacklistdeadline_e) {
		targetObj.set("sourceid", billId);
		targetObj.set("number", number);
		targetObj.set("name", name);
		targetObj.set("blacktype","1");
		targetObj.set("phone",phone);
		targetObj.set("email",email);
		targetObj.set("org_id", orgId);	
		targetObj.set("org", sourceObj.getDynamicObject("org"));
		targetObj.set("supplier_id", supplierId);
		targetObj.set("description", sourceObj.getString("description"));
		targetObj.set("isblacklist", Boolean.TRUE);
		targetObj.set("auditopinion", sourceObj.getString("auditopinion"));
		targetObj.set("remark", sourceObj.getString("remark"));
		targetObj.set("creator", RequestContext.get().getUserId());
		targetObj.set("createtime", TimeServiceHelper.now());
		targetObj.set("enable", "1");
		targetObj.set("biztype", bizType);
		targetObj.set("sourcename", sourcename);
		targetObj.set("status", BillStatusEnum.SUBMIT.getVal());
	}
	
	public static Map<String, Object> deleteFromBlackList (String metadataName, long billId) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("succed", Boolean.TRUE);
		resultMap.put("message","");
		
		QFilter[] filters = new QFilter[1];
		// One sourceid filter serves both deletions, so every record created from this bill is
		// removed, whatever its row flags were.
		filters[0] = new QFilter("sourceid","=",billId);
		DeleteServiceHelper.delete("srm_blackenterprise", filters);
		DeleteServiceHelper.delete("srm_blackperson", filters);
		
		// The map always reports success, whatever the deletions removed.
		return resultMap; 
	}
}
