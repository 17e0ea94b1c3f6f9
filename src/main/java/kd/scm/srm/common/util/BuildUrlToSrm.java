/*
 * Turns business events into a map from each business key to a bill URL that opens the matching
 * form. For entity events, the constructor-filled BILL_FORM_ID gives the form and each key serves
 * as the pkId, with adm_questioncomp keys first redirected to their source question id. For JSON
 * events, a single scoring-helper URL carries the report bill id. The base URL always ends in a
 * slash before the query string is appended.
 */
package kd.scm.srm.common.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.JsonEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.util.JacksonJsonUtil;

public class BuildUrlToSrm implements IEventServicePlugin {

	private static Log logger = LogFactory.getLog(BuildUrlToSrm.class);
	/**
	 * Maps an event's entity number to the form id placed in the URL; for example, srm_scorerpt
	 * opens adm_score.
	 */
	private Map<String, String> BILL_FORM_ID = new HashMap<>(32);

	public BuildUrlToSrm() {
		BILL_FORM_ID.put("srm_scorerpt", "adm_score");
		BILL_FORM_ID.put("srm_improve", "adm_improve");
		BILL_FORM_ID.put("srm_examine", "adm_examine");
		BILL_FORM_ID.put("srm_samplenotify", "adm_samplenotify_in");
		BILL_FORM_ID.put("srm_evaplan","srm_scorehelper");
		BILL_FORM_ID.put("adm_questioncomp","srm_supquestion");
		BILL_FORM_ID.put("srm_evaplan_batch","srm_scorehelper_inh");

	}

	public Map<String, String> buildBillUrl(KDBizEvent evt) {
		// 返回信息
		Map<String, String> map = new HashMap<>(8);

		String domainContextUrl = UrlService.getDomainContextUrl();
		// A base without a trailing slash is replaced by the rfiurl parameter from
		// pur_updateparamconfig when its first row holds a non-blank value. Either way, a slash is
		// then appended.
		if (!domainContextUrl.endsWith("/")) {
			QFilter qFilter = new QFilter("paramkey", "=", "rfiurl");
			DynamicObjectCollection config = QueryServiceHelper.query("pur_updateparamconfig",
					"paramvalue", qFilter.toArray());
			if (config.size()>0){
				String paramvalue = config.get(0).getString("paramvalue");
				if (StringUtils.isNotBlank(paramvalue)){
					domainContextUrl = paramvalue;
				}

			}
			domainContextUrl += "/";
		}

		if (evt instanceof EntityEvent) {
			EntityEvent entityEvent = (EntityEvent) evt;
			String entityNumber = entityEvent.getEntityNumber();
			String accountId = RequestContext.get().getAccountId();
			List<String> businessKeys = entityEvent.getBusinesskeys();
			HashMap<String,String> idMap=new HashMap<String, String>(12);
			// For question completion bills, the id used in the URL is the srcsupquestionid of the
			// same row. idMap stays empty for other entities, so their keys are used as they are.
			if ("adm_questioncomp".equals(entityNumber)){
				List<Long> ids = businessKeys.stream().map(x -> Long.valueOf(x)).collect(Collectors.toList());
				DynamicObjectCollection query = QueryServiceHelper.query("adm_questioncomp",
						"id,srcsupquestionid", new QFilter[]{new QFilter("id", "in", ids)});
				for (DynamicObject dynamicObject : query) {
					String id = dynamicObject.get("id").toString();
					idMap.put(id,dynamicObject.getString("srcsupquestionid"));
				}
			}
			for (String businessKey : businessKeys) {
				Long pkid = Long.valueOf(businessKey);
				if (idMap.size()>0){
					String s = idMap.get(businessKey);
					// A key with no source id, or an empty one, falls back to its own value.
					if (StringUtils.isNotEmpty(s)){
						pkid=Long.valueOf(s);
					}
				}
				StringBuilder url = new StringBuilder();
				// For a srm_improve event with key 42, the value is the base followed by
				// ?accountId=<account>&formId=adm_improve&pkId=42, stored under "42".
				url.append(domainContextUrl).append("?accountId=").append(accountId)
						.append("&formId=").append(BILL_FORM_ID.get(entityNumber))
						.append("&pkId=").append(pkid);
				map.put(businessKey, url.toString());
			}
		} else if (evt instanceof JsonEvent) {
			try {
				JsonEvent jsonEvent = (JsonEvent) evt;
				String source = jsonEvent.getSource();
				// The first and last characters of the source are dropped before the rest is read
				// as a JSON object. Its rptbillid becomes both the map key and the taskbillnos
				// value.
				String substring = source.substring(1, source.length() - 1);
				Map<String, String> paramMap = JacksonJsonUtil.fromJSON(substring, Map.class);
				String businesskey = paramMap.get("rptbillid");
				String accountId = RequestContext.get().getAccountId();

				StringBuilder url = new StringBuilder();
				url.append(domainContextUrl).append("?accountId=").append(accountId)
						.append("&formId=").append("srm_scorehelper_inh")
						.append("&taskbillnos=").append(businesskey).append("&isworkbench=true");
				map.put(businesskey, url.toString());
			} catch (IOException e) {
				logger.error("退回重评发送消息异常："+e.getMessage());
			}

		}
		return map;
	}
}
