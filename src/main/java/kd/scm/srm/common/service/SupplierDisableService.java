/*
 * Casts businesskeys to a list of ids without checking its element type and passes it to
 * SrmApproveUtil.updateSupplierStatus with false.
 */
package kd.scm.srm.common.service;

import java.util.List;

import kd.bos.kdtx.common.CommonParam;
import kd.scm.srm.common.SrmApproveUtil;

/**
 * 补偿服务（scm/srm/SupplierDisableService）：禁用主数据供应商。
 * businesskeys 为主数据供应商id，与补偿开关关闭时 SrmApproveUtil.updateSupplierDisableStatus 的处理相同。
 */
public class SupplierDisableService {

    @SuppressWarnings("unchecked")
    public void bdSupplierDisable(CommonParam param) {
        SrmApproveUtil.updateSupplierStatus((List<Long>) param.get("businesskeys"), false);
    }
}
