/*
 * Casts businesskeys to a list of ids unchecked and passes it to
 * SrmApproveUtil.updateSupplierTempExpiry with false.
 */
package kd.scm.srm.common.service;

import java.util.List;

import kd.bos.kdtx.common.CommonParam;
import kd.scm.srm.common.SrmApproveUtil;

/**
 * 补偿服务（scm/srm/SupplierTempDisableService）：关闭临时供应商有效期。
 * businesskeys 为供应商库供应商id，与补偿开关关闭时的处理相同。
 */
public class SupplierTempDisableService {

    @SuppressWarnings("unchecked")
    public void supapprovetempDisable(CommonParam param) {
        SrmApproveUtil.updateSupplierTempExpiry((List<Long>) param.get("businesskeys"), false);
    }
}
