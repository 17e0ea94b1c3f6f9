/*
 * Lists the three inspection results, each with a string code and a multi-language bridge for its
 * display text. The codes do not follow declaration order: NO_PASS holds "4" and
 * RECTIFICATION_REVIEW "3", so ordinal() cannot stand in for getVal().
 */
package kd.scm.srm.common.enums;

import java.util.Objects;

import kd.scm.common.enums.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 寻源-考察-考察结果
 */
@SdkDeprecated
public enum SrmSceneResultEnum {
    PASS(new MultiLangEnumBridge("通过", "SrmSceneResultEnum_0", "scm-srm-common"), "1"),
    NO_PASS(new MultiLangEnumBridge("不通过", "SrmSceneResultEnum_1", "scm-srm-common"), "4"),
    RECTIFICATION_REVIEW(new MultiLangEnumBridge("整改复评", "SrmSceneResultEnum_2", "scm-srm-common"), "3");
    
    private String name;
    private String val;
    private MultiLangEnumBridge bridge = null;

    @SdkDeprecated
    public String getVal() {
        return val;
    }

    /**
     * Each constant has a bridge, so this returns the loaded text rather than the name field.
     */
    public String getName() {
        if (Objects.nonNull(bridge)) {
            return bridge.loadKDString();
        }
        return name;
    }

    SrmSceneResultEnum(String name, String val) {
        this.name = name;
        this.val = val;
    }

    SrmSceneResultEnum(MultiLangEnumBridge bridge, String val) {
        this.val = val;
        this.bridge = bridge;
    }


}
