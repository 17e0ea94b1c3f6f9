/*
 * Tests how library suppliers become qualification archives per control unit:
 * SupplierQualifiedHouseHelper maps each requested org to its control unit, assigns or
 * individualizes the master supplier according to its control strategy, copies fields through a
 * bill field mapping and saves the house, reporting failures per supplier and org. The hook seeds
 * a three-level org tree under view 16 and the library-to-house mapping, and the helpers build
 * suppliers and read houses back. Later tests drive the same path from approval and questionnaire
 * audit events, a sync task, an extension that edits the steps, and the default SDK services.
 */
package kd.scm.srm.common.qualified;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.srm.common.Seed;
import kd.scm.srm.common.qualified.action.IndividualizeSupplierAction;
import kd.scm.srm.common.sdk.SrmAssignUserRoleService;
import kd.scm.srm.common.sdk.SrmAutoEvaTplGetEvaObjectDefService;
import kd.scm.srm.common.sdk.SrmQualificationReportService;
import kd.scm.srm.common.task.SrmSynSupplierAndQualifyTask;
import kd.scm.srm.common.util.SrmApproveToQualifyEventService;
import kd.scm.srm.common.util.SrmQuestionToQualifyEventService;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;
import kd.sdk.scm.srm.extpoint.qualified.ISupplierQualifiedService;
import kd.sdk.scm.srm.extpoint.qualified.SyncIndividualizeAction;

class QualifiedArchiveTest {

    /**
     * ROOT is the top control unit, CU a control unit under it, and DEPT a non-control org under
     * CU, so work for DEPT is expected to land in CU.
     */
    private static final long ROOT = 100000L;
    private static final long CU = 200L;
    private static final long DEPT = 201L;

    @BeforeEach
    void seedOrgsAndMapping() {
        Seed.reset();
        Seed.save("bos_org", "id", ROOT, "number", "R", "name", "Group");
        Seed.save("bos_org", "id", CU, "number", "A", "name", "Company A", "parent", ROOT);
        Seed.save("bos_org", "id", DEPT, "number", "B", "name", "Purchasing", "parent", CU);
        // Structure rows under view 16 give each org its control-unit flag, level and long number
        // path, which the tests rely on to climb from DEPT to CU.
        Seed.save("bos_org_structure", "org", ROOT, "view", 16L, "isctrlunit", true, "level", 1, "longnumber", "R");
        Seed.save("bos_org_structure", "org", CU, "view", 16L, "isctrlunit", true, "level", 2, "longnumber", "R!A");
        Seed.save("bos_org_structure", "org", DEPT, "view", 16L, "isctrlunit", false, "level", 3, "longnumber", "R!A!B");
        // The library-to-house mapping used by generation; questionnaires get their own mapping in
        // question.
        mapping("srm_srmsupplier_qualifyhouse", "srm_supplier", "srm_supplier_qualifyhouse");
    }

    /**
     * Saves a bill field mapping with one column rule copying artificialperson from source to
     * target; selectvalue 0 is the value the passing tests use, and 1 makes the mapping refuse.
     */
    private static void mapping(String number, String source, String target) {
        DynamicObject mapping = Seed.record("sbs_billfieldmapping", "number", number, "sourcebill", source, "targetobj", target);
        Seed.row(mapping, "colsmap", "selectvalue", "0", "sourcebillcol", "artificialperson", "targetobjcol", "artificialperson");
        Seed.store(mapping);
    }

    /** A library supplier and its master supplier (created in the root org); returns the library supplier id. */
    private static long librarySupplier(String name, String strategy) {
        // The master is created in ROOT with the given control strategy and status C; the library
        // supplier links it and its business partner and carries Li Lei as legal person.
        DynamicObject master = Seed.save("bd_supplier", "number", "S-" + name, "name", name, "createorg", ROOT,
                "ctrlstrategy", strategy, "status", "C");
        return (Long) Seed.save("srm_supplier", "number", "L-" + name, "name", name, "supplier", master,
                "bizpartner", master.get("bizpartner_id"), "artificialperson", "Li Lei").getPkValue();
    }

