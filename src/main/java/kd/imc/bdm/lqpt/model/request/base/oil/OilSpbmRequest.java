/*
 * Queries usable oil product codes under the oil invoicing ability, sending sjswjgdm alongside
 * nsrsbh. The decrypted data is bound to OilSpbmResponse, so the caller receives a typed list of
 * OilSpbmItem instead of a JSONObject.
 */
package kd.imc.bdm.lqpt.model.request.base.oil;

import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.oil.OilSpbmResponse;

/**
 * 查询成品油可用税收分类编码请求
 */
public class OilSpbmRequest extends LqptRequest {

    /**
     * 省级税务机关代码
     */
    private String sjswjgdm;

    public String getSjswjgdm() {
        return sjswjgdm;
    }

    public void setSjswjgdm(String sjswjgdm) {
        this.sjswjgdm = sjswjgdm;
    }

    @Override
    public String getAbilityId() {
        return LqptInterfaceConstant.ABILITY_KAIPIAO_OIL;
    }

    @Override
    public String getServiceId() {
        return LqptInterfaceConstant.CXCPYKYSSFLBM;
    }

    @Override
    public Class<?> getResponseClass() {
        return OilSpbmResponse.class;
    }
}
