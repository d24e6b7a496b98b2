/*
 * Thin wrappers over the platform SaveServiceHelper. The list overloads convert to an array and
 * delegate to the array overloads, so both forms behave alike.
 */
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 保存服务：数组与列表
 */
public class ImcSaveServiceHelper {

    public static void save(DynamicObject[] objs) {
        SaveServiceHelper.save(objs);
    }

    public static void save(List<DynamicObject> objs) {
        // Passing an empty array lets toArray size the result to the list.
        save(objs.toArray(new DynamicObject[0]));
    }

    public static void update(DynamicObject[] objs) {
        SaveServiceHelper.update(objs);
    }

    public static void update(List<DynamicObject> objs) {
        update(objs.toArray(new DynamicObject[0]));
    }
}
