package kd.imc.bdm.lqpt.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.Required;

import org.apache.commons.lang.StringUtils;

/**
 * 乐企请求参数校验
 */
public class RequestValidateUtil {

    private RequestValidateUtil() {
    }

    /**
     * 校验请求的必填字段（标注 @Required 的字段）在报文中有值
     *
     * @param request 乐企请求
     * @return 必填字段均不为空时为 true
     */
    public static boolean checkRequestParam(LqptRequest request) {
        JSONObject json = (JSONObject) JSON.toJSON(request);
        for (Class<?> clazz = request.getClass(); clazz != LqptRequest.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(Required.class) && StringUtils.isBlank(json.getString(field.getName()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
