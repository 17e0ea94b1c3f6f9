/*
 * Sends a supplier invitation by email, and optionally by SMS, using a message configuration. A
 * registration link is built from the domain (or a configured external URL), the account and a
 * language. The supplier id, email address and invitation expiry are appended to it, each
 * AES-encrypted and URL-encoded twice. The configured email and SMS templates are then filled by
 * replacing {field} placeholders with values from the bill header or with the link. sendRfiMessage
 * drives the whole flow; the private helpers read the configuration and build the text.
 */
package kd.scm.srm.common;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.scm.common.util.AESUtil;
import kd.scm.common.util.DateUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 发送邮件帮助类
 *
 */
@SdkDeprecated
public class SrmSendEmailUtil {

    /**
     * Records the supplier id being sent and any failure while building the encrypted link.
     */
    private static Log logger = LogFactory.getLog(SrmSendEmailUtil.class);

    public static void sendEmail(DynamicObject[] dataEntities, Map<String, Long> ids) {
    }

    public static void sendEmail(DynamicObject[] dataEntities, Object id) {
    }

    /**
     * 应标邀请 发送消息
     */
    public static void sendRfiMessage(DynamicObject bill, Long id, Long rfiMsgConfigId) {
        //查找默认消息配置
        if (rfiMsgConfigId == 0) {
            // A config id of 0 means "use the default template", the message configuration
            // numbered RFITPL-001.
            DynamicObject srm_rfimsgconfig = QueryServiceHelper.queryOne("srm_rfimsgconfig", "id", new QFilter[]{new QFilter("number", "=", "RFITPL-001")});
            rfiMsgConfigId = srm_rfimsgconfig.getLong("id");
        }
        logger.info("发放rfi的id" + id);
        Date mailvalidity = bill.getDate("mailvalidity");
        String email = bill.getString("email");
        String phone = bill.getString("phone");
        //动态域名获取
        StringBuilder url = new StringBuilder();
        String domainContextUrl = UrlService.getDomainContextUrl();
        String accountId = RequestContext.get().getAccountId();
        DynamicObject rfiMsgConfig = getRfiMsgConfig(rfiMsgConfigId);
        // The template language is stored as an id; its number is looked up and used as the
        // language code for the link and for localized fields.
        long tpllanguage = rfiMsgConfig.getLong("tpllanguage");
        DynamicObject inte_enabledlanguage = QueryServiceHelper.queryOne("inte_enabledlanguage", "number", new QFilter[]{
                new QFilter("id", "=", tpllanguage)
        });
        // With no enabled template language, lang stays empty and the link takes the request locale.
        String lang = inte_enabledlanguage == null ? "" : inte_enabledlanguage.getString("number");
        //组装url  域名 账号id 多语言
        bulidUrl(url, domainContextUrl, accountId, lang);
        try {
            //供应商id 加密
            logger.info("发放rfi的supid" + id);
            // The encrypted text is URL-encoded twice, so one decode still leaves encoded text;
            // for example "+" becomes "%2B" and then "%252B".
            String supid = AESUtil.encryptToStringNew(id.toString());
            String ensupid = URLEncoder.encode(URLEncoder.encode(supid, "UTF-8"), "UTF-8");
            url.append("&id=").append(ensupid);

            //邮箱 加密
            String encryptnumber = AESUtil.encryptToStringNew(email);
            String urlnumber = URLEncoder.encode(URLEncoder.encode(encryptnumber, "UTF-8"), "UTF-8");
            url.append("&number=").append(urlnumber);

            //邀请到期日 加密
            String encryptmailvalidity = AESUtil.encryptToStringNew(DateUtil.date2str(mailvalidity, "yyyy-MM-dd HH:mm:ss"));
            String urlmailvalidity = URLEncoder.encode(URLEncoder.encode(encryptmailvalidity, "UTF-8"), "UTF-8");
            url.append("&mailvalidity=").append(urlmailvalidity);
            //租户账号
            url.append("&accountId=").append(accountId);
            //标记
            url.append("&SOURCE=WF");
        } catch (Exception e1) {
            // Any encryption or encoding failure aborts the send with a business exception, so no
            // email or SMS goes out.
            logger.info("发放rfi审核出现异常" + e1.getMessage(), e1);
            throw new KDBizException(ResManager.loadResFormat("邮件发送出现异常%1", "SrmSendEmailUtil_20", "scm-srm-common", e1.getMessage()));
        }

        List<String> emails = new ArrayList<>();
        emails.add(email);
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setTitle(getTitle(rfiMsgConfig));
        // The params map holds the recipients and is reused for the SMS below.
        Map<String, Object> param = new HashMap(1);
        param.put("email", emails);
        messageInfo.setParams(param);
        messageInfo.setEntityNumber("srm_supplierreg");
        //邮件发送内容
        messageInfo.setContent(getEmailMessageContent(bill, rfiMsgConfig, url.toString(), lang));
        // The notify type is the channel's number turned into a string.
        messageInfo.setNotifyType(MessageChannels.EMAIL.getNumber() + "");
        messageInfo.setMessageType("message");
        //url
        messageInfo.setContentUrl(url.toString());
        //发送邮件
        MessageCenterServiceHelper.sendMessage(messageInfo);

        //发送短信
        boolean sendphonemsg = rfiMsgConfig.getBoolean("sendphonemsg");
        // An SMS is sent only when the configuration enables it and the bill has a non-empty phone
        // number.
        if (sendphonemsg && phone != null && !phone.isEmpty()) {
            // Clearing removes the email recipients, so the reused MessageInfo (same title and
            // URL) goes only to the phone on the SMS channel.
            param.clear();
            List<String> phones = new ArrayList<>();
            phones.add(phone);
            param.put("phone", phones);
            String phoneContent = getPhoneMessageContent(bill, rfiMsgConfig, url.toString(), lang);
            messageInfo.setContent(phoneContent);
            messageInfo.setNotifyType(MessageChannels.SMS.getNumber() + "");
            MessageCenterServiceHelper.sendMessage(messageInfo);
        }
    }

