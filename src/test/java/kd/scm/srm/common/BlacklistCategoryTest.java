/*
 * Tests the blacklist and category-library utilities against records seeded with the Seed helper.
 * Before every test, seedSupplier empties the store and builds a group org ROOT with child ORG, a
 * master supplier, and a library supplier that shares the master's credit code and bizpartner. It
 * also seeds three material groups, one material and one supplier group. Each test then calls one
 * utility method and reloads the touched rows to check what was written, so assertions read stored
 * values rather than the objects the test still holds.
 */
package kd.scm.srm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.scm.common.constant.SupplierLifeCycleConstant;

class BlacklistCategoryTest {

    /**
     * Group org id: the master's createorg and the parent of ORG. The category-library test at the
     * end expects a newly created category row to carry this id as its createorg.
     */
    private static final long ROOT = 100000L;
    private static final long ORG = 200L;
    /**
     * Reassigned by seedSupplier before every test, so each test gets fresh ids and cannot see
     * rows changed by another test.
     */
    private DynamicObject master;
    private DynamicObject library;

    @BeforeEach
    void seedSupplier() {
        // Reset must come first: it clears stored rows and any System property set through
        // Seed.setting, such as the one the quit test sets.
        Seed.reset();
        Seed.save("bos_org", "id", ROOT, "number", "R", "name", "Group");
        Seed.save("bos_org", "id", ORG, "number", "A", "name", "Company A", "parent", ROOT);
        master = Seed.save("bd_supplier", "number", "S-1", "name", "Acme", "societycreditcode", "91310000X", "createorg", ROOT,
                "status", "C", "enable", "1");
        // Its credit code equals the master's and the number used on the blacklist bills below,
        // and the listing tests expect such a bill to resolve to this record. Group 31 matches the
        // supplier group seeded below, which the approval test expects to be copied onto new
        // category rows.
        library = Seed.save("srm_supplier", "number", "L-1", "name", "Acme", "societycreditcode", "91310000X", "supplier", master,
                "bizpartner", master.get("bizpartner_id"), "group", 31L, "enable", "1");
        // Seeds material groups 11, 12 and 13; the category tests use these ids as category
        // values.
        for (long category = 11L; category <= 13L; category++) {
            Seed.save("bd_materialgroup", "id", category, "number", "C" + category, "name", "Category " + category);
        }
        Seed.save("bd_material", "id", 21L, "number", "M21", "name", "Bolt");
        Seed.save("bd_suppliergroup", "id", 31L, "number", "G31", "name", "Metals");
    }

    /**
     * Loads by entity name and primary key, so the result holds what the utility stored, not the
     * test's in-memory copy.
     */
    private DynamicObject reload(DynamicObject record) {
        return Seed.load(record.getDataEntityType().getName(), record.getPkValue());
    }

