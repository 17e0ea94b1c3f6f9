/*
 * Drives the supplier approval lifecycle in SrmApproveUtil against seeded records: turning a
 * registration into a master supplier, creating its system user and roles, enabling, disabling,
 * quitting and deleting, and the temporary-approval expiry task. Every test starts from the
 * two-level org tree built in seedOrgs, and most build a registration with registration, call one
 * or more SrmApproveUtil methods and then reload records through Seed to assert on them. Tests
 * that read the master call BecomeSupplier first, because master follows the registration's
 * supplier_id link. Role tests also call createSupplierUser before granting or swapping roles.
 * Settings and parameter rows seeded inside a test pick the optional branches it checks.
 */
package kd.scm.srm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.constant.SupplierLifeCycleConstant;
import kd.scm.srm.common.enums.SrmRoleIdEnum;
import kd.scm.srm.common.task.SrmSupApproveTempExpiry;

class ApproveLifecycleTest {

    /**
     * ROOT is the parent of ORG; only the root-org role test looks for grants at ROOT, and the
     * others expect ORG on masters, bills, accounts and grants.
     */
    private static final long ROOT = 100000L;
    private static final long ORG = 200L;
    /**
     * PHONE is both the registration's phone and its default contact's mobile; the tests use it to
     * find the created system user, the account's phone and the srm_user rows.
     */
    private static final String PHONE = "13800138000";

    @BeforeEach
    void seedOrgs() {
        // The reset comes before the org rows are saved; assertions that count records, such as
        // exactly one bd_supplier or zero accounts, assume nothing is left over from another test.
        Seed.reset();
        Seed.save("bos_org", "id", ROOT, "number", "R", "name", "Group");
        Seed.save("bos_org", "id", ORG, "number", "A", "name", "Company A", "parent", ROOT);
    }

    /** A registration (library supplier) with a contact and a bank account, not yet a master supplier. */
    private static long registration(String name) {
        // The name feeds the number as REG-<name>, and the credit code 91310000X is what the
        // blacklist row and the srm_user rows below match on; org and createorg are both ORG.
        DynamicObject reg = Seed.record("srm_supplier", "number", "REG-" + name, "name", name, "org", ORG, "createorg", ORG,
                "societycreditcode", "91310000X", "type", "8", "idcard", "", "phone", PHONE, "linkman", "张三",
                "artificialperson", "Li Lei", "tarsupplierstatus", "A", "enable", "1");
        // This is the single default contact; the tests expect its name to become the master's
        // only contactperson and PHONE to become the system user's phone.
        Seed.row(reg, "entry_link", "name1", "张三", "mobile1", PHONE, "email1", "zs@acme.cn", "duty", "Sales", "isdefault_link", true);
        Seed.row(reg, "entry_bank", "account", "6222-01", "accountname", name, "isdefault", true);
        // The stored object's primary key is a Long, and that id is what the SrmApproveUtil calls
        // below take as the registration.
        return (Long) Seed.store(reg).getPkValue();
    }

    private static DynamicObject master(long regId) {
        // This returns a master only after some call has set supplier_id on the registration, for
        // example BecomeSupplier.
        return Seed.load("bd_supplier", Seed.load("srm_supplier", regId).getLong("supplier_id"));
    }

