// Stand-in of the host platform's database: one in-memory store per JVM, entities from metadata/entities.json.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Store {
    /**
     * Rows live only in this static map, so unlike a database they are lost when the JVM ends, are
     * shared by every caller in the same JVM, and have no transactions: a failed operation leaves
     * the writes made before it in place.
     */
    private static final Map<String, Map<Object, Map<String, Object>>> TABLES = new LinkedHashMap<>();
    /**
     * Ids restart at 100001 in every JVM and only count upward, unlike keys kept by a database
     * across runs.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(100001);

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    private static Map<Object, Map<String, Object>> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
    }

    private static boolean emptyPk(Object pk) {
        return pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L);
    }

    private static Map<String, Object> find(String entity, Object pk) {
        Map<Object, Map<String, Object>> table = table(entity);
        Object key = key(pk);
        Map<String, Object> row = table.get(key);
        if (row == null && key instanceof String && ((String) key).matches("\\d{1,18}")) {
            row = table.get(Long.parseLong((String) key));
        } else if (row == null && key instanceof Long) {
            row = table.get(key.toString());
        }
        return row;
    }

    /** converts a value to the declared type of a field */
    public static Object convert(String type, Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        switch (type) {
            case "text": return text;
            case "int": return "".equals(text) ? 0 : new BigDecimal(text).intValue();
            case "long": return "".equals(text) ? 0L : new BigDecimal(text).longValue();
            case "decimal": return "".equals(text) ? BigDecimal.ZERO : new BigDecimal(text);
            case "boolean": return value instanceof Boolean ? value : "1".equals(text) || "true".equalsIgnoreCase(text);
            case "date": return value instanceof Date ? value : parseDate(text);
            default: return value instanceof DynamicObject || value instanceof Collection ? value : key(value);
        }
    }

    private static Date parseDate(String text) {
        if (text.isEmpty()) {
            return null;
        }
        if (text.matches("\\d{9,}")) {
            return new Date(Long.parseLong(text));
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (Exception e) {
            throw new IllegalArgumentException("not a date: " + text);
        }
    }

    // ---------------------------------------------------------------- rows <-> objects

    private static Map<String, Object> toRow(DynamicObject obj) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject entryRow : (DynamicObjectCollection) value) {
                    if (entryRow.getDataEntityType() == null) {
                        rows.add(key(entryRow.get("fbasedataid")));
                    } else {
                        if (emptyPk(entryRow.getPkValue())) {
                            entryRow.getValues().put("id", NEXT_ID.getAndIncrement());
                        }
                        rows.add(toRow(entryRow));
                    }
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = key(value);
            }
            row.put(e.getKey(), value);
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fromRow(MainEntityType type, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object value = e.getValue();
            String fieldType = type.getType(e.getKey());
            if (value instanceof List && fieldType != null && fieldType.startsWith("mulbasedata:")) {
                DynamicObjectCollection rows = new DynamicObjectCollection(null);
                for (Object pk : (List<Object>) value) {
                    DynamicObject ref = new DynamicObject();
                    ref.getValues().put("fbasedataid", loadByPk(fieldType.substring("mulbasedata:".length()), pk));
                    ref.getValues().put("fbasedataid_id", pk);
                    rows.add(ref);
                }
                value = rows;
            } else if (value instanceof List) {
                MainEntityType entryType = type.getEntryType(e.getKey());
                DynamicObjectCollection rows = new DynamicObjectCollection(entryType);
                for (Object entryRow : (List<Object>) value) {
                    rows.add(fromRow(entryType, (Map<String, Object>) entryRow));
                }
                value = rows;
            }
            obj.getValues().put(e.getKey(), value);
        }
        return obj;
    }

    // ---------------------------------------------------------------- reads

    public static synchronized DynamicObject loadByPk(String entity, Object pk) {
        Map<String, Object> row = emptyPk(pk) ? null : find(entity, pk);
        return row == null ? null : fromRow(EntityMetadataCache.getDataEntityType(entity), row);
    }

    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : new ArrayList<>(table(entity).values())) {
            DynamicObject obj = fromRow(type, row);
            if (QFilter.matches(filters, obj)) {
                result.add(obj);
            }
        }
        sort(result, orderBy);
        return top >= 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    @SuppressWarnings("unchecked")
    private static void sort(List<DynamicObject> objs, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = Comparator.comparing(o -> (Comparable<Object>) comparable(o.get(words[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        objs.sort(order);
    }

    private static Object comparable(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : value instanceof Date ? value : value == null ? null : value.toString();
    }

    /** rows of the selected fields ("a", "b.c", "x as y"); entry fields give one row per entry row */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        String[] fields = selectFields.split(",");
        String entry = null;
        for (String field : fields) {
            String first = field.trim().split("[.\\s]")[0];
            if (type.getEntryType(first) != null) {
                entry = first;
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(null);
        for (DynamicObject obj : load(entity, filters, orderBy, -1)) {
            List<DynamicObject> entryRows = entry == null ? null : obj.getDynamicObjectCollection(entry);
            for (int i = 0; i < (entry == null ? 1 : entryRows.size()); i++) {
                DynamicObject row = new DynamicObject();
                for (String field : fields) {
                    String[] words = field.trim().split("\\s+as\\s+|\\s+AS\\s+");
                    String path = words[0].trim();
                    Object value = entry != null && path.startsWith(entry + ".")
                            ? entryRows.get(i).get(path.substring(entry.length() + 1)) : obj.get(path);
                    if (value instanceof DynamicObject) {
                        value = ((DynamicObject) value).getPkValue();
                    }
                    row.getValues().put(words.length > 1 ? words[1].trim() : path, value);
                }
                result.add(row);
            }
        }
        return top >= 0 && result.size() > top ? result.subList(0, top).stream()
                .collect(DynamicObjectCollection::new, DynamicObjectCollection::add, DynamicObjectCollection::addAll) : result;
    }

    // ---------------------------------------------------------------- writes

    public static synchronized void save(DynamicObject obj) {
        String entity = obj.getDataEntityType().getName();
        if (emptyPk(obj.getPkValue())) {
            obj.getValues().put("id", NEXT_ID.getAndIncrement());
        }
        Map<String, Object> old = find(entity, obj.getPkValue());
        if (old != null) {
            table(entity).values().remove(old);
        }
        table(entity).put(key(obj.getPkValue()), toRow(obj));
        obj.getChanged().clear();
    }

    /** writes only the changed fields of a row that exists; an entry with a changed row is written whole */
    public static synchronized void update(DynamicObject obj) {
        Map<String, Object> row = emptyPk(obj.getPkValue()) ? null : find(obj.getDataEntityType().getName(), obj.getPkValue());
        if (row == null) {
            return;
        }
        Map<String, Object> all = toRow(obj);
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            boolean entryChanged = e.getValue() instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) e.getValue()).stream().anyMatch(Store::changed);
            if (obj.getChanged().contains(e.getKey()) || entryChanged) {
                row.put(e.getKey(), all.get(e.getKey()));
            }
        }
        obj.getChanged().clear();
    }

    /** a row changed itself or in a row of one of its entries, nested entries included */
    private static boolean changed(DynamicObject row) {
        return !row.getChanged().isEmpty() || row.getValues().values().stream().anyMatch(v -> v instanceof DynamicObjectCollection
                && ((DynamicObjectCollection) v).stream().anyMatch(Store::changed));
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : load(entity, filters, null, -1)) {
            count += deleteByPk(entity, obj.getPkValue());
        }
        return count;
    }

    public static synchronized int deleteByPk(String entity, Object pk) {
        Map<String, Object> row = find(entity, pk);
        return row != null && table(entity).values().remove(row) ? 1 : 0;
    }

    // ---------------------------------------------------------------- JSON, for the runner

    /** adds the rows of a scenario: fields converted to their declared types */
    @SuppressWarnings("unchecked")
    public static void seed(String entity, JSONArray rows) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        for (int i = 0; i < rows.size(); i++) {
            save(fromJson(type, rows.getJSONObject(i)));
        }
    }

    public static DynamicObject fromJson(MainEntityType type, JSONObject json) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            String fieldType = type.getType(e.getKey());
            Object value = e.getValue();
            if (value instanceof JSONArray && type.getEntryType(e.getKey()) != null) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.size(); i++) {
                    rows.add(fromJson(rows.getType(), array.getJSONObject(i)));
                }
                continue;
            }
            if (value instanceof JSONArray && fieldType != null && fieldType.startsWith("mulbasedata:")) {
                DynamicObjectCollection rows = new DynamicObjectCollection(null);
                for (Object pk : (JSONArray) value) {
                    DynamicObject ref = new DynamicObject();
                    ref.getValues().put("fbasedataid", key(pk));
                    rows.add(ref);
                }
                value = rows;
            }
            obj.getValues().put(e.getKey(), fieldType == null ? (value instanceof Number ? key(value) : value) : convert(fieldType, value));
        }
        return obj;
    }

    public static JSONObject toJson(DynamicObject obj) {
        JSONObject json = new JSONObject(true);
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            json.put(e.getKey(), toJsonValue(e.getValue()));
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            JSONArray array = new JSONArray();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                array.add(row.getDataEntityType() == null && row.getValues().containsKey("fbasedataid")
                        ? toJsonValue(row.get("fbasedataid")) : toJson(row));
            }
            return array;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getDataEntityType() == null ? toJson((DynamicObject) value) : ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }

    public static synchronized JSONArray rows(String entity) {
        JSONArray array = new JSONArray();
        for (DynamicObject obj : load(entity, null, "id", -1)) {
            array.add(toJson(obj));
        }
        return array;
    }
}
