/*
 * Reacts to an operation event on supplier bills by asking the SrmQualifiedService business
 * service to move the bills' suppliers to formal status in their organizations. One query groups
 * the rows twice: by supplier to its orgs for the service call, and by supplier-org pair to the
 * bill ids, so failures can be traced back. On failure, the event's business keys are narrowed to
 * the failing bills and a KDBizException carries the error texts.
 */
package kd.scm.srm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.common.util.ParamUtil;

public class SrmApproveToQualifyEventService implements IEventServicePlugin {

	private static final Log logger = LogFactory.getLog(SrmApproveToQualifyEventService.class);

	@Override
	public Object handleEvent(KDBizEvent evt) {
		if (evt instanceof EntityEvent) {
			EntityEvent event = (EntityEvent) evt;
			String entityNumber = event.getEntityNumber();
			String operation = event.getOperation();
			List<String> businesskeys = event.getBusinesskeys();
			// Events with a missing entity, operation or keys, or a system parameter equal to "A",
			// are acknowledged by returning the event id without calling the service.
			String supManagerParam = ParamUtil.getSysCtrlParam("XV1IC150UR4", "supmanagerparam");
			if (StringUtils.isBlank(entityNumber) || StringUtils.isBlank(operation) 
					|| businesskeys == null || businesskeys.size()==0
					|| "A".equals(supManagerParam)) {

				return evt.getEventId();
			}

			// Each key must parse as a long; a non-numeric key throws NumberFormatException before
			// any query runs.
			List<Long> ids = businesskeys.stream().map(Long::parseLong).collect(Collectors.toList());
			// Try-with-resources closes the DataSet on every exit, including when the exception
			// below is thrown.
			try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(), entityNumber,
					"id,supplier,org", new QFilter[] { new QFilter("id", "in", ids) }, null)) {

				Map<Long, Set<Long>> srmSupplierToOrgMap = new HashMap<>(16);
				Map<String, List<String>> srmToBusinessKeys = new HashMap<>(16);
				for (Row row : dataSet) {
					Long supplier = row.getLong("supplier");
					Long org = row.getLong("org");

					// 无法存复合主键，使用组合后字符串替代
					String rowKey = makeRowKey(supplier, org);
					List<String> businessKeys = srmToBusinessKeys.get(rowKey);
					if (businessKeys == null) {
						businessKeys = new ArrayList<>(1);
						srmToBusinessKeys.put(rowKey, businessKeys);
					}
					businessKeys.add(row.getString("id"));

					Set<Long> orgSet = srmSupplierToOrgMap.get(supplier);
					if (orgSet == null) {
						orgSet = new HashSet<>(1);
						srmSupplierToOrgMap.put(supplier, orgSet);
					}
					orgSet.add(org);
				}

				Map<String, Object> param = new HashMap<>(1);
				param.put("supplierStatusId", BillAssistConstant.SUPPLIER_STATUS_FORMAL);
				// The third argument is Boolean.FALSE. The code reads a Boolean under success and,
				// on failure, a faildata map from supplier id to org id to message.
				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("scm", "srm",
						"SrmQualifiedService", "srmSupplierToQualified",
						new Object[] { srmSupplierToOrgMap, param, Boolean.FALSE });

				if (result != null) {
					Object success = result.get("success");
					if (success instanceof Boolean) {
						if ((Boolean) success) {
							return evt.getEventId();
						}
						// 失败，直接抛出异常
						Object failData = result.get("faildata");
						StringBuilder errors = new StringBuilder();
						List<String> businessIds = new ArrayList<>();
						if (failData instanceof Map) {
							for (Map.Entry<Long, Map<Long, String>> supplierEntry : ((Map<Long, Map<Long, String>>) failData)
									.entrySet()) {
								Long srmSupplierId = supplierEntry.getKey();
								Map<Long, String> orgErrors = supplierEntry.getValue();

								for (Map.Entry<Long, String> entry : orgErrors.entrySet()) {
									Long orgId = entry.getKey();
									String error = entry.getValue();
									
									// Only pairs that came from this event contribute. Their bill
									// ids become the new keys, and each message gets its own line.
									List<String> list = srmToBusinessKeys.get(makeRowKey(srmSupplierId, orgId));
									if (list != null) {
										businessIds.addAll(list);
										errors.append(error).append(System.lineSeparator());
									}
								}
							}

						}

						event.setBusinesskeys(businessIds);
						throw new KDBizException(errors.toString());
					}
					// A result whose success is not a Boolean counts as handled. A null result
					// falls through and the method returns null.
					return event.getEventId();
				}
			}
		}
		return null;
	}

	/**
	 * Joins the supplier and org ids with a hyphen to form one string key per pair.
	 */
	private String makeRowKey(Long srmSupplierId, Long orgId) {
		StringBuilder sb = new StringBuilder();
		sb.append(srmSupplierId).append("-").append(orgId);
		return sb.toString();
	}
}