    /**
     * Returns the first house of the library supplier created in the given org, or null when there
     * is none.
     */
    private static DynamicObject house(long srmSupplierId, long org) {
        DynamicObject[] houses = Seed.find("srm_supplier_qualifyhouse",
                new QFilter("srmsupplier", "=", srmSupplierId).and("createorg", "=", org));
        return houses.length == 0 ? null : houses[0];
    }

    /**
     * A request map from one library supplier to the given orgs.
     */
    private static Map<Long, Set<Long>> orgs(long srmSupplierId, Long... orgIds) {
        Map<Long, Set<Long>> map = new HashMap<>();
        map.put(srmSupplierId, new HashSet<>(Arrays.asList(orgIds)));
        return map;
    }

    @Test
    void generatesTheHouseOfTheControlUnitOfTheOrg() {
        long supplier = librarySupplier("Acme", "5");

        // DEPT is not a control unit, so the house is created in CU: name from the library
        // supplier, artificialperson through the mapping, latent status, the master's control
        // strategy, and enable set to 1.
        SyncIndividualizeResult result = SupplierQualifiedHouseHelper.generateQualifiedAndModify(supplier, Collections.singleton(DEPT), true);

        assertTrue(result.isSuccess());
        DynamicObject house = house(supplier, CU);
        assertEquals("Acme", house.getString("name"));
        assertEquals("Li Lei", house.getString("artificialperson"));
        assertEquals(BillAssistConstant.SUPPLIER_STATUS_LATENT, house.getLong("supplier_status_id"));
        assertEquals("5", house.getString("ctrlstrategy"));
        assertEquals("1", house.getString("enable"));
    }

    @Test
    void orgsOfOneControlUnitShareItsHouseWhateverLiesBetween() {
        // Org 202 sits under DEPT at level 4, so both DEPT and 202 climb to CU.
        Seed.save("bos_org", "id", 202L, "number", "C", "name", "Team", "parent", DEPT);
        Seed.save("bos_org_structure", "org", 202L, "view", 16L, "isctrlunit", false, "level", 4, "longnumber", "R!A!B!C");
        long supplier = librarySupplier("Acme", "5");

        SupplierQualifiedHouseHelper.generateQualifiedAndModify(supplier, new HashSet<>(Arrays.asList(DEPT, 202L)), true);

        // Both orgs lead to one shared house in CU.
        assertEquals(1, Seed.count("srm_supplier_qualifyhouse", null));
        assertNotNull(house(supplier, CU));
    }

    @Test
    void assignmentOutcomesAreRecordedUnderTheUseOrgs() {
        long supplier = librarySupplier("Acme", "2");
        long master = Seed.load("srm_supplier", supplier).getLong("supplier_id");
        SyncIndividualizeSupplierContext context = new SyncIndividualizeSupplierContext();
        // Only DEPT is mapped to a control unit in the context; org 999 has no entry.
        context.getBizOrgToCUMap().put(DEPT, CU);
        context.getBdSupplierMap().put(master, Seed.load("bd_supplier", master));
        SyncIndividualizeResult result = new SyncIndividualizeResult();

        // DEPT comes back under the library supplier, one copy of the master is made in CU, and
        // 999 lands in the result's failures.
        Map<Long, Set<Long>> individualized = new IndividualizeSupplierAction().bdSupplierModifyHandler(master, context, supplier, result,
                new HashSet<>(Arrays.asList(DEPT, 999L)));

        assertEquals(Collections.singleton(DEPT), individualized.get(supplier));
        assertEquals(1, Seed.count("bd_supplier", new QFilter("masterid", "=", master).and("createorg", "=", CU)));
        assertEquals(Collections.singleton(999L), result.getFailData().get(supplier).keySet());
    }

