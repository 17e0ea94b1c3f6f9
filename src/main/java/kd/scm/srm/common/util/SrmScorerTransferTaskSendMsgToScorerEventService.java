/*
 * Reads scorer user ids from a JSON event source and returns them without duplicates.
 */
package kd.scm.srm.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.JacksonJsonUtil;

public class SrmScorerTransferTaskSendMsgToScorerEventService implements IEventServicePlugin {
	private static final Log log = LogFactory.getLog(SrmScorerTransferTaskSendMsgToScorerEventService.class);

	public List<Long> calcUserIds(KDBizEvent evt) {
		log.info("评委转交评分任务发送消息开始" + evt);
		String source = evt.getSource();
		Set<Long> evapersonSet = null;
		try {
			// The source's first and last characters are dropped before parsing. scorers must be a
			// comma-separated list of plain numbers, since a space or an empty item makes
			// parseLong throw.
			String substring = source.substring(1, source.length() - 1);
			// Collecting into a set removes repeats, so "5,9,5" yields two ids, in no fixed order.
			evapersonSet = new HashSet<>(10);
			@SuppressWarnings("unchecked")
			Map<String, String> paramMap = JacksonJsonUtil.fromJSON(substring, Map.class);
			String rptparam = paramMap.get("scorers");
			String scoreIdsOrigin[] = rptparam.split(",");
			for (String scoreId : scoreIdsOrigin) {
				evapersonSet.add(Long.parseLong(scoreId));
			}
		} catch (IOException e) {
			log.error("评委转交评分任务发送消息失败，source：" + source + "evapersonSet:" + evapersonSet + e.getMessage());
		}
		return new ArrayList<>(evapersonSet);
	}

}
