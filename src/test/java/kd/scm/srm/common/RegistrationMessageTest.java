/*
 * Tests the supplier-registration event service, bill-link building, scorer notification, turning
 * RFI invitations into registrations and users, RFI mail sending, and form filling from stored
 * business info. Sent messages are read back from msg_message after each call. The reset step
 * seeds one org, ORG, whose name appears in the default invitation text. Registration events carry
 * their contact fields in a JSON array given as the event source.
 */
package kd.scm.srm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.JsonEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.scm.common.cloudkingdee.CompanyInfo;
import kd.scm.srm.common.util.BuildUrlToSrm;
import kd.scm.srm.common.util.SrmScorerTransferTaskSendMsgToScorerEventService;
import kd.scm.srm.common.util.SrmSupplierRegEventService;

class RegistrationMessageTest {

    private static final long ORG = 200L;

    @BeforeEach
    void reset() {
        Seed.reset();
        Seed.save("bos_org", "id", ORG, "number", "A", "name", "Company A");
    }

    private static DynamicObject[] messages() {
        return Seed.find("msg_message", null);
    }

    /**
     * Event id 3 is what handleEvent is expected to return. The source is a JSON array of field
     * objects, and the event carries one primary key.
     */
    private static EntityEvent event(String operation, String source) {
        return new EntityEvent(3L, source, "srm_supplierreg", operation, Collections.singletonList("1"));
    }

    @Test
    void rejectedRegistrationGetsAnSms() {
        // A reject carrying supphone is expected to produce one SMS: notify type "2", the fixed
        // decline text and an empty content URL.
        assertEquals(3L, new SrmSupplierRegEventService().handleEvent(event("reject", "[{\"supphone\":\"13800138000\"}]")));

        DynamicObject sms = messages()[0];
        assertEquals("13800138000", sms.getString("receivers"));
        assertEquals("2", sms.getString("notifytype"));
        assertEquals("您提交的注册资料未审批通过，感谢参与。", sms.getString("content"));
        assertEquals("", sms.getString("contenturl"));
    }

    @Test
    void returnedRegistrationGetsAnEmailWithTheStepsAndThePortal() {
        // Portal base address read from parameter config; the email link is expected to extend it
        // with the portal page and guest query.
        Seed.save("pur_updateparamconfig", "paramkey", "rfiurl", "paramvalue", "http://localhost:9090/portal");

        // Name and address sit in separate array elements. The address is under the "phone" key,
        // and the test expects it to become the email receiver.
        new SrmSupplierRegEventService().handleEvent(event("unsubmit", "[{\"name\":\"Acme\"},{\"phone\":\"zs@acme.cn\"}]"));

        DynamicObject email = messages()[0];
        assertEquals("zs@acme.cn", email.getString("receivers"));
        assertEquals("【注册结果通知】", email.getString("title"));
        assertTrue(email.getString("content").contains("4. 修改资料并重新提交。"));
        assertEquals("http://localhost:9090/portal/kingdee/pur/srmportal/srmportal.html?userId=guest&accountId=srm_local&needReset=true",
                email.getString("contenturl"));
    }

    @Test
    void noPhoneOrAnUnusableOneSendsNothing() {
        // No phone field, but the event id is still returned. The next two calls use a non-numeric
        // phone and an audit operation; none of the three may send a message.
        assertEquals(3L, new SrmSupplierRegEventService().handleEvent(event("reject", "[{\"name\":\"Acme\"}]")));
        new SrmSupplierRegEventService().handleEvent(event("reject", "[{\"phone\":\"call me\"}]"));
        new SrmSupplierRegEventService().handleEvent(event("audit", "[{\"phone\":\"13800138000\"}]"));
        assertEquals(0, messages().length);
    }