    @Test
    void strategyTwoIndividualizesTheMasterIntoTheOrg() {
        // With individuation on, strategy 2 copies the master into CU, points the house at the
        // copy with status C, and records one assignment of the master to CU.
        Seed.setting("XV1IC150UR4.individuation", "true");
        long supplier = librarySupplier("Acme", "2");
        long master = Seed.load("srm_supplier", supplier).getLong("supplier_id");

        SupplierQualifiedHouseHelper.generateQualifiedAndModify(supplier, Collections.singleton(DEPT), false);

        DynamicObject[] copies = Seed.find("bd_supplier", new QFilter("masterid", "=", master).and("createorg", "=", CU));
        assertEquals(1, copies.length);
        assertEquals(copies[0].getPkValue(), house(supplier, CU).get("supplier_id"));
        assertEquals("C", house(supplier, CU).getString("status"));
        assertEquals(1, Seed.count("bd_assign", new QFilter("dataid", "=", master).and("org", "=", CU)));
    }

    @Test
    void strategyTwoWithoutIndividuationAssignsTheMaster() {
        // Without the individuation setting the house points at the master itself, one assignment
        // is still recorded, and no copy carries the master id.
        long supplier = librarySupplier("Acme", "2");
        long master = Seed.load("srm_supplier", supplier).getLong("supplier_id");

        SupplierQualifiedHouseHelper.generateQualifiedAndModify(supplier, Collections.singleton(DEPT), false);

        assertEquals(master, house(supplier, CU).getLong("supplier_id"));
        assertEquals(1, Seed.count("bd_assign", new QFilter("dataid", "=", master).and("org", "=", CU)));
        assertEquals(1, Seed.count("bd_supplier", new QFilter("masterid", "=", master)));
    }

    @Test
    void failedAssignmentLeavesTheHouseUnsavedAndIsReported() {
        long supplier = librarySupplier("Acme", "2");

        // Org 999 has no structure row, so assignment fails, no house is saved, and the failure
        // text says the org does not exist.
        SyncIndividualizeResult result = SupplierQualifiedHouseHelper.generateQualifiedAndModify(supplier, Collections.singleton(999L), false);

        assertEquals(0, Seed.count("srm_supplier_qualifyhouse", null));
        assertTrue(result.getFailData().get(supplier).values().iterator().next().contains("does not exist"));
    }

    @Test
    void supplierWithoutMasterGetsAFailEntryPerOrg() {
        // A library supplier saved without any master bd_supplier.
        long supplier = (Long) Seed.save("srm_supplier", "number", "L-X", "name", "Orphan").getPkValue();

        // The failure for each org names the supplier and no house is made; srmSupplierToQualified
        // reports success as Boolean.FALSE for the same request.
        SyncIndividualizeResult result = SupplierQualifiedHouseHelper.generateQualifiedAndModify(orgs(supplier, CU), true);

        assertTrue(result.getFailData().get(supplier).get(CU).contains("Orphan"));
        assertNull(house(supplier, CU));
        assertEquals(Boolean.FALSE, new SrmQualifiedService().srmSupplierToQualified(orgs(supplier, CU), null, true).get("success"));
    }

    /** An extension that leaves out the last step, the one that saves. */
    public static final class SkipSaving implements ISupplierQualifiedService {
        /**
         * Drops the last step of the action list; the list must not be empty, since remove(-1)
         * throws IndexOutOfBoundsException.
         */
        @Override
        public void replaceAction(List<SyncIndividualizeAction> actions, String method) {
            actions.remove(actions.size() - 1);
        }
    }

    @Test
    void registeredExtensionEditsTheSteps() {
        // Registers SkipSaving by class name, and with its last step removed the house is never
        // stored.
        Seed.setting("extension.SCM_SRM_SUPPLIER_QUALIFIEDSERVICE_EXT", SkipSaving.class.getName());
        long supplier = librarySupplier("Acme", "5");

        SupplierQualifiedHouseHelper.generateQualifiedAndModify(supplier, Collections.singleton(CU), true);

        assertNull(house(supplier, CU));
    }

