/*
 * Looks up invoice goods lines for a product name from two sources and returns both. One source is
 * the org's goods-info entries, loaded from the database and filtered in memory. The other is the
 * tax classification codes the invoice cloud matches by name. A failed cloud call is only logged,
 * so local matches alone still give SUCCESS. The reply is FAIL only when both sources come back
 * empty.
 */
package kd.imc.bdm.common.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.model.GoodsInfoResponse;
import kd.imc.bdm.common.model.GoodsInfoRuquest;

import org.apache.commons.lang3.StringUtils;

/**
 * 开票商品信息查询
 */
public class OpenInvoiceService {

    private static final Log logger = LogFactory.getLog(OpenInvoiceService.class);

    /**
     * 组织的商品信息中名称（及给出的税收分类编码、税率）相符的开票项，和发票云按名称智能匹配的税收分类编码；都没有时为 FAIL
     */
    public GoodsInfoResponse queryGoodsInfoByFpyAndEpInfoRule(GoodsInfoRuquest request) {
        List<JSONObject> goodsInfos = new ArrayList<>();
        // Loads every goods-info record of the org with only its entry lines' name, tax code and
        // rate. Filtering by name happens in the loop, not in the query.
        DynamicObject[] goodsInfoList = BusinessDataServiceHelper.load("bdm_goods_info",
                "org,bdm_goods_info_item.goodsname,bdm_goods_info_item.taxcode,bdm_goods_info_item.taxrate",
                new QFilter("org.number", "=", request.getOrgNumber()).toArray());
        for (DynamicObject goodsInfo : goodsInfoList) {
            for (DynamicObject item : goodsInfo.getDynamicObjectCollection("bdm_goods_info_item")) {
                if (isMatch(request, item)) {
                    // Passing true keeps insertion order, so the keys serialize as goodsname,
                    // spbm, taxrate.
                    JSONObject info = new JSONObject(true);
                    info.put("goodsname", item.getString("goodsname"));
                    // Reads the number of the referenced tax code, so spbm holds the code text.
                    info.put("spbm", item.getString("taxcode.number"));
                    info.put("taxrate", item.getBigDecimal("taxrate"));
                    goodsInfos.add(info);
                }
            }
        }

        JSONObject body = new JSONObject();
        body.put("goodsName", request.getGoodsName());
        // Only the goods name is sent; the request's spbm and taxRate do not narrow the cloud
        // match.
        JSONObject result = AwsFpyService.newInstance().getAppJsonWithToken("match_spbm", body);
        JSONArray smartInfos = new JSONArray();
        if (ErrorType.SUCCESS.getCode().equals(result.getString("errcode"))) {
            // On success the cloud's data array replaces the empty default.
            smartInfos = result.getJSONArray("data");
        } else {
            logger.info("发票云匹配税收分类编码失败:{}", result.toJSONString());
        }

        GoodsInfoResponse response = new GoodsInfoResponse();
        // Suppose no local line matches and the cloud fails: both are empty, giving FAIL with the
        // goods name in the message. With one local match and a cloud failure, the reply is
        // SUCCESS with smartInfos "[]".
        if (goodsInfos.isEmpty() && smartInfos.isEmpty()) {
            response.setErrorCode(ErrorType.FAIL.getCode());
            response.setDescription(String.format(ResManager.loadKDString("未找到商品[%s]的商品信息及税收分类编码",
                    "OpenInvoiceService_0", "imc-bdm-lqpt"), request.getGoodsName()));
            return response;
        }
        response.setErrorCode(ErrorType.SUCCESS.getCode());
        response.setGoodsInfos(goodsInfos);
        response.setSmartInfos(smartInfos.toJSONString());
        return response;
    }

    private static boolean isMatch(GoodsInfoRuquest request, DynamicObject item) {
        // All three tests must pass. Names must be exactly equal (case-sensitive, two nulls count
        // as equal). A non-blank spbm must equal the line's tax code. A non-blank rate must equal
        // the line's rate by value.
        return StringUtils.equals(request.getGoodsName(), item.getString("goodsname"))
                && (StringUtils.isBlank(request.getSpbm()) || request.getSpbm().equals(item.getString("taxcode.number")))
                && (StringUtils.isBlank(request.getTaxRate())
                || new BigDecimal(request.getTaxRate()).compareTo(item.getBigDecimal("taxrate")) == 0);
    }
}
