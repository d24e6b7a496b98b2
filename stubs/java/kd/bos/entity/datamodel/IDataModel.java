// Stand-in of the host platform's form data model: values by key, entry rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObjectCollection getEntryEntity(String key);

    DynamicObject getDataEntity();
}
