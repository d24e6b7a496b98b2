/*
 * One tax classification row from the platform's resultList, filled by toJavaList in
 * dispatchLqTaxCode, which matches JSON keys to these field names. convertSpbmListToDynamicObject
 * also copies any field whose name matches a bdm_lqpt_spbm property, so renaming a field can
 * silently stop that copy.
 */
package kd.imc.bdm.lqpt.model.response.base;

/**
 * 税收分类编码项
 */
public class SpbmResponseItem {

    /**
     * 商品和服务税收分类合并编码
     */
    private String sphfwssflhbbm;

    /**
     * 商品和服务名称
     */
    private String sphfwmc;

    /**
     * 商品和服务分类简称
     */
    private String sphfwfljc;

    /**
     * 增值税税率
     */
    private String zzssl;

    /**
     * 说明
     */
    private String sm;

    /**
     * 增值税特殊管理
     */
    private String zzstsgl;

    /**
     * 增值税政策依据
     */
    private String zzszcyj;

    /**
     * 消费税政策依据
     */
    private String xfszcyj;

    /**
     * 消费税特殊内容代码
     */
    private String xfstsnrdm;

    /**
     * 消费税管理
     */
    private String xfsgl;

    /**
     * 关键字
     */
    private String gjz;

    /**
     * 对应统计局编码
     */
    private String dytjjbm;

    /**
     * 是否汇总项
     */
    private String sfhzx;

    /**
     * 特定要素类型代码
     */
    private String tdyslxdm;

    /**
     * Becomes number on both bdm_lqpt_spbm and bd_taxcode. syncTaxCode2Base looks up bd_taxcode by
     * this value and creates a new record when none matches.
     */
    public String getSphfwssflhbbm() {
        return sphfwssflhbbm;
    }

    public void setSphfwssflhbbm(String sphfwssflhbbm) {
        this.sphfwssflhbbm = sphfwssflhbbm;
    }

    /**
     * Written to name on both local entities, replacing the existing name of a matched bd_taxcode
     * record.
     */
    public String getSphfwmc() {
        return sphfwmc;
    }

    public void setSphfwmc(String sphfwmc) {
        this.sphfwmc = sphfwmc;
    }

    /**
     * Written to simplename on bd_taxcode by syncTaxCode2Base.
     */
    public String getSphfwfljc() {
        return sphfwfljc;
    }

    public void setSphfwfljc(String sphfwfljc) {
        this.sphfwfljc = sphfwfljc;
    }

    /**
     * Written unchanged into bd_taxcode taxrate; it stays the platform's text and no numeric
     * conversion happens here.
     */
    public String getZzssl() {
        return zzssl;
    }

    public void setZzssl(String zzssl) {
        this.zzssl = zzssl;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public String getZzstsgl() {
        return zzstsgl;
    }

    public void setZzstsgl(String zzstsgl) {
        this.zzstsgl = zzstsgl;
    }

    public String getZzszcyj() {
        return zzszcyj;
    }

    public void setZzszcyj(String zzszcyj) {
        this.zzszcyj = zzszcyj;
    }

    public String getXfszcyj() {
        return xfszcyj;
    }

    public void setXfszcyj(String xfszcyj) {
        this.xfszcyj = xfszcyj;
    }

    public String getXfstsnrdm() {
        return xfstsnrdm;
    }

    public void setXfstsnrdm(String xfstsnrdm) {
        this.xfstsnrdm = xfstsnrdm;
    }

    public String getXfsgl() {
        return xfsgl;
    }

    public void setXfsgl(String xfsgl) {
        this.xfsgl = xfsgl;
    }

    public String getGjz() {
        return gjz;
    }

    public void setGjz(String gjz) {
        this.gjz = gjz;
    }

    public String getDytjjbm() {
        return dytjjbm;
    }

    public void setDytjjbm(String dytjjbm) {
        this.dytjjbm = dytjjbm;
    }

    /**
     * Kept as the platform's raw text. syncTaxCode2Base maps Y or 1 to "1", and anything else,
     * null included, to "0".
     */
    public String getSfhzx() {
        return sfhzx;
    }

    public void setSfhzx(String sfhzx) {
        this.sfhzx = sfhzx;
    }

    /**
     * querySpbmFromLq deletes only local rows whose stored value is neither 01 nor 15. The value
     * is stored because the entity has a property of the same name that the automatic copy fills.
     */
    public String getTdyslxdm() {
        return tdyslxdm;
    }

    public void setTdyslxdm(String tdyslxdm) {
        this.tdyslxdm = tdyslxdm;
    }
}