    @Test
    void billLinksOpenTheMappedFormAndComplaintsTheirSourceQuestion() {
        // srm_scorerpt ids are expected to open form adm_score, with one link per id keyed by that
        // id.
        Map<String, String> links = new BuildUrlToSrm().buildBillUrl(new EntityEvent(1L, "[]", "srm_scorerpt", "audit", Arrays.asList("11", "12")));
        assertEquals("http://localhost:8080/ierp/?accountId=srm_local&formId=adm_score&pkId=12", links.get("12"));
        assertEquals(2, links.size());

        // A complaint with a source question id is expected to link to srm_supquestion with that
        // id. One with an empty source id is expected to link to its own id.
        long complaint = (Long) Seed.save("adm_questioncomp", "srcsupquestionid", "55").getPkValue();
        long plain = (Long) Seed.save("adm_questioncomp", "srcsupquestionid", "").getPkValue();
        Map<String, String> complaints = new BuildUrlToSrm().buildBillUrl(new EntityEvent(1L, "[]", "adm_questioncomp", "audit",
                Arrays.asList(String.valueOf(complaint), String.valueOf(plain))));
        assertTrue(complaints.get(String.valueOf(complaint)).endsWith("formId=srm_supquestion&pkId=55"));
        assertTrue(complaints.get(String.valueOf(plain)).endsWith("&pkId=" + plain));

        // A JSON event with rptbillid builds a scoring-helper link keyed by the bill number. An
        // empty array yields an empty map.
        Map<String, String> rescore = new BuildUrlToSrm().buildBillUrl(new JsonEvent(2L, "[{\"rptbillid\":\"RPT-1\"}]"));
        assertEquals("http://localhost:8080/ierp/?accountId=srm_local&formId=srm_scorehelper_inh&taskbillnos=RPT-1&isworkbench=true", rescore.get("RPT-1"));
        assertTrue(new BuildUrlToSrm().buildBillUrl(new JsonEvent(2L, "[]")).isEmpty());
    }

    @Test
    void scorersOfTheTransferAreTheUsersToNotify() {
        // "3,4,3" holds a duplicate. The set comparison checks the values, and the size check
        // shows the duplicate was dropped.
        List<Long> users = new SrmScorerTransferTaskSendMsgToScorerEventService().calcUserIds(new JsonEvent(1L, "[{\"scorers\":\"3,4,3\"}]"));
        assertEquals(new HashSet<>(Arrays.asList(3L, 4L)), new HashSet<>(users));
        assertEquals(2, users.size());
        assertTrue(new SrmScorerTransferTaskSendMsgToScorerEventService().calcUserIds(new JsonEvent(1L, "[]")).isEmpty());
    }

    /**
     * The title has a default text plus an en_US translation, which the template test fills in.
     * The mail validity is seven days ahead.
     */
    private static DynamicObject invitation(String supplierName, String email) {
        LocaleString title = new LocaleString("供应商邀请");
        title.put("en_US", "Supplier invitation");
        return Seed.save("srm_issuerfi", "number", "RFI-" + supplierName, "suppliername", supplierName, "linkman", "Li", "email", email,
                "phone", "13800138000", "org", ORG, "title", title, "mailvalidity", Seed.day(7));
    }

    @Test
    void invitationsBecomeRegistrationsAndOneUserEach() {
        DynamicObject acme = invitation("Acme", "li@acme.cn");
        DynamicObject beta = invitation("Beta", "li@beta.cn");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        // Selected rows are keyed by the invitations' primary keys, pairing each row with its
        // invitation.
        rows.add(new ListSelectedRow(acme.getPkValue()));
        rows.add(new ListSelectedRow(beta.getPkValue()));

        List<Object[]> users = SrmAddSupplierRegUtil.addSupplierReg(new DynamicObject[] {acme, beta}, rows);

        assertEquals(2, users.size());
        DynamicObject registration = Seed.find("adm_supplierreg", new QFilter("name", "=", "Acme"))[0];
        assertEquals("li@acme.cn", registration.getString("email"));
        DynamicObject user = Seed.find("srm_user", new QFilter("number", "=", "li@acme.cn"))[0];
        // The user is expected to point back to its registration, carry user type "1" and copy the
        // supplier name as its enterprise.
        assertEquals(registration.getString("id"), user.getString("supplierregid"));
        assertEquals("1", user.getString("usertype"));
        assertEquals("Acme", user.getString("enterprise"));
    }

