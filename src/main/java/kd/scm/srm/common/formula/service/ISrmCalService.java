package kd.scm.srm.common.formula.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.SrmAutoCalCtxModel;
import kd.scm.srm.common.formula.model.SrmFormulaModel;

/**
 * 公式取数计算服务
 */
public interface ISrmCalService {

    /** 计算模型中（第一个）供应商的结果 */
    SrmGetAutoScoreReq queryDataSet(SrmFormulaModel req, DynamicObject dy, SrmAutoCalCtxModel ctx);

    /** 计算模型中每个请求行的结果 */
    List<SrmGetAutoScoreReq> queryDataSetBatch(SrmFormulaModel req, DynamicObject dy, SrmAutoCalCtxModel ctx);
}
