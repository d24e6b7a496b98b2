/*
 * LqptAbilityService returns this for both platform and local failures. errcode holds the
 * platform's Error code, the decrypted returncode, a LqptErrorCode code, or SUCCESS_CODE. In that
 * service, data is set only on the success path.
 */
package kd.imc.bdm.lqpt.model.response;

import kd.bos.exception.ErrorCode;

/**
 * 乐企响应：errcode 为 "0000" 时成功，data 为按请求的响应类型转换后的报文
 */
public class LqptResponse {

    /**
     * 成功响应码
     */
    public static final String SUCCESS_CODE = "0000";

    private String errcode;

    private String description;

    private Object data;

    public LqptResponse(String errcode, String description) {
        this.errcode = errcode;
        this.description = description;
    }

    /**
     * Copies code and message from the ErrorCode, for example LqptErrorCode.PROTOCOL_ERROR when a
     * reply cannot be parsed.
     */
    public LqptResponse(ErrorCode errorCode) {
        this(errorCode.getCode(), errorCode.getMessage());
    }

    /**
     * Comparing from the constant side means a null errcode yields false instead of an exception.
     */
    public boolean success() {
        return SUCCESS_CODE.equals(errcode);
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