    @Test
    void blacklistAuditShutsTheSupplierOutEverywhere() {
        // Assigns the master to ORG; the audit is expected to remove this assignment.
        Seed.save("bd_assign", "entity", "bd_supplier", "dataid", master.getPkValue(), "org", ORG);
        DynamicObject house = Seed.save("srm_supplier_qualifyhouse", "name", "Acme", "srmsupplier", library, "supplier", master);
        DynamicObject temp = Seed.save("srm_supapprovetemp", "supplier", library, "tempstatus", "B", "remaindate", 9);
        DynamicObject category = Seed.save("srm_supcategory", "supplier", library, "auditstatus", "2");
        DynamicObject account = Seed.save("pur_supuser", "name", "张三", "bizpartner", master.get("bizpartner_id"), "enable", "1");
        DynamicObject bill = Seed.record("srm_blackenterprise", "number", "91310000X", "name", "Acme");
        DynamicObject other = Seed.save("bd_supplier", "number", "S-2", "name", "Beta", "createorg", ROOT, "status", "C", "enable", "1");
        // A second supplier assigned to ORG. The test expects zero assignments afterwards, so the
        // bill carrying only this supplier's name must also remove its assignment.
        Seed.save("bd_assign", "entity", "bd_supplier", "dataid", other.getPkValue(), "org", ORG);

        // Both bills go through one call; the first matches the seeded supplier by credit code.
        BlackEnterpriseUtil.auditUpdateSup(new DynamicObject[] {bill, Seed.record("srm_blackenterprise", "number", "X", "name", "Beta")});

        // A null filter counts every row of the entity.
        assertEquals(0, Seed.count("bd_assign", null));
        assertEquals("0", reload(master).getString("enable"));
        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_INVALID, reload(master).getLong("supplier_status_id"));
        assertEquals("0", reload(library).getString("enable"));
        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_INVALID, reload(library).getLong("supplier_status_id"));
        assertEquals(SupplierLifeCycleConstant.SUPSTATUS_INVALID, reload(house).getLong("supplier_status_id"));
        // The pending approval record is expected to move from status B to C, with its remaining
        // days reset to zero.
        assertEquals("C", reload(temp).getString("tempstatus"));
        assertEquals(0, reload(temp).getInt("remaindate"));
        assertEquals("4", reload(category).getString("auditstatus"));
        assertEquals("0", reload(account).getString("enable"));
    }

    @Test
    void enterpriseThatIsNoSupplierCancelsNoAssignment() {
        Seed.save("bd_assign", "entity", "bd_supplier", "dataid", master.getPkValue(), "org", ORG);

        // The bill's number and name match no supplier, so the single assignment must survive.
        BlackEnterpriseUtil.cancelAssign(new DynamicObject[] {Seed.record("srm_blackenterprise", "number", "9999", "name", "Nobody")});

        assertEquals(1, Seed.count("bd_assign", null));
    }

    @Test
    void alertRemovalReenablesTheLibrarySupplierAndItsMaster() {
        // Both records are disabled and stored first. The bill names only the library supplier,
        // yet the master is also expected to come back enabled.
        master.set("enable", "0");
        library.set("enable", "0");
        Seed.store(master);
        Seed.store(library);

        BlackEnterpriseUtil.alertUpdateSup(new DynamicObject[] {Seed.record("srm_blackenterprise", "supplier", library)});

        assertEquals("1", reload(master).getString("enable"));
        assertEquals("1", reload(library).getString("enable"));
    }

    @Test
    void creditCodeReenablesTheLibrarySupplierAndBlacklistsTheErpCard() {
        library.set("enable", "0");
        Seed.store(library);
        // The ERP supplier card uses the credit code as its number. The bill's name differs on
        // purpose, so only the number can link the bill to both records.
        Seed.save("eas_supplier", "number", "91310000X", "enable", true);
        DynamicObject[] bills = {Seed.record("srm_blackenterprise", "number", "91310000X", "name", "Other name")};

        // Both calls take the same bills array.
        BlackEnterpriseUtil.enableSrmSupStatus(bills);
        BlackEnterpriseUtil.updateEASSupStatus(bills);

        assertEquals("1", reload(library).getString("enable"));
        assertTrue(Seed.find("eas_supplier", null)[0].getBoolean("blacklist"));
    }

    @Test
    void blacklistApplicationListsItsFlaggedRowsAndDeletesThem() {
        // The remark is expected to be copied onto the resulting enterprise record.
        DynamicObject apply = Seed.record("srm_blackapply", "number", "BA-1", "name", "Apply-1", "org", ORG, "remark", "fraud");
        Seed.row(apply, "entryentity_e", "isblacklist_e", true, "enumber", "91310000X", "ename", "Acme", "blacklistdeadline_e", Seed.day(30));
        // Unflagged row: the test expects exactly one enterprise, so this row must be skipped.
        Seed.row(apply, "entryentity_e", "isblacklist_e", false, "enumber", "X", "ename", "Other");
        // Person row; its phone is expected to reach the srm_blackperson record.
        Seed.row(apply, "entryentity_p", "isblacklist_p", true, "pnumber", "P-1", "pname", "Wang", "pphone", "13900000000");
        // Storing assigns the primary key that the utilities take as the bill id.
        long billId = (Long) Seed.store(apply).getPkValue();

        // The result key is spelled "succed", exactly as the test reads it back.
        Map<String, Object> result = SrmBlackListUtil.addToBlackList("srm_blackapply", billId);

        assertEquals(Boolean.TRUE, result.get("succed"));
        DynamicObject[] enterprises = Seed.find("srm_blackenterprise", new QFilter("sourceid", "=", billId));
        assertEquals(1, enterprises.length);
        assertEquals(library.getPkValue(), enterprises[0].get("supplier_id"));
        // The source name is a label prefix plus the bill name. An srm_blackapply bill gets the
        // person-blacklist label, while the next test expects the enterprise label for an
        // srm_blackenterprise bill.
        assertEquals("人员黑名单_Apply-1", enterprises[0].getString("sourcename"));
        assertEquals("B", enterprises[0].getString("status"));
        assertEquals("fraud", enterprises[0].getString("remark"));
        assertEquals("13900000000", Seed.find("srm_blackperson", null)[0].getString("phone"));

        SrmBlackListUtil.deleteFromBlackList("srm_blackapply", billId);
        // Summing both counts lets one assertion show that deletion removed the enterprise rows
        // and the person rows.
        assertEquals(0, Seed.count("srm_blackenterprise", null) + Seed.count("srm_blackperson", null));
    }

    @Test
    void enterpriseBillIsLabelledAsEnterpriseBlacklist() {
        DynamicObject bill = Seed.record("srm_blackenterprise", "number", "BE-1", "name", "Bill-1", "org", ORG);
        Seed.row(bill, "entryentity_e", "isblacklist_e", true, "enumber", "91310000X", "ename", "Acme");
        long billId = (Long) Seed.store(bill).getPkValue();

        assertEquals(Boolean.TRUE, SrmBlackListUtil.addToBlackList("srm_blackenterprise", billId).get("succed"));

        DynamicObject listed = Seed.find("srm_blackenterprise", new QFilter("sourceid", "=", billId))[0];
        assertEquals("企业黑名单_Bill-1", listed.getString("sourcename"));
        assertEquals(library.getPkValue(), listed.get("supplier_id"));
    }

    /** A category row of a bill. */
    private static void categoryRow(DynamicObject bill, Object category, Object material, String type, Object effect, Object expiry) {
        // Every row is created with status "1" and flagged for the source list. Effect and expiry
        // may be null to model an undated approval.
        Seed.row(bill, "entryentity", "category", category, "material", material, "categorytype", type, "categorystatus", "1",
                "effectdate", effect, "expirydate", expiry, "issourcelist", true);
    }

    @Test
    void approvalAddsNewCategoriesAndUpdatesUndatedOnes() {
        // An undated row for category 11. The bill's row for 11 is also undated, and the test
        // expects this row to be updated in place: the count stays 1 and the status becomes "1".
        DynamicObject undated = Seed.save("srm_supcategory", "supplier", library, "org", ORG, "category", 11L, "auditstatus", "3");
        // Its period ended 30 days ago, so it does not overlap the bill's period of today to 365
        // days ahead. A second row for category 12 is expected, and this one keeps status "1".
        DynamicObject earlier = Seed.save("srm_supcategory", "supplier", library, "org", ORG, "category", 12L, "auditstatus", "1",
                "effectdate", Seed.day(-60), "expirydate", Seed.day(-30));
        DynamicObject bill = Seed.record("srm_supapprove", "supplier", library, "org", ORG, "orgstatus", "1");
        categoryRow(bill, 11L, null, "B", null, null);
        categoryRow(bill, 12L, null, "B", Seed.day(0), Seed.day(365));
        // The only row with a material, typed A. The new record is expected to take the supplier's
        // group 31, origin "1" and the source-list flag.
        categoryRow(bill, 13L, 21L, "A", Seed.day(0), Seed.day(365));
        long billId = (Long) Seed.store(bill).getPkValue();

        assertEquals(Boolean.TRUE, SrmCategoryLibUtil.addToCategoryLib("srm_supapprove", billId).get("succed"));

        assertEquals("1", reload(undated).getString("auditstatus"));
        assertEquals(1, Seed.count("srm_supcategory", new QFilter("category", "=", 11L)));
        assertEquals("1", reload(earlier).getString("auditstatus"));
        assertEquals(2, Seed.count("srm_supcategory", new QFilter("category", "=", 12L)));
        DynamicObject added = Seed.find("srm_supcategory", new QFilter("material", "=", 21L))[0];
        assertEquals("A", added.getString("categorytype"));
        assertEquals(31L, added.getLong("group_id"));
        assertEquals("1", added.getString("origin"));
        assertTrue(added.getBoolean("issourcelist"));
        assertEquals(added.getPkValue(), SrmCategoryLibUtil.getSupplierCategory((Long) library.getPkValue(), ORG, 13L, 21L, "A").get("id"));
        assertEquals(added.getPkValue(), SrmCategoryLibUtil.querySupplierCategoryOrMaterial((Long) library.getPkValue(), ORG, 21L, "A").get("id"));
        // Querying category 12 is expected to return the older row, not the one the approval
        // added.
        assertEquals(earlier.getPkValue(), SrmCategoryLibUtil.querySupplierCategory((Long) library.getPkValue(), ORG, 12L).get("id"));
    }

    @Test
    void overlappingApprovalValidatesTheExistingCategory() {
        // Its period (10 days back to 10 days ahead) overlaps the approval's period starting
        // today. The approval is expected to change this row's status to "2" rather than add a new
        // row.
        DynamicObject current = Seed.save("srm_supcategory", "supplier", library, "org", ORG, "category", 12L, "auditstatus", "1",
                "effectdate", Seed.day(-10), "expirydate", Seed.day(10));
        DynamicObject bill = Seed.record("srm_supapprove", "supplier", library, "org", ORG);
        categoryRow(bill, 12L, null, "B", Seed.day(0), Seed.day(365));

        SrmCategoryLibUtil.addToCategoryLib("srm_supapprove", (Long) Seed.store(bill).getPkValue());

        assertEquals("2", reload(current).getString("auditstatus"));
    }

    @Test
    void categoryLibIsUpdatedOrCreatedWithTheSuppliersGroup() {
        DynamicObject existing = Seed.save("srm_supcategory", "supplier", library, "org", ORG, "category", 11L, "auditstatus", "1");

        // Category 11 already exists and is updated to "3". Category 12 has no row, so the second
        // call is expected to create one with status "2", the master's bizpartner and ROOT as
        // createorg.
        SrmCategoryLibUtil.updateCategoryLib((Long) library.getPkValue(), ORG, 11L, "3");
        SrmCategoryLibUtil.updateCategoryLib((Long) library.getPkValue(), ORG, 12L, "2");

        assertEquals("3", reload(existing).getString("auditstatus"));
        DynamicObject created = Seed.find("srm_supcategory", new QFilter("category", "=", 12L))[0];
        assertEquals("2", created.getString("auditstatus"));
        assertEquals(master.getLong("bizpartner_id"), created.getLong("bizpartner_id"));
        assertEquals(100000L, created.getLong("createorg_id"));
    }

    @Test
    void quitTakesTheOrgsOfTheApprovalNodesOrOfTheFlaggedRows() {
        DynamicObject inOrg = Seed.save("srm_supcategory", "supplier", library, "org", ORG, "category", 11L, "auditstatus", "2");
        DynamicObject elsewhere = Seed.save("srm_supcategory", "supplier", library, "org", ROOT, "category", 11L, "auditstatus", "2");
        // Scope "2" with ORG as the approval node; the entry row below flags ROOT as the org to
        // quit.
        DynamicObject quit = Seed.record("srm_supquit", "supplier", library, "scope", "2", "checknodeids_tag", String.valueOf(ORG));
        Seed.row(quit, "entryentity", "isquit", true, "quitorg", ROOT);
        long quitId = (Long) Seed.store(quit).getPkValue();

        // Without the setting, only ORG's row is expected to change; the row under ROOT keeps "2".
        SrmCategoryLibUtil.exitFromCategoryLib("srm_supquit", quitId);
        assertEquals("4", reload(inOrg).getString("auditstatus"));
        assertEquals("2", reload(elsewhere).getString("auditstatus"));

        // With this setting at "C", the repeated call is expected to take the org from the flagged
        // row, so ROOT's row changes too. Seed.reset clears the property before the next test.
        Seed.setting("XV1IC150UR4.supmanagerparam", "C");
        SrmCategoryLibUtil.exitFromCategoryLib("srm_supquit", quitId);
        assertEquals("4", reload(elsewhere).getString("auditstatus"));
    }

    @Test
    void materialsFollowTheStatusOfTheirCategory() {
        // A material row (type A) under category 11, next to a type-B row in the same category.
        // Only the type-A row is expected to follow the new category status.
        DynamicObject material = Seed.save("srm_supcategory", "supplier", library, "org", ORG, "category", 11L, "material", 21L,
                "categorytype", "A", "auditstatus", "2");
        DynamicObject other = Seed.save("srm_supcategory", "supplier", library, "org", ORG, "category", 11L, "categorytype", "B", "auditstatus", "2");

        SrmCategoryLibUtil.materialUpStatusByCateStaus(Collections.singletonList(11L), "3", ORG, (Long) library.getPkValue());

        assertEquals("3", reload(material).getString("auditstatus"));
        assertEquals("2", reload(other).getString("auditstatus"));
    }

    @Test
    void categoryTypeAndStatusDecideWhichCellsAreEditable() {
        DynamicObject change = Seed.record("srm_categorychg");
        // Row 0 is type A with status "1". Row 1 is type B and changes from "3" to "2". No row 2
        // exists, so the test expects no enable state for it and isEnabled returns null.
        Seed.row(change, "entryentity", "categorytype", "A", "categorystatus", "1");
        Seed.row(change, "entryentity", "categorytype", "B", "categorystatus_old", "3", "categorystatus", "2");
        // The braces create an anonymous subclass so the model can be built directly around the
        // record.
        FormView view = new FormView(new AbstractFormDataModel(change) {});

        SrmCategoryLibUtil.setEnableByType(view);

        assertFalse(view.isEnabled(0, "category"));
        assertTrue(view.isEnabled(0, "material"));
        assertTrue(view.isEnabled(0, "effectdate"));
        assertFalse(view.isEnabled(1, "categorytype"));
        assertFalse(view.isEnabled(1, "expirydate"));
        assertNull(view.isEnabled(2, "category"));
    }
}
