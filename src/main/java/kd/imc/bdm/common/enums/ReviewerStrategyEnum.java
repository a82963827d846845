/*
 * Reviewer strategy codes read through getCode: "1" for an appointed reviewer, "2" for manual
 * entry.
 */
package kd.imc.bdm.common.enums;

/**
 * 复核人策略：指定或手工录入
 */
public enum ReviewerStrategyEnum {
    APPOINT_REVIEWER("1"),
    PERSON_EDIT("2");

    private final String code;

    ReviewerStrategyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
