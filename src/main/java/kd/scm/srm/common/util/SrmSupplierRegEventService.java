/*
 * Sends a supplier's registration result when an entity event arrives: a rejection notice for the
 * "reject" operation, or a request to complete their details for "unsubmit". handleEvent takes the
 * contact value from the event's JSON source through getmatchFieldValue. It then passes that value
 * to regFailSendMsg, which sends an SMS if the value is a valid phone number and an email if it is
 * a valid address. The "unsubmit" message also carries a portal link from getSrmMainPage, which
 * reads an optional base-address override from configuration.
 */
package kd.scm.srm.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PhoneValidator;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.util.MessageUtil;

/**
 * 供应商注册-处理供应商注册事件通知
 *
 */
public class SrmSupplierRegEventService implements IEventServicePlugin {

    private static final Log log = LogFactory.getLog(SrmSupplierRegEventService.class);
    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        // The cast throws ClassCastException for any event that is not an EntityEvent.
        EntityEvent entityEvent = (EntityEvent) kdBizEvent;
        String opKey = entityEvent.getOperation();
        // The source is parsed as a JSON array of objects; its first key that matches the "phone"
        // pattern supplies the contact.
        String source = entityEvent.getSource();
        // 获取手机号码
        Object phone = this.getmatchFieldValue(source, "phone");
        String entityNumber = entityEvent.getEntityNumber();
        // A missing or whitespace-only contact stops the handling before any message is built, and
        // the event id is still returned.
        if (null == phone || "".equals(phone.toString().trim())) {
            log.info("事件订阅没有设定参数phone,event={}" + JSONObject.toJSONString(kdBizEvent));
            return kdBizEvent.getEventId();
        }
        String title = ResManager.loadKDString("【注册结果通知】", "SrmSupplierRegEventService_4", "scm-srm-common");
        // The link is built for every operation, but only the "unsubmit" branch passes it;
        // "reject" sends null.
        String url = this.getSrmMainPage();
        // Only "reject" and "unsubmit" send anything; any other operation key just returns the
        // event id.
        if ("reject".equals(opKey)) {
            // 告知供应商端，其注册申请被拒绝
            String content = ResManager.loadKDString("您提交的注册资料未审批通过，感谢参与。", "SrmSupplierRegEventService_5",
                    "scm-srm-common");
            regFailSendMsg(entityNumber, phone, title, content, null);
        }
        if ("unsubmit".equals(opKey)) {
            // 退回供应商端，引导其继续完善资料
            StringBuilder content = new StringBuilder();
            // 您提交的供应商注册资料经审核需补充完善，具体修改意见请登录系统查看。操作指引：
            // 1. PC端点击本邮件末尾处理链接（若链接未显示，请设置信任此发件人或添加至白名单）；
            // 2. 点击页面右上角【注册进度查询】；
            // 3. 使用注册的手机号或邮箱登录；
            // 4. 修改资料并重新提交。
            content.append(ResManager.loadKDString(
                    "您提交的供应商注册资料经审核需补充完善，具体修改意见请登录系统查看。操作指引：",
                    "SrmSupplierRegEventService_3", "scm-srm-common"));
            // Each guide step is followed by a newline so that it starts on its own line.
            content.append("\n");
            content.append(ResManager.loadKDString(
                    "1. PC端点击本邮件末尾处理链接（若链接未显示，请设置信任此发件人或添加至白名单）；",
                    "SrmSupplierRegEventService_6", "scm-srm-common"));
            content.append("\n");
            content.append(ResManager.loadKDString("2. 点击页面右上角【注册进度查询】；", "SrmSupplierRegEventService_7",
                    "scm-srm-common"));
            content.append("\n");
            content.append(ResManager.loadKDString("3. 使用注册的手机号或邮箱登录；", "SrmSupplierRegEventService_8",
                    "scm-srm-common"));
            content.append("\n");
            content.append(ResManager.loadKDString("4. 修改资料并重新提交。", "SrmSupplierRegEventService_9",
                    "scm-srm-common"));
            content.append("\n");
            regFailSendMsg(entityNumber, phone, title, content.toString(), url);
        }
        return kdBizEvent.getEventId();
    }

    /**
     * The single contact value may hold a phone number or an email address. If it passes neither
     * check, nothing is sent and no error is raised. The title is used only for email.
     */
    public void regFailSendMsg(String entityNumber, Object phone, String title, String content, String url) {
        String recPhone = phone.toString();
        boolean phoneNumberValid = StringUtils.isPhoneNumberValid(recPhone);
        // The phone checks run first, so a value accepted by both phone and email checks goes out
        // as an SMS.
        if (phoneNumberValid || isPhone(recPhone)) {
            // 发短信
            List<String> recPhones = new ArrayList<>(1);
            recPhones.add(recPhone);
            MessageUtil.sendSmsNoConfig(entityNumber, recPhones, content, url);
            return;
        }
        boolean emailValid = StringUtils.isEmail(recPhone);
        if (emailValid) {
            // 发邮件
            List<String> recEmails = new ArrayList<>(1);
            recEmails.add(recPhone);
            MessageUtil.sendEmailNoConfig(entityNumber, recEmails, content, title, url);
            return;
        }
    }

    private boolean isPhone(String phone) {
        try {
            // check() throws KDBizException for a rejected number; that exception is logged and
            // becomes false, so the email check can still run.
            PhoneValidator phoneValidator = new PhoneValidator(phone, true);
            phoneValidator.check();
            return true;
        } catch (KDBizException e) {
            log.error("手机号校验失败：" + e.getMessage());
            return false;
        }

    }

    /**
     * 获取门户主页地址
     */
    private String getSrmMainPage() {
        String domainUrlWidthouSlash = UrlService.getDomainContextUrl();
        String accountId = RequestContext.get().getAccountId();
        // Looks up the "rfiurl" entry in the pur_updateparamconfig parameter table.
        QFilter qFilter = new QFilter("paramkey", "=", "rfiurl");
        DynamicObjectCollection config = QueryServiceHelper.query("pur_updateparamconfig", "paramvalue",
                qFilter.toArray());
        // Only the first row is read, and a blank value keeps the platform domain URL.
        if (config.size() > 0) {
            String paramvalue = config.get(0).getString("paramvalue");
            if (StringUtils.isNotBlank(paramvalue)) {
                domainUrlWidthouSlash = paramvalue;
            }
        }
        // With base B, the result is B +
        // "/kingdee/pur/srmportal/srmportal.html?userId=guest&accountId=" + the current account id
        // + "&needReset=true".
        String url = domainUrlWidthouSlash + "/kingdee/pur/srmportal/" + "srmportal.html?userId=guest&accountId="
                + accountId + "&needReset=true";
        return url;
    }

    public Object getmatchFieldValue(String source, String match) {
        JSONArray array = JSONArray.parseArray(source);
        // The match is on the whole key, and the letters around it must be lowercase. With match
        // "phone", the keys "phone" and "mobilephone" match, but "mobilePhone" and "phone1" do
        // not.
        Pattern p = Pattern.compile("[a-z]*" + match + "[a-z]*");
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            for (Map.Entry<String, Object> paramsKey : jsonObject.entrySet()) {
                // The first match wins, scanning objects in array order and each object's keys in
                // entry order. Its value is returned even if it is null.
                if (p.matcher(paramsKey.getKey()).matches()) {
                    return paramsKey.getValue();
                }
            }
        }
        return null;
    }
}
