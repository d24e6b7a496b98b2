/*
 * Submits an account to the invoice cloud for syncing, then asks for that sync's result. The two
 * calls share state through CacheHelper: syncAccount stores the returned task id under a key built
 * from the parameter JSON, and querySyncResult finds it only when given equal parameter JSON.
 */
package kd.imc.bdm.common.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.CacheHelper;

/**
 * 全电账号同步：把账号交给发票云同步，并查询该次同步的结果
 */
public class AllEleAccountSyncServiceImpl {

    /** 账号最近一次同步的任务号，缓存一天 */
    private static final String TASK_CACHE_KEY = "bdm_allele_account_sync_";

    /**
     * @return 发票云的应答，成功时 data.taskId 为同步任务号
     */
    public JSONObject syncAccount(JSONObject param) {
        JSONObject result = AwsFpyService.newInstance().getAppJsonWithToken("sync_account", param);
        if (ErrorType.SUCCESS.getCode().equals(result.getString("errcode"))) {
            // The key is the prefix plus the serialized param, so the same fields in the same
            // order are needed to find the task id again. It expires after 86400 seconds, which is
            // one day.
            CacheHelper.put(TASK_CACHE_KEY + JSON.toJSONString(param), result.getJSONObject("data").getString("taskId"), 86400);
        }
        return result;
    }

    /**
     * 同一账号最近一次同步的结果（发票云的应答）
     */
    public JSONObject querySyncResult(JSONObject param) {
        JSONObject body = new JSONObject();
        // When nothing is cached or the entry has expired, CacheHelper returns null and taskId is
        // null.
        body.put("taskId", CacheHelper.get(TASK_CACHE_KEY + JSON.toJSONString(param)));
        return AwsFpyService.newInstance().getAppJsonWithToken("sync_result", body);
    }
}
