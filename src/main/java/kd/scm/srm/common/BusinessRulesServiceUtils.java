/*
 * Bridges supplier forms and the IBusinessRulesService of the scm/pbd app, called through
 * DispatchServiceHelper. load forwards the form entity and returns the service result as is. input
 * runs on a field change, asks the service for fill-in data, and writes that data into header
 * fields and entry rows. loadBusinessInfos asks for registration details and copies four of them
 * into a CompanyInfo. input and loadBusinessInfos both skip the call when the org is missing or
 * the locale name is empty, and both log and swallow exceptions.
 */
package kd.scm.srm.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.scm.common.cloudkingdee.CompanyInfo;

public class BusinessRulesServiceUtils {

	private static Log log = LogFactory.getLog(BusinessRulesServiceUtils.class);
	/**
	 * 动态表单绘制页面时，调用展示接口
	 */
	public static Object load(IDataModel model, Long orgId,String operateKey) throws IOException {
		DynamicObject dataEntity = model.getDataEntity(true);
		// The entity type name serves as the bill key sent to the service, together with the org
		// id, the operation key and the entity.
		String billId = model.getDataEntityType().getName();
		Object result = DispatchServiceHelper.invokeBizService("scm", "pbd", "IBusinessRulesService", "load",
				new Object[] {
						orgId, billId, operateKey,dataEntity });
		log.info("调用展示类接口返回result:{}", JSONUtils.toString(result));
		return result;
	}

