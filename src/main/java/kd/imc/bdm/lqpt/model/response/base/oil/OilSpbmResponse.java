/*
 * Typed data of the oil code query; resultList stays null when the decrypted data has no such key.
 */
package kd.imc.bdm.lqpt.model.response.base.oil;

import java.util.List;

/**
 * 查询成品油可用税收分类编码响应
 */
public class OilSpbmResponse {

    private List<OilSpbmItem> resultList;

    public List<OilSpbmItem> getResultList() {
        return resultList;
    }

    public void setResultList(List<OilSpbmItem> resultList) {
        this.resultList = resultList;
    }
}
