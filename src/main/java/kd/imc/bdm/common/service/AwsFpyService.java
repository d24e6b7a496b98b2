/*
 * Calls the invoice cloud's JSON HTTP API. Each instance reads the dim_imc_config_fpy settings
 * once, when it is constructed. getAppJsonWithToken joins the configured base url with a path from
 * AwsFpyConstant and fetches a fresh access token from the token endpoint. It then posts the body
 * through HttpUtil and returns the reply's body object. Callers treat an errcode equal to
 * ErrorType.SUCCESS as success.
 */
package kd.imc.bdm.common.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.constant.AwsFpyConstant;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.http.entity.StringEntity;

/**
 * 发票云接口客户端：配置 dim_imc_config_fpy（url、clientid、clientsecret）、access_token、JSON 接口调用
 */
public class AwsFpyService {

    private static final Log logger = LogFactory.getLog(AwsFpyService.class);

    private static final String CONFIG_TYPE = "dim_imc_config_fpy";

    private static final int TIMEOUT = 15000;

    /**
     * Loaded from the config table at construction, so each newInstance sees current values, but
     * later changes never reach an existing instance.
     */
    private final Map<String, String> config = ImcConfigUtil.getValue(CONFIG_TYPE);

    public static AwsFpyService newInstance() {
        return new AwsFpyService();
    }

    /**
     * 发票云配置值，配置项也可带 dim_imc_config_fpy_ 前缀
     */
    public String getAwsConfig(String key) {
        // The plain key wins. The prefixed key is used only when the plain value is blank, so url
        // is tried first, then dim_imc_config_fpy_url.
        return ImcConfigUtil.getValue(config, new String[]{key, CONFIG_TYPE + "_" + key});
    }

    /**
     * 用 clientid、clientsecret 向发票云获取 access_token；clientIdFlag 为 "1" 时用租户级的
     * tenant_clientid、tenant_clientsecret
     *
     * @return 被拒绝时为 null
     */
    public String getAccessToken(Long orgId, String clientIdFlag) {
        // Any flag other than "1", null included, selects the plain clientid and clientsecret.
        String prefix = "1".equals(clientIdFlag) ? "tenant_" : "";
        JSONObject body = new JSONObject();
        body.put("client_id", getAwsConfig(prefix + "clientid"));
        body.put("client_secret", getAwsConfig(prefix + "clientsecret"));
        JSONObject result = getAppJson(getAwsConfig("url") + AwsFpyConstant.getUrl("token"), body);
        if (!ErrorType.SUCCESS.getCode().equals(result.getString("errcode"))) {
            logger.info("组织{}获取发票云access_token失败:{}", orgId, result.toJSONString());
            return null;
        }
        return result.getJSONObject("data").getString("access_token");
    }

    /**
     * POST JSON 到发票云，返回其 JSON 应答；body 为 null 时不带请求体
     */
    public JSONObject getAppJson(String url, JSONObject body) {
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", "application/json;charset=utf-8");
        StringEntity entity = body == null ? null : new StringEntity(body.toJSONString(), StandardCharsets.UTF_8);
        try {
            // HttpUtil wraps the reply as {httpStatusCode, body}. Only body is returned, and the
            // HTTP status code is dropped.
            return JSON.parseObject(HttpUtil.doPost(url, null, headers, entity, TIMEOUT, TIMEOUT)).getJSONObject("body");
        } catch (IOException e) {
            logger.error("请求发票云失败", e);
            // A transport IOException becomes a business exception whose text ends with the
            // cause's message.
            throw new KDBizException(ResManager.loadKDString("请求发票云失败：", "AwsFpyService_0", "imc-bdm-lqpt") + e.getMessage());
        }
    }

    /**
     * 带 access_token 调用路径 pathKey（见 AwsFpyConstant）的接口
     */
    JSONObject getAppJsonWithToken(String pathKey, JSONObject body) {
        // Every call requests a new token, using the tenant-level client pair when
        // use_tenant_clientid is "1". The orgId of 0 only shows up in the failure log.
        String url = getAwsConfig("url") + AwsFpyConstant.getUrl(pathKey)
                + "?access_token=" + getAccessToken(0L, getAwsConfig("use_tenant_clientid"));
        return getAppJson(url, body);
    }
}
