/*
 * Bundles one formula's run under one evaluation plan: plan, org and period settings, the formula
 * and index ids, and the request rows grouped by supplier id. SrmDataSetTranFormUtils combines it
 * with a data set to produce scores. SrmCalResultHelper uses its plan, formula, org and dates for
 * every result it saves. evaDimension and indexId have setters but are read in this class only by
 * toString.
 */
package kd.scm.srm.common.formula.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.scm.srm.common.formula.SrmAutoFormulaReq;

/**
 * 公式计算模型：一个公式在一个评估方案下要计算的供应商及其请求行
 */
public class SrmFormulaModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long evaplanId;
    private Long orgId;
    private String evaDimension;
    private Date startDate;
    private Date endDate;
    private Long formulaId;
    private Long indexId;
    /**
     * Which supplier counts as first in dataSetChangeToMap follows this map's iteration order,
     * which a HashMap does not fix.
     */
    private Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> supplierIds;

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

    public Long getFormulaId() {
        return formulaId;
    }

    public void setFormulaId(Long formulaId) {
        this.formulaId = formulaId;
    }

    public void setIndexId(Long indexId) {
        this.indexId = indexId;
    }

    /** 供应商id -> 该供应商的请求行 */
    public Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> getSupplierIds() {
        return supplierIds;
    }

    public void setSupplierIds(Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> supplierIds) {
        this.supplierIds = supplierIds;
    }

    @Override
    public String toString() {
        // Prints only the key set of supplierIds, not the rows, and null when the map is unset.
        return "SrmFormulaModel{evaplanId=" + evaplanId + ", orgId=" + orgId + ", evaDimension=" + evaDimension
                + ", startDate=" + startDate + ", endDate=" + endDate + ", formulaId=" + formulaId + ", indexId=" + indexId
                + ", supplierIds=" + (supplierIds == null ? null : supplierIds.keySet()) + "}";
    }
}
