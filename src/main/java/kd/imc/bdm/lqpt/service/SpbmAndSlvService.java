/*
 * Fetches tax classification codes and usable tax rates from the platform and keeps local copies.
 * Code lists come through dispatchLqTaxCode, which maps resultList onto SpbmResponseItem.
 * querySpbmFromLq replaces a taxpayer's stored codes, and syncTaxCode2Base merges a given list
 * into the shared bd_taxcode base data. Both query paths go through queryList, which turns any
 * failed reply into null so callers keep their stored data. The replacements run delete-then-save
 * inside a new transaction.
 */
package kd.imc.bdm.lqpt.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.SpbmRequest;
import kd.imc.bdm.lqpt.model.request.base.TaxpayerRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponseItem;

/**
 * 税收分类编码与可用税率服务
 */
public class SpbmAndSlvService {

    private static final Log logger = LogFactory.getLog(SpbmAndSlvService.class);

    /**
     * 调用乐企查询税收分类编码，失败时返回空列表
     */
    public List<SpbmResponseItem> dispatchLqTaxCode(SpbmRequest request) {
        JSONArray resultList = queryList(request);
        // A successful reply whose data has no resultList also gives null and therefore the empty
        // list.
        return resultList == null ? new ArrayList<>(1) : resultList.toJavaList(SpbmResponseItem.class);
    }

    /**
     * Builds one unsaved bdm_lqpt_spbm object per item, in list order. The array length equals
     * itemList.size(), so an empty list yields an empty array. Nothing is saved here.
     */
    public DynamicObject[] convertSpbmListToDynamicObject(String taxNo, List<SpbmResponseItem> itemList) {
        DynamicObject[] array = new DynamicObject[itemList.size()];
        for (int i = 0; i < array.length; i++) {
            SpbmResponseItem item = itemList.get(i);
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_spbm");
            obj.set("nsrsbh", taxNo);
            obj.set("create_time", new Date());
            obj.set("number", item.getSphfwssflhbbm());
            obj.set("name", item.getSphfwmc());
            // Converting the item gives its property names as keys. A field added to
            // SpbmResponseItem therefore reaches the entity automatically once the entity has a
            // property with the same name.
            JSONObject fields = (JSONObject) JSONObject.toJSON(item);
            for (String key : fields.keySet()) {
                if (obj.containsProperty(key)) {
                    obj.set(key, fields.get(key));
                }
            }
            array[i] = obj;
        }
        return array;
    }

    /**
     * 查询通用税收分类编码，替换该纳税人本地的通用编码（成品油01、卷烟15类型的保留）
     */
    public List<SpbmResponseItem> querySpbmFromLq(String taxNo) {
        SpbmRequest request = new SpbmRequest();
        request.setNsrsbh(taxNo);
        List<SpbmResponseItem> itemList = dispatchLqTaxCode(request);
        // Returning early on a failed or empty query leaves the stored codes untouched instead of
        // deleting them.
        if (itemList.isEmpty()) {
            return itemList;
        }
        DynamicObject[] array = convertSpbmListToDynamicObject(taxNo, itemList);
        // Delete and save share a new transaction. Any failure marks it for rollback and rethrows,
        // so the old codes survive a failed save.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                DeleteServiceHelper.delete("bdm_lqpt_spbm", new QFilter("nsrsbh", "=", taxNo).and("tdyslxdm", "not in", new String[]{"01", "15"}).toArray());
                SaveServiceHelper.save(array);
            } catch (Throwable e) {
                tx.markRollback();
                throw e;
            }
        }
        return itemList;
    }

    /**
     * 按编码同步到税收分类编码基础资料，一天内不再同步
     */
    public void syncTaxCode2Base(String version, List<SpbmResponseItem> itemList) {
        List<DynamicObject> saveList = new ArrayList<>(itemList.size());
        for (SpbmResponseItem item : itemList) {
            DynamicObject taxCode = BusinessDataServiceHelper.loadSingle("bd_taxcode", "id",
                    new QFilter("number", "=", item.getSphfwssflhbbm()).toArray());
            if (taxCode == null) {
                taxCode = BusinessDataServiceHelper.newDynamicObject("bd_taxcode");
                taxCode.set("number", item.getSphfwssflhbbm());
            }
            taxCode.set("name", item.getSphfwmc());
            taxCode.set("simplename", item.getSphfwfljc());
            taxCode.set("taxrate", item.getZzssl());
            // 汇总项：乐企为 Y/N，发票云为 1/0
            taxCode.set("sumitem", "Y".equals(item.getSfhzx()) || "1".equals(item.getSfhzx()) ? "1" : "0");
            taxCode.set("version", version);
            saveList.add(taxCode);
        }
        SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
        CacheHelper.put("bdmTaxCodeUpdateTask", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"), 24 * 3600);
        logger.info("同步税收分类编码{}条，版本{}", saveList.size(), version);
    }

    /**
     * 查询可用税率，替换该纳税人本地的税率
     */
    public void queryLvFromLq(String taxNo) {
        // Returns on failure with the stored rates kept. An empty resultList still deletes the
        // taxpayer's rates and saves nothing.
        JSONArray resultList = queryList(new TaxpayerRequest(taxNo, LqptInterfaceConstant.INTERFACE_CXKYSL));
        if (resultList == null) {
            return;
        }
        List<DynamicObject> saveList = new ArrayList<>(resultList.size());
        for (int i = 0; i < resultList.size(); i++) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_slv");
            obj.set("nsrsbh", taxNo);
            // Only slv is read from each element; other keys in the element are dropped.
            obj.set("slv", resultList.getJSONObject(i).getBigDecimal("slv"));
            obj.set("create_time", new Date());
            saveList.add(obj);
        }
        try (TXHandle tx = TX.requiresNew()) {
            try {
                DeleteServiceHelper.delete("bdm_lqpt_slv", new QFilter("nsrsbh", "=", taxNo).toArray());
                SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
            } catch (Throwable e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    /**
     * Logs the interface code and error on failure and returns null. On success the cast to
     * JSONObject holds because neither request passed here overrides getResponseClass.
     */
    private JSONArray queryList(LqptRequest request) {
        LqptResponse response = new LqptService().send(request);
        if (!response.success()) {
            logger.error("请求乐企{}失败{}:{}", request.getServiceId(), response.getErrcode(), response.getDescription());
            return null;
        }
        return ((JSONObject) response.getData()).getJSONArray("resultList");
    }
}
