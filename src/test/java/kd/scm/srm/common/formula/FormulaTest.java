/*
 * Tests the automatic scoring of formulas: SrmCalConditionService scores each requested row by
 * reading a field of a configured bill for that supplier and mapping its value to a score, while
 * SrmCalAlgoService sums earlier results per supplier, or per supplier and category. The hook
 * seeds three master suppliers with different types; request builds four rows over them, and
 * formula and houses supply the condition bill and its records. Condition scoring also saves one
 * srm_calresult per requested row, which the first test counts across two runs.
 */
package kd.scm.srm.common.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.scm.common.constant.SupplierLifeCycleConstant;
import kd.scm.srm.common.Seed;
import kd.scm.srm.common.formula.model.SrmAutoCalCtxModel;
import kd.scm.srm.common.formula.model.SrmFormulaModel;
import kd.scm.srm.common.formula.service.impl.SrmCalAlgoService;
import kd.scm.srm.common.formula.service.impl.SrmCalConditionService;

class FormulaTest {

    /**
     * Ids of the three master suppliers, saved again before each test: Acme with type 1, Beta with
     * type 3 and Gamma with no type.
     */
    private long acme;
    private long beta;
    private long gamma;

    @BeforeEach
    void seedSuppliers() {
        Seed.reset();
        acme = (Long) Seed.save("bd_supplier", "number", "S-1", "name", "Acme", "type", "1").getPkValue();
        beta = (Long) Seed.save("bd_supplier", "number", "S-2", "name", "Beta", "type", "3").getPkValue();
        gamma = (Long) Seed.save("bd_supplier", "number", "S-3", "name", "Gamma").getPkValue();
    }

    /**
     * One requested row; index 5 and score task 8 are the same in every row, and the saved-result
     * test checks index 5.
     */
    private static SrmAutoFormulaReq.SrmAutoFormulaData data(long formula, long supplier, Long material, Long category) {
        SrmAutoFormulaReq.SrmAutoFormulaData data = new SrmAutoFormulaReq.SrmAutoFormulaData();
        data.setFormulaId(formula);
        data.setIndexId(5L);
        data.setSupplierId(supplier);
        data.setMaterialId(material);
        data.setCategoryId(category);
        data.setScoreTaskId(8L);
        return data;
    }

    /**
     * Four rows under plan 7, org 200 and dimension B: Acme with materials 21 and 22, Beta with 21
     * and Gamma with 21; tests read results by this position.
     */
    private SrmAutoFormulaReq request(long formula) {
        SrmAutoFormulaReq request = new SrmAutoFormulaReq();
        request.setEvaplanId(7L);
        request.setOrgId(200L);
        request.setEvaDimension("B");
        request.setData(Arrays.asList(data(formula, acme, 21L, null), data(formula, acme, 22L, null), data(formula, beta, 21L, null),
                data(formula, gamma, 21L, null)));
        return request;
    }

    /** A formula scoring a supplier by a condition field of a bill, with the score of each condition value. */
    private static DynamicObject formula(String bill, String field, String supplierField, String order, Object[][] scores) {
        // The condition bill is saved as a business object first so the formula can point to it.
        Seed.save("bos_entityobject", "id", bill, "number", bill);
        // The order-by field is number only when a direction is given; each condition row maps a
        // value of the condition field, as text, to a score.
        DynamicObject formula = Seed.record("srm_formula", "number", "F-1", "conditionbillid", bill, "conditionfield", field,
                "conditionsupplierfield", supplierField, "conditionorderbyfield", order == null ? null : "number",
                "conditionorderbytype", order);
        for (Object[] score : scores) {
            Seed.row(formula, "conditionentity", "conditionid", String.valueOf(score[0]), "conditionscore", score[1]);
        }
        return Seed.store(formula);
    }

