/*
 * Drawer strategy codes read through getCode: "1" for an appointed drawer, "2" for manual entry.
 */
package kd.imc.bdm.common.enums;

/**
 * 开票人策略：指定或手工录入
 */
public enum DrawerStrategyEnum {
    APPOINT_DRAWER("1"),
    PERSON_EDIT("2");

    private final String code;

    DrawerStrategyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