    @Test
    void becomeSupplierPushesAnAuditedPotentialMasterAndLinksItBack() {
        long reg = registration("Acme");

        // The result map carries succed and message; passing message as the assertion text shows
        // the reason when conversion fails.
        Map<String, Object> result = SrmApproveUtil.BecomeSupplier(reg);

        assertEquals(Boolean.TRUE, result.get("succed"), String.valueOf(result.get("message")));
        DynamicObject master = master(reg);
        assertEquals("Acme", master.getString("name"));
        // A new master is expected audited (status C) but only potential, to act as its own
        // delivery supplier, to use ctrlstrategy 5, and to share a non-zero bizpartner_id with the
        // registration.
        assertEquals("C", master.getString("status"));
        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL, master.getLong("supplier_status_id"));
        assertEquals(master.getPkValue(), master.get("deliversupplierid_id"));
        assertEquals("5", master.getString("ctrlstrategy"));
        assertEquals(master.getLong("bizpartner_id"), Seed.load("srm_supplier", reg).getLong("bizpartner_id"));
        assertNotEquals(0L, master.getLong("bizpartner_id"));
    }

    @Test
    void becomeSupplierBindsTheSameNameMasterAndCopiesTheChangeFields() {
        // This change-field parameter lists artificialperson and mulcategory as source/target
        // pairs, and the assertions expect both values copied onto the master.
        DynamicObject changeFields = Seed.record("pbd_supchgcfmparam", "number", "CHG", "enable", "1");
        Seed.row(changeFields, "entryentity", "sourcefield", "artificialperson", "targetfield", "artificialperson");
        Seed.row(changeFields, "entryentity", "sourcefield", "mulcategory", "targetfield", "mulcategory");
        Seed.store(changeFields);
        // This master is disabled and normal, has the same name Acme and holds one old contact;
        // the test expects BecomeSupplier to bind it instead of creating a second master.
        DynamicObject existing = Seed.record("bd_supplier", "number", "S-9", "name", "Acme", "org", ORG, "createorg", ORG, "status", "C",
                "supplier_status", SupplierLifeCycleConstant.SUPSTATUS_NORMAL, "enable", "0");
        Seed.row(existing, "entry_linkman", "contactperson", "Old contact");
        Seed.store(existing);
        long reg = registration("Acme");
        DynamicObject registration = Seed.load("srm_supplier", reg);
        DynamicObject category = Seed.save("bd_materialgroup", "number", "C1", "name", "Steel");
        // mulcategory is a collection of base data rows, and adding one with fbasedataid set gives
        // the registration a single category to copy.
        registration.getDynamicObjectCollection("mulcategory").addNew().set("fbasedataid", category);
        Seed.store(registration);

        assertEquals(Boolean.TRUE, SrmApproveUtil.BecomeSupplier(reg).get("succed"));

        DynamicObject master = master(reg);
        // The same primary key, and a bd_supplier count of 1, show the existing master was reused;
        // it is enabled again, and its old contact is replaced rather than appended, leaving size
        // 1.
        assertEquals(existing.getPkValue(), master.getPkValue());
        assertEquals("1", master.getString("enable"));
        assertEquals("91310000X", master.getString("societycreditcode"));
        assertEquals("Li Lei", master.getString("artificialperson"));
        assertEquals(category.getPkValue(), master.getDynamicObjectCollection("mulcategory").get(0).get("fbasedataid_id"));
        assertEquals("张三", master.getDynamicObjectCollection("entry_linkman").get(0).getString("contactperson"));
        assertEquals(1, master.getDynamicObjectCollection("entry_linkman").size());
        assertEquals("6222-01", master.getDynamicObjectCollection("entry_bank").get(0).getString("bankaccount"));
        // Type 8 on the registration is expected as 2 on the master, while the master keeps its
        // NORMAL status instead of dropping to potential.
        assertEquals("2", master.getString("type"));
        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_NORMAL, master.getLong("supplier_status_id"));
        assertEquals(1, Seed.count("bd_supplier", null));
    }

    @Test
    void blacklistedRegistrationIsRefused() {
        // The blacklist row's number equals the registration's credit code while its name differs,
        // and the test expects the refusal from the matching number alone.
        Seed.save("srm_blackenterprise", "number", "91310000X", "name", "Someone", "isblacklist", true, "enable", "1");
        long reg = registration("Acme");

        Map<String, Object> result = SrmApproveUtil.BecomeSupplier(reg);

        assertEquals(Boolean.FALSE, result.get("succed"));
        assertTrue(String.valueOf(result.get("message")).contains("黑名单"));
        // A refused registration must leave no master behind.
        assertEquals(0, Seed.count("bd_supplier", null));
    }

    @Test
    void becomeFormalSupplierEnablesTheErpCardAndOpensTheMallEntryBill() {
        // These two settings set up the ERP branch this test checks: BecomeFormalSupplier is
        // expected to enable a disabled ERP card that has the master's number.
        Seed.setting("eas.configured", "true");
        Seed.setting("XV1IC150UR4.isuseeas", "true");
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);
        DynamicObject master = master(reg);
        Seed.save("eas_supplier", "number", master.getString("number"), "name", "Acme", "enable", false);
        // With isshopmall true on the aptitude exam, a pmm_supplieraudit bill is expected for the
        // master in ORG, carrying the master's partner and bill status C.
        DynamicObject aptitude = Seed.save("srm_aptitudeexam", "number", "ZZ-1", "isshopmall", true);

        SrmApproveUtil.BecomeFormalSupplier(Seed.load("srm_supplier", reg), aptitude, Seed.record("srm_supapprove", "org", ORG));

        assertTrue(Seed.find("eas_supplier", null)[0].getBoolean("enable"));
        DynamicObject[] bills = Seed.find("pmm_supplieraudit", new QFilter("supplier", "=", master.getPkValue()));
        assertEquals(ORG, bills[0].getLong("org_id"));
        assertEquals(master.getLong("bizpartner_id"), bills[0].getLong("bizpartner_id"));
        assertEquals("C", bills[0].getString("billstatus"));
    }

    /** Puts the registration's library supplier in a new supplier group and returns the group. */
    private static DynamicObject group(long reg) {
        // The group is put on the library supplier; updateSupplierStatus is expected to turn it
        // into one group detail row for the master.
        DynamicObject group = Seed.save("bd_suppliergroup", "number", "G1", "name", "Metals");
        DynamicObject grouped = Seed.load("srm_supplier", reg);
        grouped.set("group", group);
        Seed.store(grouped);
        return group;
    }

    @Test
    void updateSupplierStatusMakesTheMasterNormalAndCreatesTheUser() {
        long reg = registration("Acme");
        DynamicObject group = group(reg);

        // This one call is expected to make the master and registration NORMAL, set the
        // registration's auditstatus to 2, and create an account with the potential role for the
        // shared partner.
        assertEquals(Boolean.TRUE, SrmApproveUtil.updateSupplierStatus(reg).get("succed"));

        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_NORMAL, master(reg).getLong("supplier_status_id"));
        DynamicObject registration = Seed.load("srm_supplier", reg);
        assertEquals("2", registration.getString("auditstatus"));
        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_NORMAL, registration.getLong("supplier_status_id"));
        DynamicObject[] users = Seed.find("pur_supuser", new QFilter("bizpartner", "=", registration.getLong("bizpartner_id")));
        assertEquals(PHONE, users[0].getString("phone"));
        assertTrue(PermissionServiceHelper.getRolesByUser(users[0].getLong("user_id")).contains(SrmRoleIdEnum.SUPPLIERPOTENTIAL.getRoleId()));
        // Exactly one group detail row must exist for this master and group under the standard
        // numbered JBFLBZ.
        assertEquals(1, Seed.count("bd_suppliergroupdetail", new QFilter("supplier", "=", master(reg).getPkValue())
                .and("group", "=", group.getPkValue()).and("standard.number", "=", "JBFLBZ")));
    }

    @Test
    void compensatedServicesEndInTheSameRecords() {
        // With ec.service.switch set, the same calls must leave the same records as the plain
        // path: one group detail row, an enabled master and a closed temporary approval.
        Seed.setting("ec.service.switch", "true");
        long reg = registration("Acme");
        DynamicObject group = group(reg);

        assertEquals(Boolean.TRUE, SrmApproveUtil.updateSupplierStatus(reg).get("succed"));
        assertEquals(1, Seed.count("bd_suppliergroupdetail", new QFilter("supplier", "=", master(reg).getPkValue())
                .and("group", "=", group.getPkValue())));

        DynamicObject master = master(reg);
        master.set("enable", "0");
        Seed.store(master);
        // This is an open temporary approval (tempstatus B, bill status C) for the registration;
        // enabling the supplier must move it to C.
        long temp = (Long) Seed.save("srm_supapprovetemp", "supplier", reg, "tempstatus", "B", "billstatus", "C").getPkValue();
        SrmApproveUtil.updateSupplierEnableStatus(Collections.singletonList(reg));
        assertEquals("1", master(reg).getString("enable"));
        assertEquals("C", Seed.load("srm_supapprovetemp", temp).getString("tempstatus"));
    }

    @Test
    void updateSupplierStatusTakesTheErpNumberWhenTheErpIsUsed() {
        Seed.setting("eas.configured", "true");
        Seed.setting("XV1IC150UR4.isuseeas", "true");
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);

        // The ERP flag is true, with today's date and A; the master's number is then expected to
        // take the ERP card's number, mallstatus is expected to be B, and exactly one card must
        // carry that number.
        SrmApproveUtil.updateSupplierStatus(reg, true, Seed.day(0), "A");

        DynamicObject master = master(reg);
        assertEquals("EAS-REG-Acme", master.getString("number"));
        assertEquals("B", master.getString("mallstatus"));
        assertEquals(1, Seed.count("eas_supplier", new QFilter("number", "=", "EAS-REG-Acme")));
    }

    @Test
    void newErpSyncAssignsTheCardAndReauditsTheMaster() {
        // This setting and the parameter row set up the case where the existing ERP card is
        // expected to get units A while the master stays audited.
        Seed.setting("eas.scm.configured", "true");
        Seed.save("pur_updateparamconfig", "paramkey", "newsyneassupplier", "paramvalue", "Y");
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);
        Seed.save("eas_supplier", "number", master(reg).getString("number"), "name", "Acme", "enable", true);

        assertEquals(Boolean.TRUE, SrmApproveUtil.updateSupplierStatus(reg, false, null, "A").get("succed"));
        assertEquals("A", Seed.find("eas_supplier", null)[0].getString("units"));
        assertEquals("C", master(reg).getString("status"));

        // Beta was never converted, so it has neither a master nor a card; the same call must
        // return failure rather than succeed.
        Map<String, Object> missing = SrmApproveUtil.updateSupplierStatus(registration("Beta"), false, null, "A");
        assertEquals(Boolean.FALSE, missing.get("succed"));
    }

    @Test
    void unauditAndAuditKeepsADisabledMasterDisabled() {
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);
        DynamicObject master = master(reg);
        master.set("enable", "0");
        // Only the disable is stored. The artificialperson change is set in memory and passed in,
        // so the saved name shows the call saves the given object while keeping enable 0.
        Seed.store(master);
        master.set("artificialperson", "Han Meimei");

        assertEquals(Boolean.TRUE, SrmApproveUtil.unauditAndAuditBdSupplier(master).get("succed"));

        DynamicObject after = master(reg);
        assertEquals("C", after.getString("status"));
        assertEquals("0", after.getString("enable"));
        assertEquals("Han Meimei", after.getString("artificialperson"));
    }

    @Test
    void supplierUserGetsTheRolesOfItsStatus() {
        long reg = registration("Acme");
        DynamicObject latinContact = Seed.load("srm_supplier", reg);
        // This contact name mixes Chinese and Latin text, and the account's full name is expected
        // as zhangsan Smith, with the Latin part kept.
        latinContact.set("linkman", "张三 Smith");
        Seed.store(latinContact);
        SrmApproveUtil.BecomeSupplier(reg);
        // This srm_user row matches the registration by PHONE as its number and by the credit
        // code, and saveSupplierUser must link it to the master.
        Seed.save("srm_user", "number", PHONE, "creditno", "91310000X");

        assertEquals(Boolean.TRUE, SrmApproveUtil.saveSupplierUser(reg).get("succed"));

        DynamicObject user = Seed.find("bos_user", new QFilter("phone", "=", PHONE))[0];
        // The user must hold only the potential role, granted once in ORG; the registration's
        // creator is then set to this user.
        assertEquals(Collections.singleton(SrmRoleIdEnum.SUPPLIERPOTENTIAL.getRoleId()), PermissionServiceHelper.getRolesByUser(user.getLong("id")));
        assertEquals(1, Seed.count("perm_userrole", new QFilter("org", "=", ORG)));
        assertEquals(master(reg).getPkValue(), Seed.find("srm_user", null)[0].get("supplier_id"));
        assertEquals(user.getPkValue(), Seed.load("srm_supplier", reg).get("creator_id"));
        assertEquals("zhangsan Smith", Seed.find("pur_supuser", null)[0].getString("userfullname"));
    }

    @Test
    void rootOrgParameterGivesTheAdminRoleAtTheRoot() {
        // With srmassignroletorootorg set to Y, grants are expected at ROOT; the setting adds one
        // extra role given as a base data id in JSON.
        Seed.save("pur_updateparamconfig", "paramkey", "srmassignroletorootorg", "paramvalue", "Y");
        Seed.setting("XV1IC150UR4.suppotentialroles", "[{\"fbasedataid\":{\"id\":\"EXTRA-ROLE\"}}]");
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);
        SrmApproveUtil.createSupplierUser(reg);

        SrmApproveUtil.getSupPerssion(reg);

        DynamicObject[] roles = Seed.find("perm_userrole", new QFilter("org", "=", ROOT));
        // Two grants are expected at ROOT, in this order: the admin role with includesub, then the
        // extra role. isAssignRoleToRootOrg must report true, unlike the swap test that has no
        // such parameter.
        assertEquals(2, roles.length);
        assertEquals(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId(), roles[0].getString("role"));
        assertTrue(roles[0].getBoolean("includesub"));
        assertEquals("EXTRA-ROLE", roles[1].getString("role"));
        assertTrue(SrmApproveUtil.isAssignRoleToRootOrg());
    }

    @Test
    void existingAccountOfThePartnerIsMadeAdminAndEnabled() {
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);
        long partner = Seed.load("srm_supplier", reg).getLong("bizpartner_id");
        DynamicObject user = Seed.save("bos_user", "name", "张三", "phone", PHONE, "enable", "1");
        // This account already exists for the same partner and phone, disabled and not admin;
        // createSupplierUser must reuse it, leaving one account that is admin, enabled and in ORG.
        Seed.save("pur_supuser", "name", "张三", "bizpartner", partner, "user", user, "enable", "0", "isadmin", false);

        SrmApproveUtil.createSupplierUser(reg);

        DynamicObject[] users = Seed.find("pur_supuser", null);
        assertEquals(1, users.length);
        assertTrue(users[0].getBoolean("isadmin"));
        assertEquals("1", users[0].getString("enable"));
        assertEquals(ORG, users[0].getLong("org_id"));
    }

    @Test
    void permissionWithoutSystemUserFails() {
        // With no conversion and no system user there is no one to grant roles to, so the message
        // must contain the role-grant failure text.
        long reg = registration("Acme");

        Map<String, Object> result = SrmApproveUtil.getSupPerssion(reg);

        assertEquals(Boolean.FALSE, result.get("succed"));
        assertTrue(String.valueOf(result.get("message")).contains("用户角色授权失败"));
    }

    /** A registration converted to a master supplier, with its system user. */
    private static long convertedWithUser() {
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);
        SrmApproveUtil.createSupplierUser(reg);
        return reg;
    }

    private static long userId() {
        // Index 0 throws when no system user with PHONE exists, so callers first run
        // createSupplierUser or saveSupplierUser.
        return Seed.find("bos_user", new QFilter("phone", "=", PHONE))[0].getLong("id");
    }

    @Test
    void updateSupplierUserSwapsThePotentialRoleForTheAdminRole() {
        long reg = convertedWithUser();
        // getSupPerssion first grants the potential role; updateSupplierUser must then leave only
        // the admin role.
        SrmApproveUtil.getSupPerssion(reg);

        assertEquals(Boolean.TRUE, SrmApproveUtil.updateSupplierUser(reg).get("succed"));

        assertEquals(Collections.singleton(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId()), PermissionServiceHelper.getRolesByUser(userId()));
        assertTrue(SrmApproveUtil.isAdminRoleUser(userId()));
        assertFalse(SrmApproveUtil.isAssignRoleToRootOrg());
    }

    @Test
    void collaborationAccountGetsTheAdminRoleAndItsLicences() {
        long reg = convertedWithUser();
        // These are permission rows for the admin role on two entities; roleIsIncludeEntity must
        // return them in row order.
        DynamicObject perm = Seed.record("perm_roleperm", "roleid", SrmRoleIdEnum.SUPPLIERADMIN.getRoleId());
        Seed.row(perm, "roleperm", "entity", "pur_order", "permitem", "view");
        Seed.row(perm, "roleperm", "entity", "pur_receipt", "permitem", "view");
        Seed.store(perm);
        // This setting names EXTRA-ROLE, which the user is expected to hold beside the admin role
        // when true is passed below; two licence grants are expected for the user.
        Seed.setting("XV1IC150UR4.supradminroles", "perm_role:EXTRA-ROLE");

        SrmApproveUtil.updateSupplierUser(reg, true);

        assertEquals(Arrays.asList("pur_order", "pur_receipt"), SrmApproveUtil.roleIsIncludeEntity(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId()));
        assertTrue(PermissionServiceHelper.getRolesByUser(userId()).containsAll(Arrays.asList(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId(), "EXTRA-ROLE")));
        assertEquals(2, Seed.count("lic_usergrant", new QFilter("user", "=", userId()).and("bizapp", "=", "eae607fb000152ac")));
    }

    @Test
    void registrationAccountThatWasNotAdminGetsAdmin01() {
        long reg = convertedWithUser();

        // With false, an account that was never made admin is expected to end with SUPPLIERADMIN01
        // as its only role.
        SrmApproveUtil.updateSupplierUser(reg, false);

        assertEquals(Collections.singleton(SrmRoleIdEnum.SUPPLIERADMIN01.getRoleId()), PermissionServiceHelper.getRolesByUser(userId()));
    }

    @Test
    void cleanUpRemovesUserRolesPersonsAccountsAndMaster() {
        long reg = convertedWithUser();
        SrmApproveUtil.getSupPerssion(reg);
        long partner = Seed.load("srm_supplier", reg).getLong("bizpartner_id");
        long account = Seed.find("pur_supuser", null)[0].getLong("id");
        // This business person is linked to the account, so deleteSupBizPerson has a row to
        // remove.
        Seed.save("pbd_supbizperson", "scpuser", account, "enable", "1", "status", "C");
        long master = Seed.load("srm_supplier", reg).getLong("supplier_id");
        Seed.save("srm_user", "number", PHONE, "supplier", master, "bizpartner", partner);
        long user = userId();

        // The cleanup runs in this order and each step is checked straight after: roles, business
        // persons, accounts, the system user, then the master, whose removal also zeroes
        // supplier_id on the registration.
        SrmApproveUtil.deleteUserPerssion(reg);
        assertTrue(PermissionServiceHelper.getRolesByUser(user).isEmpty());
        SrmApproveUtil.deleteSupBizPerson(reg);
        assertEquals(0, Seed.count("pbd_supbizperson", null));
        SrmApproveUtil.deleteSupUser(reg);
        assertEquals(0, Seed.count("pur_supuser", null));
        SrmApproveUtil.disableUser(reg);
        assertEquals(0, Seed.count("bos_user", new QFilter("id", "=", user)));
        assertEquals(Boolean.TRUE, SrmApproveUtil.deleteBdSupplier(reg).get("succed"));
        assertNull(Seed.load("bd_supplier", master));
        assertEquals(0L, Seed.load("srm_supplier", reg).getLong("supplier_id"));
    }

    @Test
    void draftMasterIsDeletedAndTheUsersLoseTheirLink() {
        // A draft master (status A) is linked from an srm_supplierreg record instead of
        // srm_supplier; deleteBdSupplier takes that record's id and must delete the master and
        // zero the srm_user link.
        DynamicObject master = Seed.save("bd_supplier", "number", "S-1", "name", "Acme", "createorg", ORG, "status", "A");
        long supplierReg = (Long) Seed.save("srm_supplierreg", "phone", PHONE, "org", ORG, "supplier", master).getPkValue();
        Seed.save("srm_user", "number", PHONE, "supplier", master, "bizpartner", master.get("bizpartner_id"));

        SrmApproveUtil.deleteBdSupplier(supplierReg);

        assertNull(Seed.load("bd_supplier", master.getPkValue()));
        assertEquals(0L, Seed.find("srm_user", null)[0].getLong("supplier_id"));
    }

    @Test
    void billsWithoutPartnerGetTheMastersPartner() {
        DynamicObject master = Seed.save("bd_supplier", "number", "S-1", "name", "Acme", "createorg", ORG);
        // This library supplier has no master link. Only the bill without a partner should get the
        // partner of master Acme, while the bill already holding 77 keeps it.
        long supplierReg = (Long) Seed.save("srm_supplier", "phone", PHONE, "org", ORG).getPkValue();
        long open = (Long) Seed.save("srm_aptitudeexam", "supplier", supplierReg).getPkValue();
        long linked = (Long) Seed.save("srm_sceneexam", "supplier", supplierReg, "bizpartner", 77L).getPkValue();

        assertEquals(Boolean.TRUE, SrmApproveUtil.updateBillBizpartner(supplierReg, "Acme").get("succed"));

        assertEquals(master.getLong("bizpartner_id"), Seed.load("srm_aptitudeexam", open).getLong("bizpartner_id"));
        assertEquals(77L, Seed.load("srm_sceneexam", linked).getLong("bizpartner_id"));
    }

    @Test
    void disablingASupplierDisablesItsMasterUsersAndAccounts() {
        long reg = convertedWithUser();
        Seed.save("srm_user", "number", PHONE, "creditno", "91310000X", "enable", "1");

        // The id is passed as a String, and the disable must carry through to the library
        // supplier, its master, the matching srm_user row and the account.
        SrmApproveUtil.disenableSupplier(String.valueOf(reg));

        assertEquals("0", Seed.load("srm_supplier", reg).getString("enable"));
        assertEquals("0", master(reg).getString("enable"));
        assertEquals("0", Seed.find("srm_user", null)[0].getString("enable"));
        assertEquals("0", Seed.find("pur_supuser", null)[0].getString("enable"));
    }

    @Test
    void validCategoryChangeKeepsTheSupplierEnabled() {
        long reg = registration("Acme");
        // A category change with auditstatus 2 exists for this supplier, and disenableSupplier is
        // expected to leave the supplier enabled.
        Seed.save("srm_categorychg", "supplier", reg, "auditstatus", "2");

        SrmApproveUtil.disenableSupplier(String.valueOf(reg));

        assertEquals("1", Seed.load("srm_supplier", reg).getString("enable"));
    }

    @Test
    void deprecatedStatusUpdatesEnableDisabledSuppliersOfTheBills() {
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);
        DynamicObject master = master(reg);
        master.set("enable", "0");
        Seed.store(master);
        DynamicObject library = Seed.load("srm_supplier", reg);
        library.set("enable", "0");
        Seed.store(library);
        // The bill carries only the supplier, and both older methods must re-enable the disabled
        // master and library supplier.
        DynamicObject[] bills = {Seed.record("srm_supapprove", "supplier", reg)};

        SrmApproveUtil.updateSysSupStatus(bills);
        SrmApproveUtil.updateSrmSupStatus(bills);

        assertEquals("1", master(reg).getString("enable"));
        assertEquals("1", Seed.load("srm_supplier", reg).getString("enable"));
    }

    @Test
    void enableAndDisableFollowTheLibrarySupplierToItsMaster() {
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);
        // This temporary approval is open with remaindate 5; after a disable and enable round trip
        // it must be closed (C) with remaindate 0.
        long temp = (Long) Seed.save("srm_supapprovetemp", "supplier", reg, "tempstatus", "B", "billstatus", "C", "remaindate", 5).getPkValue();

        SrmApproveUtil.updateSupplierDisableStatus(Collections.singletonList(reg));
        assertEquals("0", Seed.load("srm_supplier", reg).getString("enable"));
        assertEquals("0", master(reg).getString("enable"));

        SrmApproveUtil.updateSupplierEnableStatus(Collections.singletonList(reg));
        assertEquals("1", Seed.load("srm_supplier", reg).getString("enable"));
        assertEquals("1", master(reg).getString("enable"));
        assertEquals("C", Seed.load("srm_supapprovetemp", temp).getString("tempstatus"));
        assertEquals(0, Seed.load("srm_supapprovetemp", temp).getInt("remaindate"));
    }

    @Test
    void masterSavedWithoutEnableIsEnabled() {
        DynamicObject master = Seed.save("bd_supplier", "number", "S-1", "name", "Acme", "createorg", ORG);
        // This library supplier links straight to a master saved without enable, with no
        // registration, and enabling must set the master to 1.
        long library = (Long) Seed.save("srm_supplier", "number", "L-1", "supplier", master).getPkValue();

        SrmApproveUtil.updateSupplierEnableStatus(Collections.singletonList(library));

        assertEquals("1", Seed.load("bd_supplier", master.getPkValue()).getString("enable"));
    }

    @Test
    void quitMarksLibraryAndMasterAsQuit() {
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);

        // The list-only overload is expected to mark both the library supplier and its master as
        // QUIT.
        SrmApproveUtil.updateSupplierStatus(Collections.singletonList(reg));

        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_QUIT, Seed.load("srm_supplier", reg).getLong("supplier_status_id"));
        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_QUIT, master(reg).getLong("supplier_status_id"));
    }

    @Test
    void enablingAMissingMasterThrows() {
        // No record has id 424242; with true, the call must throw KDBizException instead of
        // returning a result map.
        assertThrows(KDBizException.class, () -> SrmApproveUtil.updateSupplierStatus(Collections.singletonList(424242L), true));
    }

    @Test
    void expiredTemporarySuppliersReturnToPotentialAndTheOthersCountTheirDays() {
        long expiring = registration("Acme");
        long active = registration("Beta");
        // One approval expires today and one in three days. The task must close the due one and
        // return its supplier to POTENTIAL, and leave the other open with remaindate 3 and
        // supplier status 0.
        long due = (Long) Seed.save("srm_supapprovetemp", "supplier", expiring, "tempstatus", "B", "billstatus", "C", "expirydate", Seed.day(0)).getPkValue();
        long later = (Long) Seed.save("srm_supapprovetemp", "supplier", active, "tempstatus", "B", "billstatus", "C", "expirydate", Seed.day(3)).getPkValue();

        // The task is run directly with the current request context and an empty parameter map.
        new SrmSupApproveTempExpiry().execute(RequestContext.get(), new HashMap<>());

        assertEquals("C", Seed.load("srm_supapprovetemp", due).getString("tempstatus"));
        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL, Seed.load("srm_supplier", expiring).getLong("supplier_status_id"));
        assertEquals("B", Seed.load("srm_supapprovetemp", later).getString("tempstatus"));
        assertEquals(3, Seed.load("srm_supapprovetemp", later).getInt("remaindate"));
        assertEquals(0L, Seed.load("srm_supplier", active).getLong("supplier_status_id"));
    }

    @Test
    void temporarySupplierAuditRestoresTheMasterStatus() {
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);
        long master = master(reg).getLong("id");
        Map<Long, Long> statuses = new HashMap<>();
        // The map goes from master id to the status to restore, and after the audit the master
        // must be in status C with NORMAL.
        statuses.put(master, SupplierLifeCycleConstant.SUPSTATUS_NORMAL);

        SrmApproveUtil.tempSupplierExecBdSupplierAudit(statuses);

        assertEquals("C", master(reg).getString("status"));
        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_NORMAL, master(reg).getLong("supplier_status_id"));
    }

    @Test
    void smallUpdatesOfUserMasterAndErp() {
        long reg = registration("Acme");
        SrmApproveUtil.BecomeSupplier(reg);
        Seed.save("srm_user", "number", PHONE);
        long aptitude = (Long) Seed.save("srm_aptitudeexam", "issuppcolla", true).getPkValue();
        Seed.save("eas_supplier", "number", "E-1", "enable", false);
        // updateEASSupStatus takes card numbers, a quit flag and an operation; card E-1 is seeded
        // disabled, so the assertion shows operate enable took effect.
        Map<String, Object> enable = new HashMap<>();
        enable.put("numbers", Collections.singleton("E-1"));
        enable.put("quit", "0");
        enable.put("operate", "enable");

        SrmApproveUtil.updateUserCreditno(PHONE, "CODE-1");
        SrmApproveUtil.updateBdSupplierIssuppcolla(aptitude, master(reg).getLong("id"));
        SrmApproveUtil.updateEASSupStatus(enable);

        assertEquals("CODE-1", Seed.find("srm_user", null)[0].getString("creditno"));
        assertTrue(master(reg).getBoolean("issuppcolla"));
        assertTrue(Seed.find("eas_supplier", null)[0].getBoolean("enable"));
    }

    @Test
    void defaultValuesTakeTheOrgsControlStrategy() {
        long reg = registration("Acme");
        // This control strategy row is for bd_supplier in ORG with value 2. The overload that
        // takes the registration id is expected to copy it and make the master its own invoice
        // supplier.
        Seed.save("bos_ctrlstrategy", "entity", "bd_supplier", "org", ORG, "ctrlstrategy", "2");
        DynamicObject supplier = Seed.save("bd_supplier", "number", "S-1", "name", "Acme", "org", ORG);

        SrmApproveUtil.setDefaultBdSupplierValue(supplier, reg);
        assertEquals("2", supplier.getString("ctrlstrategy"));
        assertEquals(supplier.getPkValue(), supplier.get("invoicesupplierid_id"));

        DynamicObject untouched = Seed.save("bd_supplier", "number", "S-2", "name", "Beta");
        // This master has no org and no registration id is given, so the one-argument overload is
        // expected to leave ctrlstrategy empty.
        SrmApproveUtil.setDefaultBdSupplierValue(untouched);
        assertEquals("", untouched.getString("ctrlstrategy"));
    }
}
