/*
 * Reads the key/value settings of one config type from the parameter table. getValue(type) queries
 * on every call. The map overload picks the first filled value among alternative keys. putCache
 * stores a fresh copy in CacheHelper for an hour.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 参数配置工具类：读取 invsm_param_configuration（config_type、config_key、config_value）
 */
public class ImcConfigUtil {

    private static final String CACHE_PREFIX = "imc_config_";

    /**
     * 某类型的全部配置 key -> value，每次从配置表读取
     */
    public static Map<String, String> getValue(String type) {
        // Duplicate config_key rows collapse to the last one read. A type with no rows yields an
        // empty map.
        Map<String, String> map = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("invsm_param_configuration", "config_key,config_value",
                new QFilter("config_type", "=", type).toArray())) {
            map.put(row.getString("config_key"), row.getString("config_value"));
        }
        return map;
    }

    public static String getValue(String type, String key) {
        // Reads the whole type to answer one key, and gives null when the key is absent.
        return getValue(type).get(key);
    }

    /**
     * 按顺序取第一个非空的配置值
     */
    public static String getValue(Map<String, String> map, String[] keys) {
        for (String key : keys) {
            // Blank values count as missing and fall through to the next key.
            if (StringUtils.isNotBlank(map.get(key))) {
                return map.get(key);
            }
        }
        return null;
    }

    /**
     * 重新读取某类型的配置，放入缓存并返回
     */
    public static Map<String, String> putCache(String type) {
        Map<String, String> map = getValue(type);
        // Stored as JSON text under imc_config_ followed by the type, expiring after 3600 seconds.
        CacheHelper.put(CACHE_PREFIX + type, JSON.toJSONString(map), 3600);
        return map;
    }
}