    private static DynamicObject getRfiMsgConfig(Long rfiMsgConfigId) {
        // Loads the title, email body, SMS body, SMS flag and template language of the chosen
        // configuration.
        DynamicObject result = QueryServiceHelper.queryOne("srm_rfimsgconfig", "id,emailtitle,richbigtext_tag,phonemessage,sendphonemsg,tpllanguage", new QFilter[]{new QFilter("id", "=", rfiMsgConfigId)});
        return result;
    }

    private static String getTitle(DynamicObject rfiMsgConfig) {
        String title = rfiMsgConfig.getString("emailtitle");
        return title;
    }

    private static String getEmailMessageContent(DynamicObject bill, DynamicObject rfiMsgConfig, String url, String lang) {
        //获取配置中的内容
        String richbigtext = rfiMsgConfig.getString("richbigtext_tag");
        // The email body comes from the configuration's rich text field.
        return buildContent(bill, richbigtext, url, lang);
    }

    private static String getPhoneMessageContent(DynamicObject bill, DynamicObject rfiMsgConfig, String url, String lang) {
        String phoneContent = rfiMsgConfig.getString("phonemessage");
        return buildContent(bill, phoneContent, url, lang);
    }

    /**
     * Fills {name} placeholders in a template: bill header text, base data (written as field.name)
     * and date fields, localized variants written as field_language_code, and the supplierurl
     * link.
     */
    private static String buildContent(DynamicObject bill, String content, String url, String lang) {
        //构造开始{集合 结束}集合
        //构造开始集合
        List<Integer> leftBraceList = new ArrayList<>(10);
        //构造结束集合
        List<Integer> rightBraceList = new ArrayList<>(10);
        //构造栈
        Stack<Integer> stack = new Stack<>();
        // Each closing brace pops the nearest unmatched opening brace, so pairs are recorded in
        // the order they close. For "{a{b}}" the pairs are (2,4) and then (0,5); extra closing
        // braces are skipped and unclosed opening braces are ignored.
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            if (ch == '{') {
                //找到左括号就压入栈
                stack.push(i);
            } else if (ch == '}') {
                if (stack.empty()) {
                    //多余的右括号，跳过
                    continue;
                }
                //找到右括号就弹出最近的左括号，组成一对括号
                Integer leftIndex = stack.pop();
                //记录左括号的位置
                leftBraceList.add(leftIndex);
                //记录右括号的位置
                rightBraceList.add(i);
            }
        }

