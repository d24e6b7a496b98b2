/*
 * Carries only nsrsbh; the interface code comes from the constructor. One class therefore serves
 * several invoicing queries that need nothing else, as SxedService, TaxpayerService and
 * SpbmAndSlvService build it.
 */
package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 只带纳税人识别号的开票能力请求：授信额度查询、有效期调整、纳税人基本/风险信息查询、可用税率查询
 */
public class TaxpayerRequest extends LqptRequest {

    private final String serviceId;

    public TaxpayerRequest(String nsrsbh, String serviceId) {
        setNsrsbh(nsrsbh);
        this.serviceId = serviceId;
    }

    @Override
    public String getAbilityId() {
        return LqptInterfaceConstant.ABILITY_KAIPIAO;
    }

    @Override
    public String getServiceId() {
        return serviceId;
    }
}
