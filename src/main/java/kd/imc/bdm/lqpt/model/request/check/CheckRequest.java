/*
 * Verifies an invoice under the check ability. fplx, fphm, kprq and je are serialized with nsrsbh,
 * and the reply stays a JSONObject because getResponseClass is not overridden.
 */
package kd.imc.bdm.lqpt.model.request.check;

import java.math.BigDecimal;

import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.Required;

/**
 * 发票查验请求
 */
public class CheckRequest extends LqptRequest {

    /**
     * 发票类型
     */
    private String fplx;

    /**
     * 发票号码
     */
    private String fphm;

    /**
     * 开票日期 yyyyMMdd
     */
    private String kprq;

    /**
     * 金额（不含税金额或价税合计）
     */
    @Required
    private BigDecimal je;

    public String getFplx() {
        return fplx;
    }

    public void setFplx(String fplx) {
        this.fplx = fplx;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getKprq() {
        return kprq;
    }

    /**
     * Stored and sent as the plain string given; nothing here parses or checks it against the
     * yyyyMMdd pattern.
     */
    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public BigDecimal getJe() {
        return je;
    }

    public void setJe(BigDecimal je) {
        this.je = je;
    }

    @Override
    public String getAbilityId() {
        return LqptInterfaceConstant.ABILITY_CHECK;
    }

    @Override
    public String getServiceId() {
        return LqptInterfaceConstant.LQCHECK;
    }
}
