/*
 * Runs an algo-based auto-score calculation: the context supplies the metadata entity, query
 * fields, a single pre-filter and the sort order, SrmDataSetTranFormUtils reshapes the raw rows,
 * and the reshaped rows are turned into score results. queryDataSet yields one result and
 * queryDataSetBatch a list, the batch variant also handing the entity object to the conversion.
 */
package kd.scm.srm.common.formula.service.impl;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.SrmAutoCalCtxModel;
import kd.scm.srm.common.formula.model.SrmFormulaModel;
import kd.scm.srm.common.formula.service.ISrmCalService;
import kd.scm.srm.common.formula.utils.SrmDataSetTranFormUtils;

public class SrmCalAlgoService implements ISrmCalService {

    private static final Log LOG = LogFactory.getLog(SrmCalAlgoService.class);

    @Override
    public SrmGetAutoScoreReq queryDataSet(SrmFormulaModel req, DynamicObject dy, SrmAutoCalCtxModel ctx) {
        if (LOG.isDebugEnabled()) {
            LOG.info("algo计算中，req={}", req.toString());
        }
        // Both DataSets are opened in try-with-resources, so the query and the transformed set are
        // closed even when the conversion throws.
        try (DataSet queryDataSet = QueryServiceHelper.queryDataSet("SrmCalAlgoService_queryDataSet", ctx.getMetadataCode(),
                ctx.getQueryFields(), new QFilter[]{ctx.getBeforeQFilter()}, ctx.getOrderby())) {
            SrmGetAutoScoreReq autoFormulaModel = null;
            try (DataSet finalDataSet = SrmDataSetTranFormUtils.transFormDataSet(queryDataSet, ctx)) {
                autoFormulaModel = SrmDataSetTranFormUtils.dataSetChangeToMap(finalDataSet, req, ctx);
            }
            if (LOG.isDebugEnabled()) {
                LOG.info("algo计算结果，autoFormulaModel={}", autoFormulaModel.toString());
            }
            return autoFormulaModel;
        }
    }

    @Override
    public List<SrmGetAutoScoreReq> queryDataSetBatch(SrmFormulaModel req, DynamicObject dy, SrmAutoCalCtxModel ctx) {
        // Unlike the single variant, dy is passed on to the batch conversion, and no debug tracing
        // is done.
        try (DataSet queryDataSet = QueryServiceHelper.queryDataSet("SrmCalAlgoService_queryDataSetBatch", ctx.getMetadataCode(),
                ctx.getQueryFields(), new QFilter[]{ctx.getBeforeQFilter()}, ctx.getOrderby())) {
            List<SrmGetAutoScoreReq> dataSetMap = null;
            try (DataSet finalDataSet = SrmDataSetTranFormUtils.transFormDataSet(queryDataSet, ctx)) {
                dataSetMap = SrmDataSetTranFormUtils.dataSetChangeToMapBatch(finalDataSet, req, dy, ctx);
            }
            return dataSetMap;
        }
    }
}
