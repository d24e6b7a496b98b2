/*
 * One entry of OilSpbmResponse.resultList. fastjson binds the spbm, spmc and spjc keys of each
 * decrypted list element by name, and ignores keys it does not know.
 */
package kd.imc.bdm.lqpt.model.response.base.oil;

/**
 * 成品油可用税收分类编码项
 */
public class OilSpbmItem {

    /**
     * 商品编码
     */
    private String spbm;

    /**
     * 商品名称
     */
    private String spmc;

    /**
     * 商品简称
     */
    private String spjc;

    public String getSpbm() {
        return spbm;
    }

    public void setSpbm(String spbm) {
        this.spbm = spbm;
    }

    public String getSpmc() {
        return spmc;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getSpjc() {
        return spjc;
    }

    public void setSpjc(String spjc) {
        this.spjc = spjc;
    }
}