    @Test
    void groupControlGeneratesNothing() {
        // With supmanagerparam set to A, generation reports success but creates no house.
        Seed.setting("XV1IC150UR4.supmanagerparam", "A");
        long supplier = librarySupplier("Acme", "5");

        assertTrue(SupplierQualifiedHouseHelper.generateQualifiedAndModify(orgs(supplier, CU), true).isSuccess());
        assertNull(house(supplier, CU));
    }

    @Test
    void coverFlagDecidesWhetherAnExistingHouseFollowsTheLibrary() {
        long supplier = librarySupplier("Acme", "5");
        // The first run creates the house with Li Lei; then the library's legal person is changed
        // and stored.
        SupplierQualifiedHouseHelper.generateQualifiedAndModify(supplier, Collections.singleton(CU), true);
        DynamicObject library = Seed.load("srm_supplier", supplier);
        library.set("artificialperson", "Han Meimei");
        Seed.store(library);

        // With the flag false the existing house keeps Li Lei; with it true the house takes the
        // new value, and it is updated in place, not duplicated.
        SupplierQualifiedHouseHelper.generateQualifiedAndModify(supplier, Collections.singleton(CU), false);
        assertEquals("Li Lei", house(supplier, CU).getString("artificialperson"));
        SupplierQualifiedHouseHelper.generateQualifiedAndModify(supplier, Collections.singleton(CU), true);
        assertEquals("Han Meimei", house(supplier, CU).getString("artificialperson"));
        assertEquals(1, Seed.count("srm_supplier_qualifyhouse", null));
    }

    @Test
    void failedSaveIsReportedForTheSupplierAndOrg() {
        // A library supplier with an empty name makes the save fail; the failure is keyed by
        // supplier and CU and mentions the name field.
        long supplier = librarySupplier("", "5");

        SyncIndividualizeResult result = SupplierQualifiedHouseHelper.generateQualifiedAndModify(supplier, Collections.singleton(CU), true);

        assertFalse(result.isSuccess());
        assertTrue(result.getFailData().get(supplier).get(CU).contains("name"));
    }

    @Test
    void approvedBillsMakeTheirSuppliersQualifiedAndFailuresNarrowTheEvent() {
        long good = librarySupplier("Acme", "5");
        long bill = (Long) Seed.save("srm_supapprove", "supplier", good, "org", CU).getPkValue();
        // An audit event over one approval bill of the good supplier in CU.
        EntityEvent event = new EntityEvent(7L, "[]", "srm_supapprove", "audit", Collections.singletonList(String.valueOf(bill)));

        // handleEvent returns the event id, and the house is created in CU with formal status.
        assertEquals(7L, new SrmApproveToQualifyEventService().handleEvent(event));
        assertEquals(BillAssistConstant.SUPPLIER_STATUS_FORMAL, house(good, CU).getLong("supplier_status_id"));

        long orphan = (Long) Seed.save("srm_supplier", "number", "L-X", "name", "Orphan").getPkValue();
        long badBill = (Long) Seed.save("srm_supapprove", "supplier", orphan, "org", CU).getPkValue();
        // One good and one orphan bill: the call throws with the orphan's name and narrows the
        // event's business keys to the failing bill only.
        EntityEvent mixed = new EntityEvent(8L, "[]", "srm_supapprove", "audit", Arrays.asList(String.valueOf(bill), String.valueOf(badBill)));
        KDBizException error = assertThrows(KDBizException.class, () -> new SrmApproveToQualifyEventService().handleEvent(mixed));
        assertTrue(error.getMessage().contains("Orphan"));
        assertEquals(Collections.singletonList(String.valueOf(badBill)), mixed.getBusinesskeys());
    }

