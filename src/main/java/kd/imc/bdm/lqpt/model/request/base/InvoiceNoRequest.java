/*
 * Requests a batch of invoice numbers under the invoicing ability. lysl is sent alongside nsrsbh,
 * and an unset lysl goes out as 0. The decrypted reply is bound to InvoiceNoResponse rather than
 * left as a JSONObject.
 */
package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.InvoiceNoResponse;

/**
 * 全电发票批量赋码请求
 */
public class InvoiceNoRequest extends LqptRequest {

    /**
     * 领用数量
     */
    private int lysl;

    public int getLysl() {
        return lysl;
    }

    public void setLysl(int lysl) {
        this.lysl = lysl;
    }

    @Override
    public String getAbilityId() {
        return LqptInterfaceConstant.ABILITY_KAIPIAO;
    }

    @Override
    public String getServiceId() {
        return LqptInterfaceConstant.INTERFACE_QDFPPLFM;
    }

    @Override
    public Class<?> getResponseClass() {
        return InvoiceNoResponse.class;
    }
}
