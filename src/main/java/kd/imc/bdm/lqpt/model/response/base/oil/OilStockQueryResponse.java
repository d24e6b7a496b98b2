/*
 * Typed data of the oil stock query, one OilStockQueryResult per product; resultList stays null if
 * the key is absent.
 */
package kd.imc.bdm.lqpt.model.response.base.oil;

import java.util.List;

/**
 * 查询成品油库存响应
 */
public class OilStockQueryResponse {

    private List<OilStockQueryResult> resultList;

    public List<OilStockQueryResult> getResultList() {
        return resultList;
    }

    public void setResultList(List<OilStockQueryResult> resultList) {
        this.resultList = resultList;
    }
}