    @Test
    void refusedMappingFailsEveryBillOfTheEventWithItsMessage() {
        long supplier = librarySupplier("Acme", "5");
        DynamicObject mapping = Seed.find("sbs_billfieldmapping", null)[0];
        // Setting the column rule's selectvalue to 1 makes the mapping refuse, and the error text
        // contains 源单字段.
        mapping.getDynamicObjectCollection("colsmap").get(0).set("selectvalue", "1");
        Seed.store(mapping);
        long bill = (Long) Seed.save("srm_supapprove", "supplier", supplier, "org", CU).getPkValue();
        EntityEvent event = new EntityEvent(7L, "[]", "srm_supapprove", "audit", Collections.singletonList(String.valueOf(bill)));

        KDBizException error = assertThrows(KDBizException.class, () -> new SrmApproveToQualifyEventService().handleEvent(event));

        assertTrue(error.getMessage().contains("源单字段"));
        // Unlike the partial failure above, every bill of the event stays in its business keys.
        assertEquals(Collections.singletonList(String.valueOf(bill)), event.getBusinesskeys());
    }

    /** A questionnaire of the supplier, configured to carry the legal person and the group, with a licence file. */
    private static DynamicObject question(long srmSupplierId, DynamicObject group) {
        // The questionnaire config has a base tab with artificialperson and group both visible and
        // unlocked.
        DynamicObject config = Seed.record("pbd_questionconfig", "number", "QC");
        DynamicObject tab = Seed.row(config, "tabentry", "tabno", "base", "tabenable", true);
        Seed.row(tab, "fieldentry", "fieldno", "artificialperson", "visible", true, "lock", false);
        Seed.row(tab, "fieldentry", "fieldno", "group", "visible", true, "lock", false);
        Seed.store(config);
        // Adds a questionnaire-to-house mapping and an enabled change parameter copying
        // artificialperson.
        mapping("srm_question_srmqualify", "srm_questions", "srm_supplier_qualifyhouse");
        DynamicObject changeFields = Seed.record("pbd_supchgcfmparam", "number", "CHG", "enable", "1");
        Seed.row(changeFields, "entryentity", "sourcefield", "artificialperson", "targetfield", "artificialperson");
        Seed.store(changeFields);
        // The questionnaire belongs to the library supplier in CU, with Wang Wu as legal person
        // and the given group, which may be null.
        DynamicObject question = Seed.save("srm_questions", "number", "Q-1", "questionorg", CU, "questionsupplier", srmSupplierId,
                "questionsconfig", config, "artificialperson", "Wang Wu", "group", group);
        // An attachment on the questionnaire's licence panel, linked by the questionnaire id as
        // text under bill type adm_questions.
        Seed.save("bos_attachment", "FInterID", String.valueOf(question.getPkValue()), "FBillType", "adm_questions",
                "fattachmentpanel", "attachmentpanel_license", "fattachmentname", "licence.pdf", "FFileId", "file-1");
        return question;
    }

    @Test
    void questionnaireCoversLibraryMasterGroupAttachmentsAndHouse() {
        long supplier = librarySupplier("Acme", "5");
        long master = Seed.load("srm_supplier", supplier).getLong("supplier_id");
        DynamicObject group = Seed.save("bd_suppliergroup", "number", "G1", "name", "Metals", "standard", 716529547008326656L);
        DynamicObject question = question(supplier, group);

        // One handlerModify call updates the library's legal person and group, the master's legal
        // person, and the house in CU, adds one group detail row linking master and group, and
        // copies the licence attachment to the library supplier with the same file id.
        SyncIndividualizeResult result = SupplierQualifiedHouseHelper.handlerModify(Collections.singletonList(question));

        assertTrue(result.isSuccess(), result.getMessage());
        assertEquals("Wang Wu", Seed.load("srm_supplier", supplier).getString("artificialperson"));
        assertEquals(group.getPkValue(), Seed.load("srm_supplier", supplier).get("group_id"));
        assertEquals("Wang Wu", Seed.load("bd_supplier", master).getString("artificialperson"));
        assertEquals("Wang Wu", house(supplier, CU).getString("artificialperson"));
        assertEquals(1, Seed.count("bd_suppliergroupdetail", new QFilter("supplier", "=", master).and("group", "=", group.getPkValue())));
        DynamicObject[] copies = Seed.find("bos_attachment", new QFilter("FBillType", "=", "srm_supplier").and("FInterID", "=", String.valueOf(supplier)));
        assertEquals("file-1", copies[0].getString("FFileId"));
    }

