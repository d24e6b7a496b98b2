/*
 * Result holder filled by OpenInvoiceService. On failure only errorCode and description are set;
 * on success errorCode, goodsInfos and smartInfos are set.
 */
package kd.imc.bdm.common.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 商品信息查询结果：errorCode 为 ErrorType 的编码；goodsInfos 为匹配的商品信息，smartInfos 为发票云按名称匹配的税收分类编码（JSON）
 */
public class GoodsInfoResponse {

    private String errorCode;

    private String description;

    /**
     * Each element holds the keys goodsname, spbm and taxrate, in that order.
     */
    private List<JSONObject> goodsInfos;

    /**
     * Kept as JSON array text, not parsed objects. When the cloud match fails but local lines
     * exist, it is "[]".
     */
    private String smartInfos;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<JSONObject> getGoodsInfos() {
        return goodsInfos;
    }

    public void setGoodsInfos(List<JSONObject> goodsInfos) {
        this.goodsInfos = goodsInfos;
    }

    public String getSmartInfos() {
        return smartInfos;
    }

    public void setSmartInfos(String smartInfos) {
        this.smartInfos = smartInfos;
    }
}
