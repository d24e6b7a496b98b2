// Stand-in of the host platform's metadata cache: reads metadata/entities.json from the class path.
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static JSONObject entities;

    private static synchronized JSONObject entities() {
        if (entities == null) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/entities.json")) {
                entities = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("metadata/entities.json", e);
            }
        }
        return entities;
    }

    /** stand-in only: whether an entity or one of its entries declares the field as basedata */
    public static boolean isBasedataField(String field) {
        return isBasedataField(entities(), field);
    }

    private static boolean isBasedataField(JSONObject fields, String field) {
        return String.valueOf(fields.get(field)).startsWith("basedata:")
                || fields.values().stream().anyMatch(v -> v instanceof JSONObject && isBasedataField((JSONObject) v, field));
    }

    public static MainEntityType getDataEntityType(String entity) {
        JSONObject fields = entities().getJSONObject(entity);
        if (fields == null) {
            throw new KDBizException("entity not declared: " + entity);
        }
        return new MainEntityType(entity, fields.getInnerMap());
    }
}
