// Stand-in of the host platform's data service: new objects, loads from the in-memory store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import stub.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return load(entity, selectProperties, filters, null, -1);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy) {
        return load(entity, selectProperties, filters, orderBy, -1);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy, int top) {
        return Store.load(entity, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> objs = Store.load(entity, filters, null, 1);
        return objs.isEmpty() ? null : objs.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.loadByPk(entity, pk);
    }
}
