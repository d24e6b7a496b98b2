/*
 * Form plugin with a static builder that prepares one parameter-configuration row using the
 * config_type, config_key and config_value fields that ImcConfigUtil reads.
 */
package kd.imc.bdm.lqpt.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 乐企沙箱控制台
 */
public class LqptSandboxControlPlugin extends AbstractFormPlugin {

    /**
     * 新建一条参数配置（invsm_param_configuration）
     *
     * @param type 配置类型
     * @param key 配置项
     * @param value 配置值
     * @return 未保存的参数配置对象
     */
    public static DynamicObject buildParamConfigObj(String type, String key, String value) {
        // Saving is left to the caller, for example through ImcSaveServiceHelper.save. Until then,
        // ImcConfigUtil cannot see the value.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
        obj.set("config_type", type);
        obj.set("config_key", key);
        obj.set("config_value", value);
        return obj;
    }
}
