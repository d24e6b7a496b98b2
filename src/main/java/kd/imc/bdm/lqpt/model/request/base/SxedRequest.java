/*
 * Downloads or returns credit quota. The constructor fixes the interface to the quota
 * download/return service, and the invoicing ability comes from TaxpayerRequest. The immutable
 * czlx and sxed are serialized with nsrsbh.
 */
package kd.imc.bdm.lqpt.model.request.base;

import java.math.BigDecimal;

import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;

/**
 * 下载/退回授信额度请求
 */
public class SxedRequest extends TaxpayerRequest {

    /**
     * 操作类型：0 下载，1 退回
     */
    private final String czlx;

    /**
     * 授信额度
     */
    private final BigDecimal sxed;

    public SxedRequest(String nsrsbh, String czlx, BigDecimal sxed) {
        super(nsrsbh, LqptInterfaceConstant.INTERFACE_XZTHSXED);
        this.czlx = czlx;
        this.sxed = sxed;
    }

    public String getCzlx() {
        return czlx;
    }

    public BigDecimal getSxed() {
        return sxed;
    }
}
