package kd.imc.bdm.lqpt.utils;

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
     * 校验请求的必填字段（@Required）
     *
     * @param request 乐企请求
     * @return 必填字段均有值时为 true
     */
    public static boolean checkRequestParam(LqptRequest request) throws IllegalAccessException {
        for (Class<?> clazz = request.getClass(); clazz != LqptRequest.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(Required.class)) {
                    field.setAccessible(true);
                    Object value = field.get(request);
                    if (value == null || StringUtils.isBlank(value.toString())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
