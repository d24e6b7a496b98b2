// Stand-in of the host platform's delete service: removes rows from the in-memory store, returns the count.
package kd.bos.servicehelper.operation;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import stub.Store;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        return Store.delete(entity, filters);
    }

    public static int delete(MainEntityType type, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            count += Store.deleteByPk(type.getName(), pk);
        }
        return count;
    }
}
