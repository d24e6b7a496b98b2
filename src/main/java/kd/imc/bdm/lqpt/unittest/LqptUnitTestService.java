/*
 * Produces simulated tax-platform HTTP responses for tests. doPost first asks getResponseFromCache
 * for a cached mock reply. If that yields nothing, it loads a class by name through reflection and
 * calls the first public method named doPost with the same arguments, returning its string result.
 * If no such method exists, an empty string is returned. Any exception is rethrown as a
 * MsgException with code U0001.
 */
package kd.imc.bdm.lqpt.unittest;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.UUID;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.utils.SM4Util;

/**
 * 单元测试服务类
 */
public class LqptUnitTestService {
    public String doPost(LqEpConfig lqEpConfig, String abilityId, String serviceId, Map<String, String> headers, String content) {
        try {
            // 优先执行并返回缓存
            String cache = getResponseFromCache(lqEpConfig, abilityId, serviceId, content);
            if (StringUtils.isNotEmpty(cache)) {
                return cache;
            }
            // 反射执行单元测试代码
            Class<?> clazz = Class.forName("kd.imc.bdm.lqpttest.LqptUnitTestService");
            Method[] methods = clazz.getMethods();
            Method classMethod = null;
            for (Method meth : methods) {
                if ("doPost".equals(meth.getName())) {
                    classMethod = meth;
                    break;
                }
            }
            if (classMethod != null) {
                // newInstance needs an accessible no-argument constructor, and the result is cast
                // to String.
                return (String) classMethod.invoke(clazz.newInstance(), lqEpConfig, abilityId, serviceId, headers, content);
            }

        } catch (Exception e) {
            throw new MsgException("U0001", ResManager.loadKDString("解密失败", "LqptUnitTestService_1", "imc-bdm-lqpt"));
        }
        return "";
    }

    /**
     * 获取系统缓存存入的模拟的税务返回json，取不到或出错时返回空串
     */
    public String getResponseFromCache(LqEpConfig lqEpConfig, String abilityId, String serviceId, String content) {
        try {
            // The cache key is "Lq-" followed by the service id.
            String cache = CacheHelper.get("Lq-" + serviceId);
            if (StringUtils.isEmpty(cache)) {
                return "";
            }
            // 校验密文
            SM4Util.decryptEcb(lqEpConfig.getLqSecret(), content);
            JSONObject responseJson = JSONObject.parseObject(cache);
            // One fresh id fills both lsh and pclsh, so each cached reply carries a new serial.
            String lsh = UUID.randomUUID();
            responseJson.put("lsh", lsh);
            responseJson.put("pclsh", lsh);
            // Cached JSON without a returncode is treated as a success with code "00".
            if (responseJson.getString("returncode") == null) {
                responseJson.put("returncode", "00");
                responseJson.put("returnmsg", "成功");
            }
            String afterEncrypt = SM4Util.encryptEcb(lqEpConfig.getLqSecret(), responseJson.toJSONString());
            // The encrypted payload is wrapped as httpStatusCode "200" plus body.Response.Data,
            // the shape returned by doPost.
            JSONObject json = new JSONObject();
            json.put("httpStatusCode", "200");
            JSONObject body = new JSONObject();
            JSONObject response = new JSONObject();
            response.put("Data", afterEncrypt);
            body.put("Response", response);
            json.put("body", body);
            return json.toJSONString();
        } catch (Exception e) {
            // 出错时按无缓存处理
        }
        return "";
    }
}
