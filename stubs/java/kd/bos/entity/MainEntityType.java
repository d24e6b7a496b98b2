// Stand-in of the host platform's entity metadata: an entity's name and its declared fields.
package kd.bos.entity;

import java.util.Map;

public class MainEntityType {
    private final String name;
    /** field -> type text, or a map of fields for an entry */
    private final Map<String, Object> fields;

    public MainEntityType(String name, Map<String, Object> fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    @SuppressWarnings("unchecked")
    public MainEntityType getEntryType(String entry) {
        Object type = fields.get(entry);
        return type instanceof Map ? new MainEntityType(entry, (Map<String, Object>) type) : null;
    }

    public String getType(String field) {
        Object type = fields.get(field);
        return type instanceof String ? (String) type : null;
    }
}
