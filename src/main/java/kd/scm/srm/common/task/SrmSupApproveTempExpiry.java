/*
 * Runs as a scheduled task over temporary supplier approval records whose tempstatus is "B" and
 * billstatus is "C", in two independent steps. Records expiring before the end of today are
 * passed, as a filter, to SrmApproveUtil.updateSupplierTempExpiry. The remaining records get their
 * remaindate recalculated and saved. Each step has its own try block, so a failure in the first
 * step still lets the second run.
 */
package kd.scm.srm.common.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.srm.common.SrmApproveUtil;

/**
 * @describe 审核表单-临时供应商过期
 */
public class SrmSupApproveTempExpiry extends AbstractTask {

    private static Log log = LogFactory.getLog(SrmSupApproveTempExpiry.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Date now = new Date();
        Date todayStart = DateUtil.formatStartDate(now);
        Date todayEnd = DateUtil.formatEndDate(now);

        QFilter qFilter = new QFilter("tempstatus", "=", "B");
        // This bound complements the expirydate >= todayEnd test in the second step, so no record
        // is picked up by both steps.
        qFilter.and("expirydate", "<", todayEnd);
        qFilter.and("billstatus", "=", "C");
        try {
            SrmApproveUtil.updateSupplierTempExpiry(qFilter, true);
        } catch (Exception e) {
            log.error("临时供应商过期处理异常", e);
        }

        try {
            QFilter activeQFilter = new QFilter("tempstatus", "=", "B");
            activeQFilter.and("billstatus", "=", "C");
            activeQFilter.and("expirydate", ">=", todayEnd);
            DynamicObject[] activeSuppliers = BusinessDataServiceHelper.load("srm_supapprovetemp",
                    "id,expirydate,remaindate", activeQFilter.toArray());
            if (activeSuppliers != null && activeSuppliers.length > 0) {
                for (DynamicObject temp : activeSuppliers) {
                    Date expirydate = temp.getDate("expirydate");
                    if (expirydate != null) {
                        // This counts whole days from todayStart, truncated by integer division.
                        // An expiry 2.5 days after todayStart gives 216,000,000 ms / 86,400,000 =
                        // 2, and Math.max keeps the stored value from going below 0.
                        int days = (int) ((expirydate.getTime() - todayStart.getTime()) / (1000L * 60 * 60 * 24));
                        temp.set("remaindate", Integer.valueOf(Math.max(days, 0)));
                    }
                }
                SaveServiceHelper.update(activeSuppliers);
            }
        } catch (Exception e) {
            log.error("临时供应商剩余天数更新异常", e);
        }
    }
}
