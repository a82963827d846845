/*
 * Buyer types of an invoice, each carrying a code string from "1" to "3" that getTypeCode returns.
 */
package kd.imc.bdm.common.constant;

/**
 * 购方类型：企业、个人、非企业性单位
 */
public enum InvoiceBuyerTypeEnum {
    company("1"),
    person("2"),
    NO_COMPANY_PERSON("3");

    private final String typeCode;

    InvoiceBuyerTypeEnum(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
