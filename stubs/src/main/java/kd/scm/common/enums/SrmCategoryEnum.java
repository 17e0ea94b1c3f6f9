// Stand-in for the shared SCM library's SrmCategoryEnum: statuses of a supplier category (1 potential, 2 valid,
// 3 frozen, 4 quit).
package kd.scm.common.enums;

public enum SrmCategoryEnum {
    VALID("2"), FREEZED("3");

    private final String val;

    SrmCategoryEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
