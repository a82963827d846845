/*
 * Validation error types; the only constant, FAIL, exposes the code "fail".
 */
package kd.imc.bdm.common.message.constant;

/**
 * 校验错误类型
 */
public enum ErrorType {
    FAIL("fail");

    private final String code;

    ErrorType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
