/*
 * Reshapes a fetched data set into scores in two steps. transFormDataSet groups rows by the
 * evaluation object the dimension names and sums the value column. The two change methods read the
 * result into a map keyed "supplier-material-category" and build scores from request rows by
 * looking up each row's key, with zero where nothing matched. One key function serves both data
 * rows and request rows, so both sides depend on the same dimension in the context.
 */
package kd.scm.srm.common.formula.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.srm.common.formula.SrmAutoFormulaReq;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.SrmAutoCalCtxModel;
import kd.scm.srm.common.formula.model.SrmFormulaModel;

/**
 * 取数结果转换：按评估对象汇总，再对应到请求的供应商（物料、品类）上
 */
public class SrmDataSetTranFormUtils {

    /**
     * 按评估维度分组（A 供应商，B 供应商+物料，D 供应商+品类），对取值字段求和，结果列名仍为取值字段
     */
    public static DataSet transFormDataSet(DataSet dataSet, SrmAutoCalCtxModel ctx) {
        List<String> groupFields = new ArrayList<>(2);
        groupFields.add(ctx.getSupplierField());
        // Any other dimension, A included, groups by supplier alone.
        if ("B".equals(ctx.getEvaDimension())) {
            groupFields.add(ctx.getMaterialField());
        } else if ("D".equals(ctx.getEvaDimension())) {
            groupFields.add(ctx.getCategoryField());
        }
        // Example: under A, rows (supplier 7, value 3) and (7, 4) become one row (7, 7).
        return dataSet.groupBy(groupFields.toArray(new String[0])).sum(ctx.getValueField()).finish();
    }

    /**
     * 模型中第一个供应商（及其第一行请求的物料、品类）的结果；没有数据时得分为 0
     */
    public static SrmGetAutoScoreReq dataSetChangeToMap(DataSet dataSet, SrmFormulaModel req, SrmAutoCalCtxModel ctx) {
        // The data set is read before the empty-map check, so it is iterated even when null is
        // returned.
        Map<String, BigDecimal> results = readResults(dataSet, ctx);
        if (req.getSupplierIds() == null || req.getSupplierIds().isEmpty()) {
            return null;
        }
        // Takes the first row of the first supplier's list; an empty list there makes get(0) throw
        // IndexOutOfBoundsException.
        SrmAutoFormulaReq.SrmAutoFormulaData data = req.getSupplierIds().values().iterator().next().get(0);
        return build(req, data, results, ctx);
    }

    /**
     * 模型中每个请求行一条结果，按行的供应商（物料、品类）取值；dy 为公式记录，转换时不需要
     */
    public static List<SrmGetAutoScoreReq> dataSetChangeToMapBatch(DataSet dataSet, SrmFormulaModel req, DynamicObject dy, SrmAutoCalCtxModel ctx) {
        Map<String, BigDecimal> results = readResults(dataSet, ctx);
        List<SrmGetAutoScoreReq> list = new ArrayList<>();
        // A null map yields an empty list; rows come out supplier by supplier in map order.
        if (req.getSupplierIds() != null) {
            for (List<SrmAutoFormulaReq.SrmAutoFormulaData> rows : req.getSupplierIds().values()) {
                for (SrmAutoFormulaReq.SrmAutoFormulaData data : rows) {
                    list.add(build(req, data, results, ctx));
                }
            }
        }
        return list;
    }

    private static Map<String, BigDecimal> readResults(DataSet dataSet, SrmAutoCalCtxModel ctx) {
        Map<String, BigDecimal> results = new HashMap<>();
        for (Row row : dataSet) {
            // Material and category columns are read only under the dimension that grouped by
            // them, so under A the data set need not carry them.
            String key = key(ctx, row.getLong(ctx.getSupplierField()),
                    "B".equals(ctx.getEvaDimension()) ? row.getLong(ctx.getMaterialField()) : null,
                    "D".equals(ctx.getEvaDimension()) ? row.getLong(ctx.getCategoryField()) : null);
            // After grouping each key occurs once; an ungrouped set with repeated keys would keep
            // the last row's value.
            results.put(key, row.getBigDecimal(ctx.getValueField()));
        }
        return results;
    }

    /** 评估对象的键：供应商-物料-品类，不参与分组的部分为空 */
    private static String key(SrmAutoCalCtxModel ctx, Long supplierId, Long materialId, Long categoryId) {
        // Example: supplier 7, material 9, category 5 gives "7--" under A, "7-9-" under B and
        // "7--5" under D; a null id under its own dimension becomes the text "null".
        return supplierId + "-" + ("B".equals(ctx.getEvaDimension()) ? String.valueOf(materialId) : "")
                + "-" + ("D".equals(ctx.getEvaDimension()) ? String.valueOf(categoryId) : "");
    }

    private static SrmGetAutoScoreReq build(SrmFormulaModel req, SrmAutoFormulaReq.SrmAutoFormulaData data,
            Map<String, BigDecimal> results, SrmAutoCalCtxModel ctx) {
        SrmGetAutoScoreReq score = new SrmGetAutoScoreReq();
        score.setEvaplanId(req.getEvaplanId());
        score.setSupplierId(data.getSupplierId());
        score.setMaterialId(data.getMaterialId());
        score.setCategoryId(data.getCategoryId());
        score.setScoreTaskId(data.getScoreTaskId());
        score.setIndexScoreDetailId(data.getIndexScoreDetailId());
        score.setIndexId(data.getIndexId());
        // The request row's own material and category form the key, so a B row whose material is
        // absent from the data gets zero, not the supplier's total.
        BigDecimal result = results.get(key(ctx, data.getSupplierId(), data.getMaterialId(), data.getCategoryId()));
        score.setResult(result == null ? BigDecimal.ZERO : result);
        return score;
    }
}