	/**
	 *供应商名称值改变时，查询业务信息，赋值给对应字段
	 * @param propertyName 字段标识
	 */
	public static void input(IFormView view, IDataModel model,String propertyName, Object oldValue) {
		try {
			String localeId = RequestContext.get().getLang().name();
			DynamicObject dataEntity = model.getDataEntity();
			ILocaleString newNameValue = dataEntity.getLocaleString("name");
			// The text stays empty when the entity has no locale name at all, so a null name does
			// not stop the call; only a present but empty value returns early.
			String newStr = "";
			if (Objects.nonNull(newNameValue)) {
				newStr = newNameValue.getLocaleValue();
				if (StringUtils.isEmpty(newStr)) {
					// 供应商为空时，不调用
					return;
				}
			}

			DynamicObject org = dataEntity.getDynamicObject("org");
			if (org == null) {
				// 组织为空时，不调用
				return;
			}
			// Skips the call when the name did not really change. The old value is cast to a
			// per-language collection and its entry for the request language is compared with the
			// new text, so old "ABC" and new "ABC" return here.
			if (propertyName.equals("name") && Objects.nonNull(oldValue)) {
				LocaleDynamicObjectCollection oldValueLocal = (LocaleDynamicObjectCollection)oldValue;
				DynamicObject orCreateItemByLocaleId = oldValueLocal.getOrCreateItemByLocaleId(localeId);
				if (orCreateItemByLocaleId != null) {
					String oldStr = orCreateItemByLocaleId.getString("name");
					if(newStr.equals(oldStr)) {
						return ;
					}
				}
			}

			Long orgId = (Long) org.getPkValue();
			// From here on every return path, the catch block included, calls endInit, so the
			// model does not stay in init mode when the method ends.
			model.beginInit();
			String billId = model.getDataEntityType().getName();
			Object result = DispatchServiceHelper.invokeBizService("scm", "pbd", "IBusinessRulesService", "input",
					new Object[] {
							orgId, billId,"input",dataEntity });
			log.info("调用填充类接口返回");
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) result;
			Object success = map.get("success");
			log.info("调用填充类接口返回,success={}", success);
			// Only a Boolean true passes; a missing flag, false or the string "true" all end the
			// method without changing the form.
			if (success == null || !success.equals(true)) {
				model.endInit();
				return;
			}
			Object dataObj = map.get("data");
			// Anything that is not a DynamicObject, null included, is treated as no data.
			if(!(dataObj instanceof DynamicObject)){
				// 返回数据为空 直接返回 不做赋值
				model.endInit();
				return ;
			}
			DynamicObject data = (DynamicObject) dataObj;
			Map<String, IDataEntityProperty> allFields = model.getDataEntityType().getAllFields();
			List<String> propNames = new ArrayList<>(8);
			DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
			// Copies top-level properties from the returned object onto the model. It skips the
			// field that triggered the change, so the user's input is kept, and it skips
			// properties absent from the type's fields and null values. Each name written is
			// remembered for the view refresh.
			for (IDataEntityProperty iDataEntityProperty : properties) {
				String propName = iDataEntityProperty.getName();
				if (propName.equals(propertyName)) {
					continue;
				}
				if (!allFields.containsKey(propName)) {
					continue;
				}
				Object value = data.get(propName);
				if(value == null){
					continue;
				}
				model.setValue(propName, value);
				propNames.add(propName);
			}
			//设置分录
			Map<String, EntityType> allEntities = model.getDataEntityType().getAllEntities();
			// For each entry of this form type that the result carries with at least one row, the
			// existing rows are deleted and rebuilt from the returned objects; an absent or empty
			// collection leaves that entry untouched.
			for (Map.Entry<String, EntityType> entry : allEntities.entrySet()) {
				String key = entry.getKey();
				if (!data.containsProperty(key)) {
					continue;
				}
				DynamicObjectCollection dyc = data.getDynamicObjectCollection(key);
				if (!CollectionUtils.isNotEmpty(dyc)) {
					continue;
				}
				
				TableValueSetter vs = new TableValueSetter();
				int rowindex = 0;
				// Each returned row becomes row rowindex of the setter, with every property copied
				// by name, so the rows keep their returned order.
				for (DynamicObject dy : dyc) {	
					DataEntityPropertyCollection entryproperties = dy.getDataEntityType().getProperties();
					for (IDataEntityProperty iDataEntityProperty : entryproperties) {
						String propName = iDataEntityProperty.getName();
						vs.set(propName, dy.get(propName),rowindex);
					}
					rowindex++;
				}
				// The model is cast to AbstractFormDataModel because entry deletion and batch row
				// creation are reached through that type here.
				AbstractFormDataModel modelvs = (AbstractFormDataModel) model;
				modelvs.deleteEntryData(key);
				modelvs.batchCreateNewEntryRow(key, vs);
				propNames.add(key);
			}
			model.endInit();
			// Views are refreshed only after endInit, and only for the fields and entries that
			// were actually written.
			for (String key : propNames) {
				view.updateView(key);
			}
			return;
		} catch (Exception e) {
			log.error("调用填充类接口返回异常");
			log.error(e);
			model.endInit();
			return;
		}
	}
	/**
	 * 获取供应商工商信息API
	 */
	public static CompanyInfo loadBusinessInfos(DynamicObject dataEntity) {
		try {
			DynamicObject org = dataEntity.getDynamicObject("org");
			if (org == null) {
				// 组织为空时，不调用
				return null;
			}
			ILocaleString newNameValue = dataEntity.getLocaleString("name");
			if (Objects.nonNull(newNameValue)) {
				String newStr = newNameValue.getLocaleValue();
				if (StringUtils.isEmpty(newStr)) {
					// 供应商为空时，不调用
					return null;
				}
			}
			Long orgId = (Long) org.getPkValue();
			// The service receives both supplier registration entity keys and the fixed operation
			// key "input".
			List<String> entityKeys = new ArrayList<>(Arrays.asList("srm_supplierreg", "adm_supplierreg"));
			Object result = DispatchServiceHelper.invokeBizService("scm", "pbd", "IBusinessRulesService",
					"loadBusinessInfos", new Object[] { orgId, entityKeys,"input",dataEntity });
			log.info("调用获取展示类数据接口返回");
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) result;
			Object success = map.get("success");
			log.info("调用填充类接口返回,success={}", success);
			// This uses the same success rule as input: null is returned unless the flag is
			// Boolean true.
			if (success == null || !success.equals(true)) {
				return null;
			}
			Object dataObj = map.get("data");
			if(dataObj == null){
				// 返回数据为空 直接返回 不做赋值
				return null;
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) dataObj;
			CompanyInfo companyInfo = new CompanyInfo();
			Object societycreditcode = data.get("societycreditcode");
			Object artificialperson = data.get("artificialperson");
			Object regaddress = data.get("regaddress");
			Object regdate = data.get("regdate");
			// Each of the four keys is copied only when present, so absent ones stay at the
			// CompanyInfo defaults. The casts expect a String for the three text keys and a Date
			// for regdate.
			if (!Objects.isNull(societycreditcode)) {
				companyInfo.setSocialCreditCode((String) societycreditcode);
			}
			if (!Objects.isNull(artificialperson)) {
				companyInfo.setLegalPerson((String) artificialperson);
			}
			if (!Objects.isNull(regaddress)) {
				companyInfo.setAddress((String) regaddress);
			}
			if (!Objects.isNull(regdate)) {
				companyInfo.setEstablisDate((Date) regdate);
			}
			return companyInfo;
		} catch (Exception e) {
			log.error("调用获取展示类数据接口返回异常");
			log.error(e);
			return null;
		}
	}
	
}
