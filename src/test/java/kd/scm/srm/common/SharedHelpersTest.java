/*
 * Exercises the shared SRM helpers against records that Seed saves inside each test: bill lookups
 * by aptitude, picker listeners on a form plugin, base names and modifier defaults, role
 * parameters, portal permissions, access node ordering, auto-evaluation start dates, category sync
 * results and enum names. Each test builds its own data after Seed.reset runs in the BeforeEach
 * hook, calls the helper, then checks the values it returns or the records it writes. The plugin
 * helper wires an anonymous form plugin to a FormView over one record, so picker listeners can be
 * fired and their tips read back from that view.
 */
package kd.scm.srm.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.scm.srm.common.autoeva.SrmAutoEvaTplUtil;
import kd.scm.srm.common.enums.SrmMaterialTryResultEnum;
import kd.scm.srm.common.enums.SrmRoleIdEnum;
import kd.scm.srm.common.enums.SrmSampleTestResultEnum;
import kd.scm.srm.common.enums.SrmSceneResultEnum;
import kd.scm.srm.common.service.AbstractSrmCategoryInvoke;
import kd.scm.srm.common.util.AccessNodeUtil;

class SharedHelpersTest {

    /**
     * Runs Seed.reset before every test, because exact counts asserted below, such as two related
     * bills or one category result, assume no records are left from other tests.
     */
    @BeforeEach
    void reset() {
        Seed.reset();
    }

    @Test
    void relatedBillsAreTheAuditedOnesOfTheAptitude() {
        DynamicObject aptitude = Seed.save("srm_aptitudeexam", "number", "ZZ-1");
        String aptitudeId = String.valueOf(aptitude.getPkValue());
        // The first scene exam links the aptitude as an object and the second by its primary key,
        // and getAllStatusRelatedBill below finds both; only the second is in audit status C.
        Seed.save("srm_sceneexam", "aptitudeno", aptitude, "auditstatus", "A", "sceneresult", "1");
        DynamicObject audited = Seed.save("srm_sceneexam", "aptitudeno", aptitude.getPkValue(), "auditstatus", "C", "sceneresult", "4");

        // getRelatedBill and getAllRelatedBill pick only the bill in audit status C, so the bill
        // in status A is left out and the count is 1.
        assertEquals(audited.getPkValue(), SrmBillListUtil.getRelatedBill("srm_sceneexam", aptitudeId, "id,auditstatus").get("id"));
        assertEquals(1, SrmBillListUtil.getAllRelatedBill("srm_sceneexam", aptitudeId, "id").size());
        // The only audited bill has scene result 4, which the enum test at the end shows is the
        // value of SrmSceneResultEnum.NO_PASS, and getRelatedSceneBill returns null for it.
        assertNull(SrmBillListUtil.getRelatedSceneBill("srm_sceneexam", aptitudeId, "id"));
        // Regardless of audit status, both scene exams match the aptitude.
        assertEquals(2, SrmBillListUtil.getAllStatusRelatedBill("srm_sceneexam", aptitudeId, "id").size());
        // An aptitude id that is not a number gives null, not an empty collection or an exception.
        assertNull(SrmBillListUtil.getAllRelatedBill("srm_sceneexam", "not-a-number", "id"));
    }

