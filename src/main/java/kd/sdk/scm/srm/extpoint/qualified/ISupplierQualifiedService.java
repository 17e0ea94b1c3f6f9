package kd.sdk.scm.srm.extpoint.qualified;

import java.util.List;

/**
 * 合格供应商同步扩展点：可在执行前调整步骤列表
 */
@FunctionalInterface
public interface ISupplierQualifiedService {

    /**
     * @param actions 待执行的步骤，可原地修改
     * @param method  调用的流程：handlerModify 或 generateQualifiedAndModify
     */
    void replaceAction(List<SyncIndividualizeAction> actions, String method);
}
