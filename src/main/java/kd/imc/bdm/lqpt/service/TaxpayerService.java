/*
 * Fetches a taxpayer's basic or risk information from the platform and merges one node of the
 * reply into bdm_enterprise_info. The record is reached through the bdm_enterprise_baseinfo entry
 * whose number equals the tax number. Both public methods go through querySave and differ only in
 * interface code and node key.
 */
package kd.imc.bdm.lqpt.service;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.base.TaxpayerRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

/**
 * 纳税人信息服务：查询乐企的基本信息、风险信息并保存到企业信息
 */
public class TaxpayerService {

    public void queryAndSaveBaseInfo(String taxNo) {
        querySave(taxNo, LqptInterfaceConstant.INTERFACE_CXNSRJBXX, "jcxx");
    }

    public void queryAndSaveRiskInfo(String taxNo) {
        querySave(taxNo, LqptInterfaceConstant.INTERFACE_CXNSRFXXX, "fxxx");
    }

    /**
     * 把响应中 key 节点下与企业信息同名的字段写入该纳税人的 bdm_enterprise_info，没有则新建
     */
    private void querySave(String taxNo, String serviceId, String key) {
        // A failed reply becomes a KDBizException with its description, so nothing is loaded or
        // saved.
        LqptResponse response = new LqptService().send(new TaxpayerRequest(taxNo, serviceId));
        if (!response.success()) {
            throw new KDBizException(response.getDescription());
        }
        JSONObject info = ((JSONObject) response.getData()).getJSONObject(key);
        DynamicObject epBaseInfo = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", "id", new QFilter("number", "=", taxNo).toArray());
        // The enterprise info record is linked by epinfo to the base record's primary key; when
        // none exists, a new one is created with that link set.
        DynamicObject epInfo = BusinessDataServiceHelper.loadSingle("bdm_enterprise_info", "id", new QFilter("epinfo", "=", epBaseInfo.getPkValue()).toArray());
        if (epInfo == null) {
            epInfo = BusinessDataServiceHelper.newDynamicObject("bdm_enterprise_info");
            epInfo.set("epinfo", epBaseInfo.getPkValue());
        }
        // Only reply keys that are also entity properties are copied. Other keys are ignored, and
        // properties absent from the reply keep their stored values.
        for (String field : info.keySet()) {
            if (epInfo.containsProperty(field)) {
                epInfo.set(field, info.get(field));
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{epInfo});
    }
}
