package kd.imc.bdm.lqpttest;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.imc.bdm.common.util.UUID;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.utils.SM4Util;

/**
 * 乐企单元测试模拟：解密报文，调用 kd.imc.bdm.lqpt.unittest.service.TestService[能力编码] 的 get[接口编码]，
 * 按乐企响应格式加密返回
 */
public class LqptUnitTestService {

    public String doPost(LqEpConfig lqEpConfig, String abilityId, String serviceId, Map<String, String> headers, String content) throws Exception {
        String param = SM4Util.decryptEcb(lqEpConfig.getLqSecret(), content);
        Class<?> clazz = Class.forName("kd.imc.bdm.lqpt.unittest.service.TestService" + abilityId);
        JSONObject responseJson = (JSONObject) clazz.getMethod("get" + serviceId, String.class).invoke(clazz.getDeclaredConstructor().newInstance(), param);
        if (responseJson == null) {
            responseJson = new JSONObject();
        }
        String lsh = UUID.randomUUID();
        responseJson.put("lsh", lsh);
        responseJson.put("pclsh", lsh);
        if (responseJson.getString("returncode") == null) {
            responseJson.put("returncode", "00");
            responseJson.put("returnmsg", "成功");
        }
        JSONObject response = new JSONObject();
        response.put("Data", SM4Util.encryptEcb(lqEpConfig.getLqSecret(), responseJson.toJSONString()));
        JSONObject json = new JSONObject();
        json.put("httpStatusCode", "200");
        json.put("body", new JSONObject().fluentPut("Response", response));
        return json.toJSONString();
    }
}
