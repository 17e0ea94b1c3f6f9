// Stand-in for the shared SCM library's BillAssistConstant: ids of the preset bd_supplierstatus records.
package kd.scm.common.constant;

public class BillAssistConstant {

    public static final long SUPPLIER_STATUS_FORMAL = SupplierLifeCycleConstant.SUPSTATUS_NORMAL;
    public static final long SUPPLIER_STATUS_LATENT = SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL;
}
