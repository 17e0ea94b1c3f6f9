// Stand-in for the shared SCM library's SrmCommonUtil.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class SrmCommonUtil {

    private static final String SRM_APP = "XV1IC150UR4";

    public static long getPkValue(DynamicObject object) {
        return object == null ? 0L : Long.parseLong(String.valueOf(object.getPkValue()));
    }

    /** Saves through the save operation: succed, and the error messages when it failed. */
    public static Map<String, Object> saveDynamicObject(String entity, DynamicObject... objects) {
        OperationResult result = OperationServiceHelper.executeOperate("save", entity, objects, null);
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("succed", result.isSuccess());
        resultMap.put("message", ExceptionUtil.getErrorInfoDetails(result.getAllErrorOrValidateInfo()));
        return resultMap;
    }

    /** The SRM switches: purchase-org control, category control, and the external ERP. */
    public static Map<String, Boolean> getSrmParameter() {
        Map<String, Boolean> parameters = new HashMap<>();
        for (String key : new String[] {"ispurorg", "iscategory", "isuseeas"}) {
            parameters.put(key, Boolean.TRUE.equals(ParamUtil.getBooleanParam(SRM_APP, key)));
        }
        return parameters;
    }

    /** Whether an enabled srm_blackenterprise record names this supplier, credit code or name. */
    public static boolean isBlackEnterpirse(long supplierId, String creditCode, String name) {
        QFilter match = new QFilter("supplier", "=", supplierId).and("supplier", "!=", 0L);
        if (creditCode != null && !creditCode.trim().isEmpty()) {
            match.or("number", "=", creditCode);
        }
        if (name != null && !name.trim().isEmpty()) {
            match.or("name", "=", name);
        }
        QFilter active = new QFilter("isblacklist", "=", true).and("enable", "=", "1");
        return QueryServiceHelper.exists("srm_blackenterprise", new QFilter[] {active, match});
    }
}
