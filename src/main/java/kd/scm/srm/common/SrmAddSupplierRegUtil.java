/*
 * Turns issued srm_issuerfi bills into supplier registrations and portal users. A BOTP
 * push-and-save creates adm_supplierreg records, which are reloaded, adjusted and saved again. A
 * map from registration name to id, built along the way, links each new srm_user to its
 * registration. A failed push and a failed re-save both throw a KDBizException that carries the
 * collected messages.
 */
package kd.scm.srm.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.collections.CollectionUtils;

/*
 * 自动生成注册资料的方法
 */
@SdkDeprecated
public class SrmAddSupplierRegUtil {
	private static Log logger = LogFactory.getLog(SrmAddSupplierRegUtil.class);
	/**
	 * Pushes the selected srm_issuerfi rows to adm_supplierreg, saves them, then creates one
	 * srm_user per bill; returns each user save's ids in bill order. A failed push throws before
	 * any user is created.
	 */
	public static List<Object[]> addSupplierReg(DynamicObject[] dataEntities, ListSelectedRowCollection listSelectedRows) {
		//下推注册资料
		PushArgs pushArgs = new PushArgs();
		// The conversion report is requested so that per-bill failure messages are available for
		// the exception text below.
		pushArgs.setBuildConvReport(true);
		pushArgs.setSourceEntityNumber("srm_issuerfi");
		pushArgs.setTargetEntityNumber("adm_supplierreg");
		pushArgs.setSelectedRows(listSelectedRows);
		ConvertOperationResult result = ConvertServiceHelper.pushAndSave(pushArgs);
		Map<String, String> supplierRegIdMap = new HashMap<>(16);
		if (result != null && result.isSuccess()) {
			DynamicObjectType dynamicObjectType = ORM.create().newDynamicObject("adm_supplierreg").getDynamicObjectType();
			DynamicObject[] targetData = BusinessDataServiceHelper.load(result.getTargetBillIds().toArray(), dynamicObjectType);
			logger.info("发放RFI下推注册资料,targetData");
			for(DynamicObject ts:targetData){
				// The currency is cleared on each new registration before the second save.
				ts.set("curr", null);
				// The map is keyed by the registration name in the current locale; when two
				// registrations share a name, only the later id is kept.
				String name = ts.getLocaleString("name").getLocaleValue();
				String supplierId = ts.getString("id");
				supplierRegIdMap.put(name, supplierId);
			}
			OperationResult saveOperate = SaveServiceHelper.saveOperate("adm_supplierreg", targetData,OperateOption.create());
			if(!saveOperate.isSuccess()){
				logger.info("发放RFI下推注册资料保存失败,saveOperate:"+saveOperate.getMessage()+saveOperate.getAllErrorOrValidateInfo());
				throw new KDBizException(ResManager.loadResFormat("发放RFI下推注册资料保存失败：%1", "SrmSendEmailUtil_21", "scm-srm-common", new Object[] { saveOperate.getAllErrorOrValidateInfo()}));
			}
		} else {
			StringBuilder message = new StringBuilder();
			// Fail messages from every bill report are joined with tabs; a null result gives an
			// empty message.
			if (result != null && CollectionUtils.isNotEmpty(result.getBillReports())) {
				result.getBillReports().forEach(x -> message.append(x.getFailMessage()).append("\t"));
			}
			logger.info("发放RFI下推注册资料失败,result:" + message);
			throw new KDBizException(ResManager.loadResFormat("发放RFI下推注册资料失败：%1", "SrmAddSupplierRegUtil_0", "scm-srm-common", new Object[] { message }));
		}
		
		
		List<Object[]> ids = new ArrayList<>(dataEntities.length);
		for (DynamicObject bill : dataEntities) {
			String suppliername = bill.getString("suppliername");
			String linkman = bill.getString("linkman");
			String email = bill.getString("email");
			DynamicObject srmUser = BusinessDataServiceHelper.newDynamicObject("srm_user");
			srmUser.set("name",linkman);
			// The lookup uses the bill's suppliername, which must equal the registration's locale
			// name; when nothing matches, null is stored.
			srmUser.set("supplierregid",supplierRegIdMap.get(suppliername));
			// The contact email serves as the user number.
			srmUser.set("number",email);
			srmUser.set("enterprise",suppliername);
			srmUser.set("enable","1");
			srmUser.set("status","C");
			String name = bill.getDataEntityType().getName();
			// usertype is set only when the bill itself is an srm_issuerfi bill.
			if("srm_issuerfi".equals(name)){
				srmUser.set("usertype","1");
			}
			srmUser.set("creator", RequestContext.get().getUserId());
			srmUser.set("createtime", TimeServiceHelper.now());
			// Each user is saved in its own call rather than in one batch.
			Object[] id = SaveServiceHelper.save(new DynamicObject[]{srmUser});
			ids.add(id);
		}
		return ids;
	}
}
