/*
 * Passes the ids from an operation event to the srmQuestionToQualified business service and turns
 * its failures into a KDBizException. When the service names failing question ids, only those stay
 * as the event's business keys, and their messages form the exception text. Without such details,
 * the service's own message is thrown instead. Success, or an event with a blank entity, operation
 * or keys, returns the event id.
 */
package kd.scm.srm.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class SrmQuestionToQualifyEventService implements IEventServicePlugin {

	private static final Log logger = LogFactory.getLog(SrmQuestionToQualifyEventService.class);

	@Override
	public Object handleEvent(KDBizEvent evt) {
		if (evt instanceof EntityEvent) {
			EntityEvent event = (EntityEvent) evt;
			String entityNumber = event.getEntityNumber();
			String operation = event.getOperation();
			List<String> businesskeys = event.getBusinesskeys();

			if (StringUtils.isBlank(entityNumber) || StringUtils.isBlank(operation)
					|| businesskeys==null || businesskeys.size()==0) {
				logger.info("事件订阅的参数为空");
				return evt.getEventId();
			}
			List<Long> ids = businesskeys.stream().map(Long::parseLong).collect(Collectors.toList());

			Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("scm", "srm",
					"SrmQualifiedService", "srmQuestionToQualified", new Object[] { ids });
			if (result != null) {
				Object success = result.get("success");
				if (success instanceof Boolean) {
					if ((Boolean) success) {
						return evt.getEventId();
					}
					Object failData = result.get("faildata");
					StringBuilder errors = new StringBuilder();
					if (failData instanceof Map) {
						List<String> businessIds = new ArrayList<>(ids.size());
						Object orgErrors;
						// Walking the ids rather than the faildata keeps the event's order and
						// ignores entries for other ids.
						for (Long questionId : ids) {
							orgErrors = ((Map<Long, Map<Long, String>>) failData).get(questionId);
							if (orgErrors instanceof Map) {
								Set<Map.Entry<Long, String>> entries = ((Map<Long, String>) orgErrors).entrySet();
								for (Iterator<Map.Entry<Long, String>> iterator = entries.iterator(); iterator
										.hasNext();) {
									Map.Entry<Long, String> next = iterator.next();
									// Each entry is written as key:message with no separator
									// between entries, so several errors run together in one
									// string.
									errors.append(next.getKey()).append(":").append(next.getValue());
								}
								businessIds.add(String.valueOf(questionId));
							}
						}
						event.setBusinesskeys(businessIds);
						throw new KDBizException(errors.toString());
					} else {
						// Without fail data the whole call failed: the service's message is thrown.
						errors.append(result.getOrDefault("message", ""));
						logger.error(errors.toString());
						throw new KDBizException(errors.toString());
					}
				}
				// A success value that is not a Boolean counts as handled. A null result, or any
				// non-entity event, returns null.
				return event.getEventId();
			}
		}
		else {
			logger.info("事件订阅绑定的事件定义不是操作事件");

		}
		return null;
	}

}
