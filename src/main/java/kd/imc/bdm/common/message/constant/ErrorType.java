/*
 * Two reply codes held as strings; callers compare getCode() with an errcode text.
 */
package kd.imc.bdm.common.message.constant;

/**
 * 接口返回码
 */
public enum ErrorType {
    SUCCESS("0000"),
    FAIL("9999");

    private final String code;

    ErrorType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