    @Test
    void entryCategoriesAreTheOnesTheSampleTestsConfirmed() {
        // Categories 11 to 13 are saved with explicit ids so the entry rows below can refer to
        // them by number.
        for (long category = 11L; category <= 13L; category++) {
            Seed.save("bd_materialgroup", "id", category, "number", "C" + category);
        }
        Seed.save("bd_material", "id", 21L, "number", "M21");
        DynamicObject aptitude = Seed.record("srm_aptitudeexam", "billstatus", "C");
        // The aptitude rows mix category types: 11 and 13 have type B, and 12 has type A together
        // with material 21.
        Seed.row(aptitude, "entryentity", "category", 11L, "categorytype", "B");
        Seed.row(aptitude, "entryentity", "category", 12L, "material", 21L, "categorytype", "A");
        Seed.row(aptitude, "entryentity", "category", 13L, "categorytype", "B");
        long aptitudeId = (Long) Seed.store(aptitude).getPkValue();
        DynamicObject test = Seed.record("srm_sampleexam", "auditstatus", "C", "aptitudeno", aptitudeId);
        // Sample test rows give categories 11 and 12 test result 1 and category 13 test result 2.
        Seed.row(test, "entryentity", "category", 11L, "testresult", "1");
        Seed.row(test, "entryentity", "category", 12L, "material", 21L, "testresult", "1");
        Seed.row(test, "entryentity", "category", 13L, "testresult", "2");
        Seed.store(test);

        // Only categories whose sample test rows have result 1 come back, so 13 is dropped and the
        // set is {11, 12}; 12 is kept although its rows also carry a material.
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), SrmCommUtil.getEntryCategory("srm_sampleexam", aptitudeId));
    }

    /**
     * Builds a plugin whose view is a FormView over the given record, so getControl finds the
     * picker fields, listeners read the record's values, and tips they show are collected on the
     * view.
     */
    private static AbstractFormPlugin plugin(DynamicObject record) {
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        plugin.setView(new FormView(new AbstractFormDataModel(record) {
        }));
        return plugin;
    }

    @Test
    void pickersWaitForTheirPrerequisiteField() {
        DynamicObject scene = Seed.record("srm_sceneexam");
        AbstractFormPlugin plugin = plugin(scene);
        SrmCommUtil.addAptitudeNoBeforeF7Listener(plugin);
        BasedataEdit aptitudeNo = plugin.getControl("aptitudeno");

        // With no supplier on the record, the aptitudeno picker is cancelled and the first tip
        // asks for a supplier.
        assertTrue(aptitudeNo.fireBeforeF7Select().isCancel());
        assertEquals("供应商不能为空，请选择供应商。", ((FormView) plugin.getView()).getTips().get(0));
        // Once supplier holds a saved srm_supplier, the same picker is no longer cancelled.
        scene.set("supplier", Seed.save("srm_supplier", "name", "Acme"));
        assertFalse(aptitudeNo.fireBeforeF7Select().isCancel());

        AbstractFormPlugin sample = plugin(Seed.record("srm_sampleexam"));
        SrmCommUtil.addSampleExamBeforeF7Listener(sample);
        // On a fresh sample exam the notifyno picker is cancelled as well, since its prerequisite
        // field is empty.
        assertTrue(((BasedataEdit) sample.getControl("notifyno")).fireBeforeF7Select().isCancel());

        AbstractFormPlugin generic = plugin(Seed.record("srm_sceneexam"));
        // The generic listener takes the picker field and the field it waits for; the tip embeds
        // the second argument as given, here the raw key supplier.
        SrmCommUtil.addValidatePreValueBeforeF7Listener(generic, "aptitudeno", "supplier");
        assertTrue(((BasedataEdit) generic.getControl("aptitudeno")).fireBeforeF7Select().isCancel());
        assertEquals("supplier不能为空，请选择supplier。", ((FormView) generic.getView()).getTips().get(0));
    }

    @Test
    void namesModifiersAndRowRules() {
        long group = (Long) Seed.save("bd_materialgroup", "number", "C1", "name", "Steel").getPkValue();
        // getBaseName returns the name of the base record with this id; an id with no record, such
        // as 999, gives a fixed placeholder text instead of null.
        assertEquals("Steel", SrmCommUtil.getBaseName(group, "bd_materialgroup"));
        assertEquals("未填写", SrmCommUtil.getBaseName(999L, "bd_materialgroup"));

        DynamicObject modifier = Seed.save("bos_user", "name", "Zhao");
        Date modified = new Date(0L);
        // With the second and fourth arguments null, the result falls back to the given modifier's
        // primary key and the given modification time.
        Map<String, Object> fallback = SrmCommUtil.getModifyTimeAndModifer(modifier, null, modified, null);
        assertEquals(modifier.getPkValue(), fallback.get("lastupdateuser"));
        assertEquals(modified, fallback.get("lastupdatetime"));
        // Even with every argument null a user id still comes back, expected here to be 100.
        assertEquals(100L, SrmCommUtil.getModifyTimeAndModifer(null, null, null, null).get("lastupdateuser"));

        // A standalone collection of score bands, each with a lower bound scorefrom and an upper
        // bound scoreto, built without any saved bill.
        DynamicObjectType levelType = new DynamicObjectType("levels");
        levelType.addProperty(new DynamicProperty("scorefrom", DynamicProperty.DECIMAL));
        levelType.addProperty(new DynamicProperty("scoreto", DynamicProperty.DECIMAL));
        DynamicObjectCollection levels = new DynamicObjectCollection(levelType, null);
        levels.addNew().set("scorefrom", 90);
        levels.get(0).set("scoreto", 100);
        levels.addNew().set("scorefrom", 60);
        levels.get(1).set("scoreto", 85);
        // Bands 90 to 100 and 60 to 85 go in; deleteRowRule sets the second band's scoreto to 90,
        // the scorefrom of the band before it, so no gap is left between 85 and 90.
        SrmCommUtil.deleteRowRule(levels, "scorefrom", "scoreto");
        assertEquals(0, new BigDecimal(90).compareTo(levels.get(1).getBigDecimal("scoreto")));
    }

    @Test
    void srmRolesComeFromEitherShapeOfTheParameter() {
        // The role setting is stored in two shapes: a JSON array whose items hold the role id
        // under fbasedataid.id, and a plain string with a perm_role: prefix before one id.
        Seed.setting("XV1IC150UR4.suppotentialroles", "[{\"fbasedataid\":{\"id\":\"R1\"}},{\"fbasedataid\":{\"id\":\"R2\"}}]");
        Seed.setting("XV1IC150UR4.supradminroles", "perm_role:R3");

        // Both shapes give role ids as a list in stored order; a parameter that was never set
        // gives an empty list, not null.
        assertEquals(Arrays.asList("R1", "R2"), SrmCommUtil.getSysSrmRoleParam("suppotentialroles"));
        assertEquals(Arrays.asList("R3"), SrmCommUtil.getSysSrmRoleParam("supradminroles"));
        assertTrue(SrmCommUtil.getSysSrmRoleParam("none").isEmpty());
    }

    @Test
    void portalComponentPermissionsNeedTheRoleItem() {
        // With no role permission seeded, isNewPermission throws a KDBizException.
        assertThrows(KDBizException.class, SrmCommUtil::isNewPermission);

        // Role R1 gets one portal component permission item and is assigned to user 100 in org
        // 200; that single item lets isNewPermission pass while isModifyPermission still throws.
        DynamicObject perm = Seed.record("perm_roleperm", "roleid", "R1");
        Seed.row(perm, "roleperm", "entity", "srm_portal_component", "permitem", "47156aff000000ac");
        Seed.store(perm);
        Seed.save("perm_userrole", "user", 100L, "role", "R1", "org", 200L);

        assertDoesNotThrow(SrmCommUtil::isNewPermission);
        assertThrows(KDBizException.class, SrmCommUtil::isModifyPermission);
    }

    /** Access nodes of four business objects; the first two are preset. */
    private static List<DynamicObject> nodes() {
        // Saves one business object and one enabled access node per entry; N0 and N1, for the
        // aptitude exam and the supplier approval, are the preset nodes.
        List<DynamicObject> nodes = new ArrayList<>();
        String[] objects = {"srm_aptitudeexam", "srm_supapprove", "srm_sceneexam", "srm_sampleexam"};
        for (int i = 0; i < objects.length; i++) {
            Seed.save("bos_entityobject", "id", objects[i], "number", objects[i]);
            nodes.add(Seed.save("srm_accessnode", "number", "N" + i, "bizobject", objects[i], "status", "1", "preset", i < 2 ? "1" : "0"));
        }
        return nodes;
    }

    @Test
    void accessNodesAreSortedAptitudeFirstAndApprovalLast() {
        List<DynamicObject> nodes = nodes();
        DynamicObject bill = Seed.record("srm_supapprove", "billdate", new Date(0L));
        // Rows are added as N1, N3, N0, N2, so the sort must move rows both to the front and to
        // the end.
        for (int i : new int[] {1, 3, 0, 2}) {
            Seed.row(bill, "nodeentity", "accessnode", nodes.get(i));
        }

        // Sorting with true puts the aptitude node N0 first and the approval node N1 last, leaves
        // N3 before N2 as they were added, and renumbers seq from 1; each listed entry is the node
        // number followed by its seq.
        AccessNodeUtil.sortAccessNode(bill, "nodeentity", true);
        List<String> order = new ArrayList<>();
        bill.getDynamicObjectCollection("nodeentity").forEach(row -> order.add(row.getString("accessnode.number") + row.getInt("seq")));
        assertEquals(Arrays.asList("N01", "N32", "N23", "N14"), order);

        // Sorting again with false leaves three rows, and the first row takes the bill's billdate
        // as its nodebilldate.
        AccessNodeUtil.sortAccessNode(bill, "nodeentity", false);
        assertEquals(3, bill.getDynamicObjectCollection("nodeentity").size());
        assertEquals(new Date(0L), bill.getDynamicObjectCollection("nodeentity").get(0).getDate("nodebilldate"));
        // With these arguments getNodeNumberMap finds two of the four saved nodes.
        assertEquals(2, AccessNodeUtil.getNodeNumberMap("1", "0").size());
        // A bill with no node rows gives an empty map.
        assertTrue(AccessNodeUtil.getExistNumberMap(Seed.record("srm_supapprove").getDynamicObjectCollection("nodeentity")).isEmpty());
    }

    /**
     * Builds an unsaved template from the repeat unit, month, day and effective date, and returns
     * getStartTime's result as yyyy-MM-dd, or null when there is no start time.
     */
    private static String startTime(String unit, int month, int day, String effective) throws Exception {
        DynamicObject template = Seed.record("srm_autoevatpl", "repeatunit", unit, "execmonth", month, "execday", day, "exectime", 0,
                "effectivedate", new SimpleDateFormat("yyyy-MM-dd").parse(effective));
        Date start = SrmAutoEvaTplUtil.getStartTime(template);
        return start == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(start);
    }

    @Test
    void startTimeOfMonthEndQuarterlyAndYearlyTemplates() throws Exception {
        // Unit 2 with day 32 from 2024-02-10 gives 2024-02-29, the last day of that leap February;
        // day 33 from 2024-02-29 gives 2024-03-30.
        assertEquals("2024-02-29", startTime("2", 0, 32, "2024-02-10"));
        assertEquals("2024-03-30", startTime("2", 0, 33, "2024-02-29"));
        // Unit 4 from 2024-05-10 gives 2024-07-01, the first day of the next quarter.
        assertEquals("2024-07-01", startTime("4", 0, 0, "2024-05-10"));
        // Unit 1 with month 3 and day 15: 2024-03-15 lies before the effective date 2024-04-01, so
        // the next year's 2025-03-15 is taken.
        assertEquals("2025-03-15", startTime("1", 3, 15, "2024-04-01"));
        // Month 2 with day 32 from 2025-01-31 gives 2025-02-28, the last day of a non-leap
        // February.
        assertEquals("2025-02-28", startTime("1", 2, 32, "2025-01-31"));
        // Unit 1 with month 0 yields no start time at all.
        assertNull(startTime("1", 0, 15, "2024-04-01"));
    }

    /** A service of a category sync, as callers extend the base class. */
    private static final class CategorySync extends AbstractSrmCategoryInvoke {

        /**
         * Exposes the protected dealResult so the tests can pass an answer and a request directly.
         */
        Map<String, Object> deal(Map<String, Object> result, List<Map<String, Object>> request) {
            return dealResult(result, request);
        }
    }

    /**
     * Builds a mutable HashMap from alternating keys and values; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key. Mutability matters because upReqSupId writes
     * into request items.
     */
    private static Map<String, Object> item(Object... keyValues) {
        Map<String, Object> item = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            item.put((String) keyValues[i], keyValues[i + 1]);
        }
        return item;
    }

    @Test
    void categorySyncResultMarksEachCategory() {
        // Two categories in audit status 2: the answer below marks the first synced and the second
        // failed.
        long synced = (Long) Seed.save("srm_supcategory", "auditstatus", "2").getPkValue();
        long failed = (Long) Seed.save("srm_supcategory", "auditstatus", "2").getPkValue();
        List<Map<String, Object>> request = Arrays.asList(item("id", synced), item("id", failed));
        // Each answer item is matched to its category by id; the per-item flag uses the key
        // suceecss and holds a string, not a boolean.
        Map<String, Object> answer = item("success", true, "data", Arrays.asList(item("id", synced, "suceecss", "true", "sourcelistentryid", 501L),
                item("id", failed, "suceecss", "false", "reason", "no source list")));

        Map<String, Object> result = new CategorySync().deal(answer, request);

        // An overall successful answer gives success as the Integer 1, and the message includes
        // the reason given for the failed item.
        assertEquals(1, result.get("success"));
        assertTrue(String.valueOf(result.get("message")).contains("no source list"));
        // The synced category stores the source list entry id as text and has its sync flag set;
        // the failed one stays unflagged.
        assertEquals("501", Seed.load("srm_supcategory", synced).getString("sourcelistentryid"));
        assertTrue(Seed.load("srm_supcategory", synced).getBoolean("synchrosourcelist"));
        assertFalse(Seed.load("srm_supcategory", failed).getBoolean("synchrosourcelist"));

        // An answer with success false returns success 0 and the answer's own message, and clears
        // the sync flag that the previous call set.
        Map<String, Object> refused = new CategorySync().deal(item("success", false, "message", "down"), request);
        assertEquals(0, refused.get("success"));
        assertEquals("down", refused.get("message"));
        assertFalse(Seed.load("srm_supcategory", synced).getBoolean("synchrosourcelist"));
        // An answer without a success key gives null.
        assertNull(new CategorySync().deal(new HashMap<>(), request));
    }

    @Test
    void requestSuppliersBecomeTheirMasterSuppliers() {
        DynamicObject master = Seed.save("bd_supplier", "number", "S-1", "name", "Acme");
        long library = (Long) Seed.save("srm_supplier", "name", "Acme", "supplier", master).getPkValue();
        List<Map<String, Object>> request = Arrays.asList(item("supplier", library));

        // An anonymous subclass calls the protected upReqSupId from its instance initializer; the
        // instance itself is not kept.
        new AbstractSrmCategoryInvoke() {
            {
                upReqSupId(request);
            }
        };

        // The request item was changed in place: supplier now holds the master bd_supplier id
        // instead of the library srm_supplier id.
        assertEquals(master.getPkValue(), request.get(0).get("supplier"));
    }

    @Test
    void enumNamesComeThroughTheBridge() {
        // Names and values come from the enums' accessors and are checked against fixed texts.
        assertEquals("合格", SrmMaterialTryResultEnum.QUALIFIED.getName());
        assertEquals("不合格", SrmSampleTestResultEnum.DISQUALIFIED.getName());
        assertEquals("4", SrmSceneResultEnum.NO_PASS.getVal());
        assertEquals("整改复评", SrmSceneResultEnum.RECTIFICATION_REVIEW.getName());
        assertEquals("supplieradmin", SrmRoleIdEnum.SUPPLIERADMIN.getRoleNumber());
        assertEquals("0STD643M4QUO", SrmRoleIdEnum.SUPPLIERPOTENTIAL.getRoleId());
    }
}
