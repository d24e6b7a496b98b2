// Stand-in of the host platform's save service: save inserts or replaces, update writes changed fields only.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import stub.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.save(obj);
        }
        return objs;
    }

    public static void update(DynamicObject obj) {
        Store.update(obj);
    }

    public static void update(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.update(obj);
        }
    }
}
