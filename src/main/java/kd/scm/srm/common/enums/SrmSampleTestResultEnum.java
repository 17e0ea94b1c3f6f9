/*
 * Lists the two sample test results, each with the string code returned by getVal and a
 * multi-language bridge that supplies its display text.
 */
package kd.scm.srm.common.enums;

import java.util.Objects;

import kd.scm.common.enums.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 寻源-样品试制-结果
 */
@SdkDeprecated
public enum SrmSampleTestResultEnum {
    QUALIFIED(new MultiLangEnumBridge("合格", "SrmSampleTestResultEnum_0", "scm-srm-common"), "1"),
    DISQUALIFIED(new MultiLangEnumBridge("不合格", "SrmSampleTestResultEnum_1", "scm-srm-common"), "2");
    private String name;
    private String val;
    private MultiLangEnumBridge bridge = null;

    @SdkDeprecated
    public String getVal() {
        return val;
    }

    /**
     * Every constant here carries a bridge, so the localized text from loadKDString is returned;
     * the name field only serves constants made with the name constructor.
     */
    public String getName() {
        if (Objects.nonNull(bridge)) {
            return bridge.loadKDString();
        }
        return name;
    }

    SrmSampleTestResultEnum(String name, String val) {
        this.name = name;
        this.val = val;
    }

    SrmSampleTestResultEnum(MultiLangEnumBridge bridge, String val) {
        this.val = val;
        this.bridge = bridge;
    }

}
