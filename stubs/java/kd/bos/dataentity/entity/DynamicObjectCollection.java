// Stand-in of the host platform's collection of data objects: the rows of an entry or a query.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.MainEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final MainEntityType type;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getType() {
        return type;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
