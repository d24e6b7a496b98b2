/*
 * Lists an entity's field keys from cached metadata, optionally flattening entry fields.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * 实体字段工具类
 */
public class PropertieUtil {

    /**
     * 实体的字段标识；withEntries 为 true 时加上分录字段（分录标识.字段标识）
     */
    public static List<String> addFieldKey(String entity, boolean withEntries) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Object> field : type.getFields().entrySet()) {
            // String metadata marks a plain field; any other value is an entry. An entry's fields
            // become "entry.field", such as bdm_goods_info_item.goodsname. When withEntries is
            // false, entries are left out entirely.
            if (field.getValue() instanceof String) {
                keys.add(field.getKey());
            } else if (withEntries) {
                for (String entryField : type.getEntryType(field.getKey()).getFields().keySet()) {
                    keys.add(field.getKey() + "." + entryField);
                }
            }
        }
        return keys;
    }
}
