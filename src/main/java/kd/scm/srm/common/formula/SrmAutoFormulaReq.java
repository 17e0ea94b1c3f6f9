/*
 * Carries one auto-calculation request: plan-level settings shared by all rows, plus a list of
 * rows. Each row names a formula, an index and the evaluated supplier, with optional material and
 * category and the score task and detail it feeds. Both classes are serializable beans whose
 * accessors do no checks. SrmFormulaModel groups the rows by supplier.
 * SrmDataSetTranFormUtils.build copies each row into an SrmGetAutoScoreReq and finds its value by
 * supplier, material and category.
 */
package kd.scm.srm.common.formula;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自动计算公式请求：评估方案、组织、评估维度、评估期间，以及逐行的公式、指标、供应商、物料、品类、评分任务和指标评分明细
 */
public class SrmAutoFormulaReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long evaplanId;
    private Long orgId;
    private String evaDimension;
    private Date startDate;
    private Date endDate;
    /**
     * Starts as an empty list, so a new request can be filled through getData; setData replaces it
     * with the caller's list, null included.
     */
    private List<SrmAutoFormulaData> data = new ArrayList<>();

    public Long getEvaplanId() {
        return evaplanId;
    }

    public void setEvaplanId(Long evaplanId) {
        this.evaplanId = evaplanId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    /** A 按供应商，B 按供应商+物料，D 按供应商+品类 */
    public String getEvaDimension() {
        return evaDimension;
    }

    public void setEvaDimension(String evaDimension) {
        this.evaDimension = evaDimension;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<SrmAutoFormulaData> getData() {
        return data;
    }

    public void setData(List<SrmAutoFormulaData> data) {
        this.data = data;
    }

    /**
     * 请求行
     */
    public static class SrmAutoFormulaData implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Not copied into the result by SrmDataSetTranFormUtils.build; saved results take their
         * formula from SrmFormulaModel instead.
         */
        private Long formulaId;
        private Long indexId;
        private Long supplierId;
        /**
         * Part of the lookup key only under dimension B, as categoryId is only under D. Under A
         * both are copied to the result but do not affect its value, e.g. supplier 7 with material
         * 9 still looks up "7--".
         */
        private Long materialId;
        private Long categoryId;
        /**
         * Copied unchanged into the result, which SrmCalResultHelper writes to scoretask;
         * indexScoreDetailId goes to indexscoredetail the same way.
         */
        private Long scoreTaskId;
        private Long indexScoreDetailId;

        public Long getFormulaId() {
            return formulaId;
        }

        public void setFormulaId(Long formulaId) {
            this.formulaId = formulaId;
        }

        public Long getIndexId() {
            return indexId;
        }

        public void setIndexId(Long indexId) {
            this.indexId = indexId;
        }

        public Long getSupplierId() {
            return supplierId;
        }

        public void setSupplierId(Long supplierId) {
            this.supplierId = supplierId;
        }

        public Long getMaterialId() {
            return materialId;
        }

        public void setMaterialId(Long materialId) {
            this.materialId = materialId;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public Long getScoreTaskId() {
            return scoreTaskId;
        }

        public void setScoreTaskId(Long scoreTaskId) {
            this.scoreTaskId = scoreTaskId;
        }

        public Long getIndexScoreDetailId() {
            return indexScoreDetailId;
        }

        public void setIndexScoreDetailId(Long indexScoreDetailId) {
            this.indexScoreDetailId = indexScoreDetailId;
        }
    }
}
