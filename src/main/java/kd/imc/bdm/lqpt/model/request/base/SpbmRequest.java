/*
 * Queries tax classification codes; the codes default to the general invoicing ones and can be
 * replaced before sending. getResponseClass is not overridden, so the data arrives as a JSONObject
 * whose resultList SpbmAndSlvService reads.
 */
package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 查询税收分类编码请求，能力和接口可改（如卷烟编码 202040/CXJYSSFLBM），响应为 JSONObject（resultList）
 */
public class SpbmRequest extends LqptRequest {

    private String abilityId = LqptInterfaceConstant.ABILITY_KAIPIAO;

    private String serviceId = LqptInterfaceConstant.INTERFACE_CXSSFLBM;

    @Override
    public String getAbilityId() {
        return abilityId;
    }

    /**
     * A null or blank value makes LqptAbilityService.newInstance throw CONNECT_ABILITY_EMPTY; the
     * same holds for setServiceId with CONNECT_SERVICE_EMPTY.
     */
    public void setAbilityId(String abilityId) {
        this.abilityId = abilityId;
    }

    @Override
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
