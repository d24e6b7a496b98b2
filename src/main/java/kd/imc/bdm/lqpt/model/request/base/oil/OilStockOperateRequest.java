/*
 * Downloads or returns oil stock under the oil invoicing ability. spbm, sqlx, ptbh, ywlsh, the
 * quantity field and nsrsbh all go into the encrypted body. No response class is overridden, so
 * the reply data stays a JSONObject for the caller to read.
 */
package kd.imc.bdm.lqpt.model.request.base.oil;

import java.math.BigDecimal;

import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 下载或退回成品油库存请求
 */
public class OilStockOperateRequest extends LqptRequest {

    /**
     * 商品编码
     */
    private String spbm;

    /**
     * 数量
     */
    private BigDecimal sl;

    /**
     * 申请类型：0下载，1退回
     */
    private String sqlx;

    /**
     * 平台编号
     */
    private String ptbh;

    /**
     * 业务流水号
     */
    private String ywlsh;

    public String getSpbm() {
        return spbm;
    }

    public void setSpbm(String spbm) {
        this.spbm = spbm;
    }

    public BigDecimal getSl() {
        return sl;
    }

    public void setSl(BigDecimal sl) {
        this.sl = sl;
    }

    public String getSqlx() {
        return sqlx;
    }

    /**
     * The value is sent exactly as given; no check here limits it to the download or return codes
     * named on the field.
     */
    public void setSqlx(String sqlx) {
        this.sqlx = sqlx;
    }

    public String getPtbh() {
        return ptbh;
    }

    public void setPtbh(String ptbh) {
        this.ptbh = ptbh;
    }

    public String getYwlsh() {
        return ywlsh;
    }

    /**
     * Passed through unchanged; nothing here generates or checks it for uniqueness.
     */
    public void setYwlsh(String ywlsh) {
        this.ywlsh = ywlsh;
    }

    @Override
    public String getAbilityId() {
        return LqptInterfaceConstant.ABILITY_KAIPIAO_OIL;
    }

    @Override
    public String getServiceId() {
        return LqptInterfaceConstant.XZHTHCPYKC;
    }
}
