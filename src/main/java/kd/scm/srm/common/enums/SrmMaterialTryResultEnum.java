/*
 * Lists the two sample trial results, each paired with the string code held in val and a
 * multi-language bridge for its display text.
 */
package kd.scm.srm.common.enums;

import java.util.Objects;

import kd.scm.common.enums.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 寻源-样品试制结果
 */
@SdkDeprecated
public enum SrmMaterialTryResultEnum {
    QUALIFIED(new MultiLangEnumBridge("合格", "SrmMaterialTryResultEnum_0", "scm-srm-common"), "1"),
    DISQUALIFIED(new MultiLangEnumBridge("不合格", "SrmMaterialTryResultEnum_1", "scm-srm-common"), "2");
    private String name;
    private String val;
    private MultiLangEnumBridge bridge = null;

    @SdkDeprecated
    public String getVal() {
        return val;
    }

    /**
     * Both constants are built with a bridge, so the name comes from loadKDString; the plain name
     * field is read only for a constant made with the name constructor.
     */
    public String getName() {
        if (Objects.nonNull(bridge)) {
            return bridge.loadKDString();
        }
        return name;
    }

    SrmMaterialTryResultEnum(String name, String val) {
        this.name = name;
        this.val = val;
    }

    SrmMaterialTryResultEnum(MultiLangEnumBridge bridge, String val) {
        this.val = val;
        this.bridge = bridge;
    }

}
