/*
 * Payee strategy codes read through getCode: "1" for an appointed payee, "2" for manual entry.
 */
package kd.imc.bdm.common.enums;

/**
 * 收款人策略：指定或手工录入
 */
public enum PayeeStrategyEnum {
    APPOINT_PAYEE("1"),
    PERSON_EDIT("2");

    private final String code;

    PayeeStrategyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