    @Test
    void questionEventsReportTheQuestionsThatFailed() {
        long supplier = librarySupplier("Acme", "5");
        // A questionnaire without a group; its audit event returns the event id and creates the
        // house.
        DynamicObject good = question(supplier, null);
        EntityEvent event = new EntityEvent(9L, "[]", "srm_questions", "audit", Collections.singletonList(String.valueOf(good.getPkValue())));
        assertEquals(9L, new SrmQuestionToQualifyEventService().handleEvent(event));
        assertNotNull(house(supplier, CU));

        // Supplier 999 has no library record, so the error names questionnaire Q-2 and the event
        // keeps only its key.
        DynamicObject bad = Seed.save("srm_questions", "number", "Q-2", "questionorg", CU, "questionsupplier", 999L,
                "questionsconfig", good.get("questionsconfig_id"));
        EntityEvent failing = new EntityEvent(10L, "[]", "srm_questions", "audit", Collections.singletonList(String.valueOf(bad.getPkValue())));
        KDBizException error = assertThrows(KDBizException.class, () -> new SrmQuestionToQualifyEventService().handleEvent(failing));
        assertTrue(error.getMessage().contains("Q-2"));
        assertEquals(Collections.singletonList(String.valueOf(bad.getPkValue())), failing.getBusinesskeys());
    }

    @Test
    void syncTaskPushesMissingLibrarySuppliersThenQualifiesThem() {
        // A master in CU with no library supplier yet.
        DynamicObject master = Seed.save("bd_supplier", "number", "S-1", "name", "Beta", "createorg", CU, "ctrlstrategy", "5", "status", "C");
        SrmSynSupplierAndQualifyTask task = new SrmSynSupplierAndQualifyTask();
        Map<String, Object> params = new HashMap<>();
        params.put("bdsupplierids", Collections.singletonList(master.getPkValue()));

        // The task creates one library supplier audited by user 100, creates its house in CU with
        // the checked status id, and ends with progress 100.
        task.execute(RequestContext.get(), params);

        DynamicObject[] library = Seed.find("srm_supplier", new QFilter("supplier", "=", master.getPkValue()));
        assertEquals(1, library.length);
        assertEquals(100L, library[0].getLong("auditor_id"));
        DynamicObject house = house((Long) library[0].getPkValue(), CU);
        assertEquals(880835462149703680L, house.getLong("supplier_status_id"));
        assertEquals(100, (int) task.getProgress().get(task.getProgress().size() - 1));
    }

    @Test
    void sdkDefaultServices() {
        // An unsaved srm_supcategory row with supplier 5, category 9 and material 3.
        DynamicObjectCollection bills = new DynamicObjectCollection(Seed.record("srm_supcategory").getDynamicObjectType(), null);
        bills.add(Seed.record("srm_supcategory", "supplier", 5L, "category", 9L, "material", 3L));
        // Keys join supplier, category and material with dashes: dimension D leaves material
        // blank, giving 5-9-, and B leaves category blank, giving 5--3.
        assertEquals(Collections.singleton("5-9-"), new SrmAutoEvaTplGetEvaObjectDefService().calEvaObject(1L, bills, "D", "supplier", "category", "material"));
        assertEquals(Collections.singleton("5--3"), new SrmAutoEvaTplGetEvaObjectDefService().calEvaObject(1L, bills, "B", "supplier", "category", "material"));
        List<QFilter> filters = new java.util.ArrayList<>();
        // The default report and role services add no filters, no extra fields and no roles.
        new SrmQualificationReportService().addExtQFilter(filters);
        assertTrue(filters.isEmpty());
        assertEquals("", new SrmQualificationReportService().appendEntryAptitudeExtField());
        assertTrue(new SrmAssignUserRoleService().getUserRoleExt("supapprove").isEmpty());
        assertTrue(new SrmAssignUserRoleService().getSubOrgInfo("supapprove").isEmpty());
    }
}
