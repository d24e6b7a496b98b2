/*
 * Turns a data object or a raw key into a long primary key.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * DynamicObject 工具类
 */
public class DynamicObjectUtil {

    /**
     * 基础资料对象或主键值的 long 主键，为空时 0
     */
    public static long getDynamicObjectLongValue(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        // Null and "" give 0. Other values go through toString and Long.parseLong, so non-numeric
        // text throws NumberFormatException.
        return value == null || "".equals(value) ? 0L : Long.parseLong(value.toString());
    }
}
