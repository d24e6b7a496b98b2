/*
 * Queries oil stock with no business field besides nsrsbh, under the oil invoicing ability. The
 * reply is bound to OilStockQueryResponse, one OilStockQueryResult per product.
 */
package kd.imc.bdm.lqpt.model.request.base.oil;

import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.oil.OilStockQueryResponse;

/**
 * 查询成品油库存请求
 */
public class OilStockQueryRequest extends LqptRequest {

    @Override
    public String getAbilityId() {
        return LqptInterfaceConstant.ABILITY_KAIPIAO_OIL;
    }

    @Override
    public String getServiceId() {
        return LqptInterfaceConstant.CXCPYKC;
    }

    @Override
    public Class<?> getResponseClass() {
        return OilStockQueryResponse.class;
    }
}
