/*
 * Subclasses supply the ability and interface codes that LqptAbilityService joins into the URL
 * path. JSON.toJSONString of the instance becomes the plaintext body, so only getter-backed
 * business fields such as nsrsbh reach the platform.
 */
package kd.imc.bdm.lqpt.model.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 乐企请求基类。子类实现 getAbilityId/getServiceId 给出能力编码和接口编码，需要类型化的响应时覆盖
 * getResponseClass；这三个方法不进入报文（基类上的 serialize = false 随覆盖方法生效），报文只含业务字段。
 */
public abstract class LqptRequest {

    /**
     * 纳税人识别号
     */
    private String nsrsbh;

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    /**
     * 能力编码
     */
    @JSONField(serialize = false)
    public abstract String getAbilityId();

    /**
     * 接口编码
     */
    @JSONField(serialize = false)
    public abstract String getServiceId();

    /**
     * 解密后的响应报文转换成的类型，默认为 JSONObject
     */
    @JSONField(serialize = false)
    public Class<?> getResponseClass() {
        // With this default the data stays untyped, and callers cast getData() to JSONObject.
        return JSONObject.class;
    }
}
