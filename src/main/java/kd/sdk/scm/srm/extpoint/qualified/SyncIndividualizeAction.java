/*
 * One step in an ordered list; every step reads and writes the same context and result objects
 * passed to doAction.
 */
package kd.sdk.scm.srm.extpoint.qualified;

import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;

/**
 * 合格供应商同步的一个步骤，按顺序在同一上下文和结果上执行
 */
public interface SyncIndividualizeAction {

    void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult individualizeResult);
}
