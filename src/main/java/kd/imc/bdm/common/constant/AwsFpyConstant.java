/*
 * Maps short keys to invoice-cloud API paths. Callers append the path to the configured base url,
 * and an unknown key yields null.
 */
package kd.imc.bdm.common.constant;

import java.util.Map;

/**
 * 发票云接口路径（拼在配置 dim_imc_config_fpy 的 url 之后）
 */
public class AwsFpyConstant {

    private static final Map<String, String> URLS = Map.of(
            "token", "/api/oauth/token",
            "query_spbm", "/api/spbm/query",
            "match_spbm", "/api/spbm/match",
            "sync_account", "/api/account/sync",
            "sync_result", "/api/account/syncresult");

    public static String getUrl(String key) {
        return URLS.get(key);
    }
}
