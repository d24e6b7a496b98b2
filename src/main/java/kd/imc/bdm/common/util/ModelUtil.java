/*
 * Copies a data object into a form plugin's page model field by field, rebuilding each entry
 * collection row by row.
 */
package kd.imc.bdm.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 页面模型工具类
 */
public class ModelUtil {

    /**
     * 把数据对象的字段值写入插件的页面模型，分录按行写入同名分录
     */
    public static void setModelAndEntryValueFromDynamicObject(DynamicObject obj, AbstractFormPlugin plugin) {
        IDataModel model = plugin.getModel();
        MainEntityType type = obj.getDataEntityType();
        for (Map.Entry<String, Object> field : type.getFields().entrySet()) {
            String key = field.getKey();
            // A field whose metadata value is a String is set directly. Any other value is treated
            // as an entry.
            if (field.getValue() instanceof String) {
                model.setValue(key, obj.get(key));
                continue;
            }
            DynamicObjectCollection entry = model.getEntryEntity(key);
            // Existing rows are cleared first, so the model ends with exactly the source rows.
            entry.clear();
            for (DynamicObject row : obj.getDynamicObjectCollection(key)) {
                DynamicObject newRow = entry.addNew();
                for (String entryField : type.getEntryType(key).getFields().keySet()) {
                    // Each field listed by the entity's entry type is copied by name into the new
                    // row.
                    newRow.set(entryField, row.get(entryField));
                }
            }
        }
    }
}
