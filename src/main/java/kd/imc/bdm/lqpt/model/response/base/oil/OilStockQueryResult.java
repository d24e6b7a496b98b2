/*
 * Holds one product's oil stock figures, bound from the decrypted query data. The quantities use
 * BigDecimal, so fastjson keeps the platform's decimal digits exactly instead of rounding through
 * double.
 */
package kd.imc.bdm.lqpt.model.response.base.oil;

import java.math.BigDecimal;

/**
 * 成品油库存项
 */
public class OilStockQueryResult {

    /**
     * 商品名称
     */
    private String spmc;

    /**
     * 商品编码
     */
    private String spbm;

    /**
     * 锁定标志
     */
    private String sdbz;

    /**
     * 成品油总库存
     */
    private BigDecimal cpyzkc;

    /**
     * 可使用成品油库存
     */
    private BigDecimal ksycpykc;

    /**
     * 已下载成品油库存
     */
    private BigDecimal yxzcpykc;

    /**
     * 已下载未使用成品油库存
     */
    private BigDecimal yxzwsycpykc;

    public String getSpmc() {
        return spmc;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getSpbm() {
        return spbm;
    }

    public void setSpbm(String spbm) {
        this.spbm = spbm;
    }

    /**
     * The lock flag stays the platform's raw text; nothing in this class interprets it.
     */
    public String getSdbz() {
        return sdbz;
    }

    public void setSdbz(String sdbz) {
        this.sdbz = sdbz;
    }

    public BigDecimal getCpyzkc() {
        return cpyzkc;
    }

    public void setCpyzkc(BigDecimal cpyzkc) {
        this.cpyzkc = cpyzkc;
    }

    public BigDecimal getKsycpykc() {
        return ksycpykc;
    }

    public void setKsycpykc(BigDecimal ksycpykc) {
        this.ksycpykc = ksycpykc;
    }

    public BigDecimal getYxzcpykc() {
        return yxzcpykc;
    }

    public void setYxzcpykc(BigDecimal yxzcpykc) {
        this.yxzcpykc = yxzcpykc;
    }

    /**
     * Each stock figure is stored as returned. This class computes nothing from the separate
     * totals, so any consistency between them depends on the platform's reply.
     */
    public BigDecimal getYxzwsycpykc() {
        return yxzwsycpykc;
    }

    public void setYxzwsycpykc(BigDecimal yxzwsycpykc) {
        this.yxzwsycpykc = yxzwsycpykc;
    }
}
