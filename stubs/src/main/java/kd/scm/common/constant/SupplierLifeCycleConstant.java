// Stand-in for the shared SCM library's SupplierLifeCycleConstant: ids of the preset bd_supplierstatus records.
package kd.scm.common.constant;

public class SupplierLifeCycleConstant {

    public static final long SUPSTATUS_NORMAL = 880835462149703680L;
    public static final long SUPSTATUS_POTENTIAL = 880835462149703681L;
    public static final long SUPSTATUS_QUIT = 880835462149703682L;
    public static final long SUPSTATUS_INVALID = 880835462149703683L;
}
