/*
 * Query input for OpenInvoiceService. A blank spbm or taxRate drops that criterion from the match.
 */
package kd.imc.bdm.common.model;

/**
 * 商品信息查询请求：组织编码、商品名称，可选税收分类编码、税率
 */
public class GoodsInfoRuquest {

    private String orgNumber;

    private String goodsName;

    private String spbm;

    /**
     * Parsed with new BigDecimal and compared by value, so "0.130" matches 0.13. Non-numeric text
     * throws NumberFormatException.
     */
    private String taxRate;

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getSpbm() {
        return spbm;
    }

    public void setSpbm(String spbm) {
        this.spbm = spbm;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }
}
