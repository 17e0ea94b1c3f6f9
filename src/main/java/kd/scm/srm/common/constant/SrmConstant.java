package kd.scm.srm.common.constant;

/**
 * 供应商关系管理（SRM）公共常量
 */
public class SrmConstant {

    /**
     * 准入节点分录上的准入点字段（引用 srm_accessnode）
     */
    public static final String ACCESS_NODE = "accessnode";
}
