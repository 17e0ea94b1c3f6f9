// Stand-in for the shared SCM library's MessageUtil: text messages and emails sent without a message template.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageUtil {

    private static void send(String entityNumber, String channel, List<String> receivers, String title, String content, String url, MessageChannels type) {
        MessageInfo message = new MessageInfo();
        Map<String, Object> params = new HashMap<>();
        params.put(channel, receivers);
        message.setParams(params);
        message.setEntityNumber(entityNumber);
        message.setTitle(title);
        message.setContent(content);
        message.setContentUrl(url);
        message.setNotifyType(String.valueOf(type.getNumber()));
        message.setMessageType("message");
        MessageCenterServiceHelper.sendMessage(message);
    }

    public static void sendSmsNoConfig(String entityNumber, List<String> phones, String content, String url) {
        send(entityNumber, "phone", phones, null, content, url, MessageChannels.SMS);
    }

    public static void sendEmailNoConfig(String entityNumber, List<String> emails, String content, String title, String url) {
        send(entityNumber, "email", emails, title, content, url, MessageChannels.EMAIL);
    }
}
