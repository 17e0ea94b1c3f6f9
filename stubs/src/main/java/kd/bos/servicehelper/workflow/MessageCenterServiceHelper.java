// Stand-in for the platform's message center: each message sent is kept as a msg_message record.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    public static Long sendMessage(MessageInfo message) {
        List<String> receivers = new ArrayList<>();
        for (String channel : new String[] {"email", "phone"}) {
            Object value = message.getParams() == null ? null : message.getParams().get(channel);
            if (value instanceof Collection) {
                ((Collection<?>) value).forEach(receiver -> receivers.add(String.valueOf(receiver)));
            }
        }
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("msg_message");
        record.set("title", message.getTitle());
        record.set("content", message.getContent());
        record.set("contenturl", message.getContentUrl());
        record.set("entitynumber", message.getEntityNumber());
        record.set("notifytype", message.getNotifyType());
        record.set("messagetype", message.getMessageType());
        record.set("receivers", String.join(",", receivers));
        DataStore.save(new DynamicObject[] {record});
        return (Long) record.getPkValue();
    }
}