        //取头表上符合条件的字段
        List<String> issueRfiHeadFieldsList = new ArrayList<>(10);
        DataEntityPropertyCollection properties = bill.getDynamicObjectType().getProperties();
        for (IDataEntityProperty property : properties) {
            // Only text, base data and date-time header properties can be used as placeholders;
            // base data is matched by its name sub-field.
            if (property instanceof TextProp || property instanceof BasedataProp || property instanceof DateTimeProp) {
                String propertyName = property.getName();
                if (property instanceof BasedataProp) {
                    propertyName += ".name";

                }

                issueRfiHeadFieldsList.add(propertyName);
            }
        }


        // Pairs are processed from the last closing brace backward, so splicing one placeholder
        // does not move the indices of placeholders that end before it.
        for (int i = leftBraceList.size() - 1; i >= 0; i--) {
            Integer leftIndex = leftBraceList.get(i);
            Integer rightIndex = rightBraceList.get(i);
            String substring = content.substring(leftIndex + 1, rightIndex);
            if (issueRfiHeadFieldsList.contains(substring)) {
                String leftSubString = content.substring(0, leftIndex);
                String rightSubString = content.substring(rightIndex + 1);
                //时间类型可能要特殊处理
                DynamicProperty property = bill.getDynamicObjectType().getProperty(substring);
                // Date-time fields are written in yyyy-MM-dd HH:mm:ss form.
                if (property instanceof DateTimeProp) {
                    content = leftSubString + DateUtil.date2str(bill.getDate(substring), "yyyy-MM-dd HH:mm:ss") + rightSubString;
                    //多语言字段可能要特殊处理
                } else if (bill.get(substring) instanceof ILocaleString) {
                    // A localized field uses its text for the template language; if there is no
                    // text in that language, it falls back to the plain string value.
                    ILocaleString localeString = bill.getLocaleString(substring);
                    if (localeString == null || StringUtils.isEmpty(localeString.get(lang))) {
                        content = leftSubString + bill.getString(substring) + rightSubString;
                    } else {
                        content = leftSubString + bill.getLocaleString(substring).get(lang) + rightSubString;
                    }
                } else {
                    content = leftSubString + bill.getString(substring) + rightSubString;
                }
            }
            //指定语言的字段
            if (substring.contains("_language_")) {
                String[] split = substring.split("_language_");
                //这个供应商url改为特殊处理
                if ("supplierurl".equals(split[0])) {
                    String leftSubString = content.substring(0, leftIndex);
                    String rightSubString = content.substring(rightIndex + 1);
                    // For the link, the language code is appended as an extra language parameter
                    // after the existing URL.
                    content = leftSubString + url + "&language=" + split[1] + rightSubString;
                } else {
                    // Any other field gets its localized text in the named language.
                    String languageValue = bill.getLocaleString(split[0]).get(split[1]);
                    String leftSubString = content.substring(0, leftIndex);
                    String rightSubString = content.substring(rightIndex + 1);
                    content = leftSubString + languageValue + rightSubString;
                }
            } else if ("supplierurl".equals(substring)) {
                String leftSubString = content.substring(0, leftIndex);
                String rightSubString = content.substring(rightIndex + 1);
                // A plain {supplierurl} is replaced by the link exactly as built.
                content = leftSubString + url + rightSubString;
            }
        }
        return content;
    }

    //组装供应商注册链接
    private static void bulidUrl(StringBuilder url, String domainContextUrl, String accountId, String lang) {
        // With no template language, the link uses the current request's locale; this changes only
        // the local copy, not the caller's lang.
        if (StringUtils.isEmpty(lang)) {
            //获取当前语言
            lang = RequestContext.get().getLang().getLocale().toString();
        }
        //外网域名取动态参数配置
        QFilter qFilter = new QFilter("paramkey","=","rfiurl");
        DynamicObjectCollection config = QueryServiceHelper.query("pur_updateparamconfig", "paramvalue",qFilter.toArray());
        // A non-blank rfiurl value in the parameter configuration replaces the platform domain, so
        // an external address can be used; only the first row is read.
        if (config.size()>0){
            String paramvalue = config.get(0).getString("paramvalue");
            if (StringUtils.isNotBlank(paramvalue)){
                domainContextUrl = paramvalue;
            }
        }
        // The link opens the supplier registration form as a guest user; sendRfiMessage appends
        // the encrypted query parameters afterwards.
        url.append(domainContextUrl)
                .append("/index.html?")
                .append("language=").append(lang)
                .append("&accountId=").append(accountId)
                .append("&userId=guest&appNumber=adm&formId=adm_supplierreg&needReset=true");
    }

}