    /**
     * Acme has two records, H1 potential and H2 normal, so the order by number decides which
     * counts; Beta has only a quit record and Gamma none.
     */
    private void houses() {
        Seed.save("srm_supplier_qualifyhouse", "number", "H1", "name", "Acme", "supplier", acme, "supplier_status", SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL);
        Seed.save("srm_supplier_qualifyhouse", "number", "H2", "name", "Acme", "supplier", acme, "supplier_status", SupplierLifeCycleConstant.SUPSTATUS_NORMAL);
        Seed.save("srm_supplier_qualifyhouse", "number", "H3", "name", "Beta", "supplier", beta, "supplier_status", SupplierLifeCycleConstant.SUPSTATUS_QUIT);
    }

    /**
     * Normal scores 100 and potential 60; quit has no score row.
     */
    private static final Object[][] STATUS_SCORES = {{SupplierLifeCycleConstant.SUPSTATUS_NORMAL, 100}, {SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL, 60}};

    @Test
    void conditionScoresComeFromEachSuppliersFirstRecordAndAreSaved() {
        houses();
        // Descending by number puts H2 first, so Acme is scored by its normal status.
        DynamicObject formula = formula("srm_supplier_qualifyhouse", "supplier_status", "supplier", "desc", STATUS_SCORES);
        long formulaId = (Long) formula.getPkValue();

        List<SrmGetAutoScoreReq> scores = new SrmCalConditionService().doAutoCal(request(formulaId), formula, formulaId);

        // Results keep the request order: both Acme rows score 100 from H2, Beta's quit status has
        // no score and gives null, and Gamma has no record and gives zero rather than null.
        assertEquals(4, scores.size());
        assertEquals(0, new BigDecimal(100).compareTo(scores.get(0).getResult()));
        assertEquals(22L, scores.get(1).getMaterialId());
        assertEquals(0, new BigDecimal(100).compareTo(scores.get(1).getResult()));
        assertNull(scores.get(2).getResult());
        assertEquals(BigDecimal.ZERO, scores.get(3).getResult());
        // Each row is saved with the plan, formula and index taken from the request.
        DynamicObject saved = Seed.find("srm_calresult", new QFilter("supplier", "=", acme).and("material", "=", 22L))[0];
        assertEquals(0, new BigDecimal(100).compareTo(saved.getBigDecimal("result")));
        assertEquals(7L, saved.getLong("evaplan"));
        assertEquals(formulaId, saved.getLong("formula"));
        assertEquals(5L, saved.getLong("index"));
        assertEquals(4, Seed.count("srm_calresult", null));

        // A second run still leaves four results, so results for the same rows are replaced, not
        // added.
        new SrmCalConditionService().doAutoCal(request(formulaId), formula, formulaId);
        assertEquals(4, Seed.count("srm_calresult", null));
    }

    @Test
    void orderDirectionDecidesTheRecord() {
        houses();
        // Ascending puts H1 first, and its potential status scores 60.
        DynamicObject formula = formula("srm_supplier_qualifyhouse", "supplier_status", "supplier", "asc", STATUS_SCORES);

        List<SrmGetAutoScoreReq> scores = new SrmCalConditionService().doAutoCal(request(1L), formula, 1L);

        assertEquals(0, new BigDecimal(60).compareTo(scores.get(0).getResult()));
    }

    @Test
    void supplierEntityIsMatchedOnItsOwnId() {
        // With no supplier field on bd_supplier, records are matched on their own id: Acme's type
        // 1 scores 90, Beta's type 3 scores 70, and Gamma without a type gets null.
        DynamicObject formula = formula("bd_supplier", "type", null, null, new Object[][] {{"1", 90}, {"3", 70}});

        List<SrmGetAutoScoreReq> scores = new SrmCalConditionService().doAutoCal(request(1L), formula, 1L);

        assertEquals(0, new BigDecimal(90).compareTo(scores.get(0).getResult()));
        assertEquals(0, new BigDecimal(70).compareTo(scores.get(2).getResult()));
        assertNull(scores.get(3).getResult());

        // A date field compared with a text condition value; Gamma, with no malldate, still gets
        // null.
        DynamicObject byDate = formula("bd_supplier", "malldate", null, null, new Object[][] {{"2024-01-01", 90}});
        assertNull(new SrmCalConditionService().doAutoCal(request(1L), byDate, 1L).get(3).getResult());
    }

