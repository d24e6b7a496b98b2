// Stand-in of the host platform's data object: values by field, declared defaults, dotted basedata paths.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import stub.Store;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Set<String> changed = new HashSet<>();

    /** an object with no schema, such as a model value or a query row */
    public DynamicObject() {
        this(null);
    }

    public DynamicObject(MainEntityType type) {
        this.type = type;
        if (type != null) {
            values.put("id", 0L);
            for (Map.Entry<String, Object> field : type.getFields().entrySet()) {
                values.put(field.getKey(), defaultValue(field.getKey(), field.getValue()));
            }
        }
    }

    private Object defaultValue(String key, Object fieldType) {
        if (!(fieldType instanceof String)) {
            return new DynamicObjectCollection(type.getEntryType(key));
        }
        String t = (String) fieldType;
        switch (t) {
            case "text": return "";
            case "int": return 0;
            case "long": return 0L;
            case "decimal": return BigDecimal.ZERO;
            case "boolean": return Boolean.FALSE;
            default:
                return t.startsWith("mulbasedata:") ? new DynamicObjectCollection(null) : null;
        }
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Set<String> getChanged() {
        return changed;
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot > 0 && !values.containsKey(key)) {
            DynamicObject ref = getDynamicObject(key.substring(0, dot));
            return ref == null ? null : ref.get(key.substring(dot + 1));
        }
        Object value = values.get(key);
        String fieldType = type == null ? null : type.getType(key);
        if (value != null && !(value instanceof DynamicObject) && fieldType != null && fieldType.startsWith("basedata:")) {
            return Store.loadByPk(fieldType.substring("basedata:".length()), value);
        }
        return value;
    }

    public void set(String key, Object value) {
        String fieldType = type == null ? null : type.getType(key);
        if (fieldType != null && value != null) {
            value = Store.convert(fieldType, value);
        }
        values.put(key, value);
        changed.add(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value instanceof Date ? String.valueOf(((Date) value).getTime()) : value.toString();
    }

    public int getInt(String key) {
        Object value = get(key);
        return value == null || "".equals(value) ? 0 : new BigDecimal(value.toString()).intValue();
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null || "".equals(value) ? 0L : new BigDecimal(value.toString()).longValue();
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        return value == null || "".equals(value) ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        Object value = get(key);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object value = get(key);
        if (value == null) {
            value = new DynamicObjectCollection(null);
            values.put(key, value);
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return Store.toJson(this).toJSONString();
    }
}