    @Test
    void failedPushIsReportedAndCreatesNoUser() {
        DynamicObject acme = invitation("Acme", "li@acme.cn");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        // Selects id 999, which matches no invitation. The test expects an exception naming that
        // id, with neither a registration nor a user saved.
        rows.add(new ListSelectedRow(999L));

        KDBizException error = assertThrows(KDBizException.class, () -> SrmAddSupplierRegUtil.addSupplierReg(new DynamicObject[] {acme}, rows));

        assertTrue(error.getMessage().contains("999"), error.getMessage());
        assertEquals(0, Seed.count("adm_supplierreg", null) + Seed.count("srm_user", null));
    }

    @Test
    void rfiInvitationIsEmailedWithItsFieldsAndAnEncryptedLink() {
        DynamicObject bill = invitation("Acme", "li@acme.cn");

        // Config id 0 selects no template, so the default text is expected: the supplier name, the
        // org name and the validity formatted as yyyy-MM-dd HH:mm:ss, followed by the link.
        SrmSendEmailUtil.sendRfiMessage(bill, 42L, 0L);

        DynamicObject[] sent = messages();
        assertEquals(1, sent.length);
        String content = sent[0].getString("content");
        assertTrue(content.startsWith("Acme，您好：Company A邀请您注册成为供应商，请在"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.getDate("mailvalidity")) + "前"), content);
        String link = sent[0].getString("contenturl");
        assertTrue(link.startsWith("http://localhost:8080/ierp/index.html?language=zh_CN&accountId=srm_local&userId=guest"), link);
        assertTrue(content.endsWith(link));
        // The link has an id parameter but not the raw id 42, so the id is expected to be
        // encrypted. The link must end with the SOURCE=WF marker.
        assertTrue(link.contains("&id=") && !link.contains("&id=42&") && link.endsWith("&accountId=srm_local&SOURCE=WF"));
        assertEquals("4", sent[0].getString("notifytype"));
        assertEquals("li@acme.cn", sent[0].getString("receivers"));
    }

    @Test
    void configuredTemplateFillsLanguagePlaceholdersAndAlsoSendsAnSms() {
        // Looks up the enabled en_US language record, whose key the template stores as its
        // language.
        long language = (Long) Seed.find("inte_enabledlanguage", new QFilter("number", "=", "en_US"))[0].getPkValue();
        // The template uses language placeholders, the SMS flag and an unknown placeholder. The
        // unknown one is expected to be left as typed, and the SMS goes out as the second message.
        long config = (Long) Seed.save("srm_rfimsgconfig", "number", "T-2", "emailtitle", "Invitation", "tpllanguage", language,
                "sendphonemsg", true, "richbigtext_tag", "{title_language_en_US}: {supplierurl_language_en_US}",
                "phonemessage", "Dear {suppliername}, see your mail {unknown}").getPkValue();

        SrmSendEmailUtil.sendRfiMessage(invitation("Acme", "li@acme.cn"), 42L, config);

        DynamicObject[] sent = messages();
        assertTrue(sent[0].getString("content").startsWith("Supplier invitation: http://localhost:8080/ierp/index.html?language=en_US"));
        assertTrue(sent[0].getString("content").endsWith("&SOURCE=WF&language=en_US"));
        assertEquals("Dear Acme, see your mail {unknown}", sent[1].getString("content"));
        assertEquals("13800138000", sent[1].getString("receivers"));

        // A template without a language. Its supplier link is expected to fall back to zh_CN.
        long noLanguage = (Long) Seed.save("srm_rfimsgconfig", "number", "T-3", "emailtitle", "Invitation",
                "richbigtext_tag", "{supplierurl}").getPkValue();
        SrmSendEmailUtil.sendRfiMessage(invitation("Beta", "li@beta.cn"), 43L, noLanguage);
        // Index 2 is this call's email, because the first call sent an email and an SMS.
        assertTrue(messages()[2].getString("content").startsWith("http://localhost:8080/ierp/index.html?language=zh_CN&"));
    }

    private static DynamicObject company() {
        // Business facts with two shareholder rows, stored so the name lookup can find them by
        // name.
        DynamicObject company = Seed.record("pbd_businessinfo", "name", "Acme Ltd", "societycreditcode", "91310000X",
                "artificialperson", "Li Lei", "regaddress", "1 Bund Rd", "regdate", Seed.day(-3650));
        Seed.row(company, "entry_shareholder", "shareholder", "Li Lei", "ratio", 60);
        Seed.row(company, "entry_shareholder", "shareholder", "Han Meimei", "ratio", 40);
        return Seed.store(company);
    }

    @Test
    void enteredNameFillsTheFormFromTheCompanyFacts() {
        DynamicObject company = company();
        // The typed legal person and the stale shareholder row are expected to be overwritten,
        // while the contact person is kept.
        DynamicObject registration = Seed.record("adm_supplierreg", "name", "Acme Ltd", "org", ORG, "artificialperson", "typed",
                "linkman", "Luo Jie");
        Seed.row(registration, "entry_shareholder", "shareholder", "stale");
        AbstractFormDataModel model = new AbstractFormDataModel(registration) {
        };
        FormView view = new FormView(model);
        // The old name differs from the current one, and that change triggers the fill.
        LocaleDynamicObjectCollection oldName = new LocaleDynamicObjectCollection("name");
        oldName.getOrCreateItemByLocaleId("zh_CN").set("name", "Acme");

        BusinessRulesServiceUtils.input(view, model, "name", oldName);

        assertEquals("91310000X", registration.getString("societycreditcode"));
        assertEquals("Li Lei", registration.getString("artificialperson"));
        assertEquals("Acme Ltd", registration.getString("name"));
        assertEquals("Luo Jie", registration.getString("linkman"));
        assertEquals(Arrays.asList("Li Lei", "Han Meimei"), Arrays.asList(
                registration.getDynamicObjectCollection("entry_shareholder").get(0).getString("shareholder"),
                registration.getDynamicObjectCollection("entry_shareholder").get(1).getString("shareholder")));
        // Filled fields are reported as updated; the name itself is not, and the model must not be
        // left initializing.
        assertTrue(view.getUpdatedKeys().containsAll(Arrays.asList("societycreditcode", "entry_shareholder")));
        assertFalse(view.getUpdatedKeys().contains("name"));
        assertFalse(model.isInitializing());

        // Maps the stored facts to CompanyInfo, including address and establishment date.
        CompanyInfo info = BusinessRulesServiceUtils.loadBusinessInfos(registration);
        assertEquals("1 Bund Rd", info.getAddress());
        assertEquals(company.getDate("regdate"), info.getEstablisDate());
    }

    @Test
    void unchangedNameOrUnknownCompanyLeavesTheFormAsItIs() throws Exception {
        company();
        DynamicObject registration = Seed.record("adm_supplierreg", "name", "Acme Ltd", "org", ORG);
        AbstractFormDataModel model = new AbstractFormDataModel(registration) {
        };
        FormView view = new FormView(model);
        LocaleDynamicObjectCollection oldName = new LocaleDynamicObjectCollection("name");
        oldName.getOrCreateItemByLocaleId("zh_CN").set("name", "Acme Ltd");

        // Old and new names are equal, so nothing is filled and the credit code stays empty.
        BusinessRulesServiceUtils.input(view, model, "name", oldName);
        assertEquals("", registration.getString("societycreditcode"));

        registration.set("name", "Unknown Co");
        // A null old name with an unknown company: nothing updates, the info lookup returns null
        // and load reports success false.
        BusinessRulesServiceUtils.input(view, model, "name", null);
        assertTrue(view.getUpdatedKeys().isEmpty());
        assertFalse(model.isInitializing());
        assertNull(BusinessRulesServiceUtils.loadBusinessInfos(registration));
        assertEquals(Boolean.FALSE, ((Map<?, ?>) BusinessRulesServiceUtils.load(model, ORG, "show")).get("success"));
    }
}