    @Test
    void formulaWithoutValueBillIsRefused() {
        // A formula saved without conditionbillid is refused with a configuration error before
        // anything is scored.
        DynamicObject formula = Seed.save("srm_formula", "number", "F-2");
        KDBizException error = assertThrows(KDBizException.class, () -> new SrmCalConditionService().doAutoCal(request(1L), formula, 1L));
        assertEquals("按条件取值配置有误，请配置取值单据。", error.getMessage());
    }

    /** Earlier results of plan 7 (and one of plan 9, filtered out), summed per supplier (and category). */
    private SrmAutoCalCtxModel earlierResults(String dimension) {
        // In plan 7 Acme has 1 and 2 under category 11 and 1 under 12, and Beta has 1 under 11;
        // Acme's 5 under 12 belongs to plan 9.
        Object[][] rows = {{acme, 11L, 1, 7L}, {acme, 11L, 2, 7L}, {acme, 12L, 1, 7L}, {acme, 12L, 5, 9L}, {beta, 11L, 1, 7L}};
        for (Object[] row : rows) {
            Seed.save("srm_calresult", "supplier", row[0], "category", row[1], "result", row[2], "evaplan", row[3]);
        }
        SrmAutoCalCtxModel ctx = new SrmAutoCalCtxModel();
        ctx.setMetadataCode("srm_calresult");
        ctx.setQueryFields("supplier,category,result");
        // Only plan 7 rows are read, so the plan 9 value of 5 never counts.
        ctx.setBeforeQFilter(new QFilter("evaplan", "=", 7L));
        ctx.setOrderby("id");
        ctx.setEvaDimension(dimension);
        ctx.setSupplierField("supplier");
        ctx.setCategoryField("category");
        ctx.setValueField("result");
        return ctx;
    }

    /**
     * Groups rows by supplier id; the LinkedHashMap keeps suppliers in the order they first
     * appear.
     */
    private SrmFormulaModel model(SrmAutoFormulaReq.SrmAutoFormulaData... rows) {
        Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> suppliers = new LinkedHashMap<>();
        for (SrmAutoFormulaReq.SrmAutoFormulaData row : rows) {
            suppliers.computeIfAbsent(row.getSupplierId(), key -> new ArrayList<>()).add(row);
        }
        SrmFormulaModel model = new SrmFormulaModel();
        model.setEvaplanId(7L);
        model.setFormulaId(1L);
        model.setSupplierIds(suppliers);
        return model;
    }

    @Test
    void algoSumsTheResultsOfTheSupplier() {
        SrmAutoCalCtxModel ctx = earlierResults("A");

        // Dimension A sums all of Acme's plan 7 results regardless of category: 1 + 2 + 1 = 4.
        SrmGetAutoScoreReq score = new SrmCalAlgoService().queryDataSet(model(data(1L, acme, null, 11L)), null, ctx);

        assertEquals(0, new BigDecimal(4).compareTo(score.getResult()));
        assertEquals(acme, (long) score.getSupplierId());
        assertEquals(7L, (long) score.getEvaplanId());
    }

    @Test
    void algoBatchGivesOneResultPerRequestedRow() {
        SrmAutoCalCtxModel ctx = earlierResults("D");

        // Dimension D sums per supplier and category: Acme/11 gives 1 + 2 = 3, Acme/12 gives 1,
        // and Beta/12 has no rows and gives zero.
        List<SrmGetAutoScoreReq> scores = new SrmCalAlgoService().queryDataSetBatch(
                model(data(1L, acme, null, 11L), data(1L, acme, null, 12L), data(1L, beta, null, 12L)), null, ctx);

        assertEquals(3, scores.size());
        assertEquals(0, new BigDecimal(3).compareTo(scores.get(0).getResult()));
        assertEquals(0, BigDecimal.ONE.compareTo(scores.get(1).getResult()));
        assertEquals(BigDecimal.ZERO, scores.get(2).getResult());
    }
}
