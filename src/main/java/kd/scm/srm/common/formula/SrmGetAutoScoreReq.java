/*
 * Carries one computed score from the data-set transformation to the saver.
 * SrmDataSetTranFormUtils.build fills every field, taking evaplanId from the formula model and the
 * rest from one request row. SrmCalResultHelper matches stored results on supplier, material,
 * category and index before it writes result.
 */
package kd.scm.srm.common.formula;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 自动计算结果：评估方案、供应商、物料、品类、评分任务、指标评分明细、指标，以及计算出的得分
 */
public class SrmGetAutoScoreReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long evaplanId;
    private Long supplierId;
    private Long materialId;
    private Long categoryId;
    private Long scoreTaskId;
    private Long indexScoreDetailId;
    private Long indexId;
    /**
     * Set by build to the summed value found for the row's key, or BigDecimal.ZERO when no
     * data-set row matched, so scores built there never hold null; the saver writes it to the
     * field key its caller names.
     */
    private BigDecimal result;

    public Long getEvaplanId() {
        return evaplanId;
    }

    public void setEvaplanId(Long evaplanId) {
        this.evaplanId = evaplanId;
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

    public Long getIndexId() {
        return indexId;
    }

    public void setIndexId(Long indexId) {
        this.indexId = indexId;
    }

    public BigDecimal getResult() {
        return result;
    }

    public void setResult(BigDecimal result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "SrmGetAutoScoreReq{evaplanId=" + evaplanId + ", supplierId=" + supplierId + ", materialId=" + materialId
                + ", categoryId=" + categoryId + ", scoreTaskId=" + scoreTaskId + ", indexScoreDetailId=" + indexScoreDetailId
                + ", indexId=" + indexId + ", result=" + result + "}";
    }
}
