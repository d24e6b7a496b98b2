/*
 * Supplies the localized error and status messages for the module. Each static method calls
 * ResManager.loadKDString with default Chinese text, a resource key and the "imc-bdm-lqpt"
 * project. The text is looked up on every call instead of being held in a field, so it follows the
 * language in effect when the method is called.
 */
package kd.imc.bdm.lqpt.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * Resource keys run from LqptErrorCodeLanguage_0 to _21 in declaration order, except that two
 * methods share _7; a new message needs the next unused suffix.
 */
public class LqptErrorCodeLanguage {

    /**
     * 成功
     */
    public static final String SUCCESS() {
        // The first argument is the fallback text, used when no translation exists for the key.
        return ResManager.loadKDString("成功", "LqptErrorCodeLanguage_0", "imc-bdm-lqpt");
    }

    /**
     * 参数为空
     */
    public static final String PARAM_EMPTY() {
        return ResManager.loadKDString("参数为空", "LqptErrorCodeLanguage_1", "imc-bdm-lqpt");
    }

    /**
     * 接口类型错误
     */
    public static final String SERVICE_ERROR() {
        return ResManager.loadKDString("接口类型错误", "LqptErrorCodeLanguage_2", "imc-bdm-lqpt");
    }

    /**
     * 请求乐企超时，请稍后重试
     */
    public static final String SOCKET_TIMEOUT() {
        return ResManager.loadKDString("请求乐企超时，请稍后重试", "LqptErrorCodeLanguage_3", "imc-bdm-lqpt");
    }

    /**
     * 连接乐企超时，请检查网络
     */
    public static final String CONNECT_TIMEOUT() {
        return ResManager.loadKDString("连接乐企超时，请检查网络", "LqptErrorCodeLanguage_4", "imc-bdm-lqpt");
    }

    /**
     * 接口协议错误
     */
    public static final String PROTOCOL_ERROR() {
        return ResManager.loadKDString("接口协议错误", "LqptErrorCodeLanguage_5", "imc-bdm-lqpt");
    }

    /**
     * 纳税人识别号为空
     */
    public static final String CONNECT_NSRSBH_EMPTY() {
        return ResManager.loadKDString("纳税人识别号为空", "LqptErrorCodeLanguage_6", "imc-bdm-lqpt");
    }

    /**
     * 接口能力：空
     */
    public static final String CONNECT_ABILITY_EMPTY() {
        // Shares key LqptErrorCodeLanguage_7 and its text with CONNECT_SERVICE_EMPTY, so callers
        // cannot tell the two cases apart by message.
        return ResManager.loadKDString("接口参数错误", "LqptErrorCodeLanguage_7", "imc-bdm-lqpt");
    }

    /**
     * 接口服务：空
     */
    public static final String CONNECT_SERVICE_EMPTY() {
        // Same key and text as CONNECT_ABILITY_EMPTY; giving it its own message would need a new
        // key, not just new default text.
        return ResManager.loadKDString("接口参数错误", "LqptErrorCodeLanguage_7", "imc-bdm-lqpt");
    }

    /**
     * 接入企业：空
     */
    public static final String CONNECT_JRQY_EMPTY() {
        return ResManager.loadKDString("接入企业为空", "LqptErrorCodeLanguage_8", "imc-bdm-lqpt");
    }

    /**
     * 使用企业：空
     */
    public static final String CONNECT_SYQY_EMPTY() {
        return ResManager.loadKDString("使用企业为空", "LqptErrorCodeLanguage_9", "imc-bdm-lqpt");
    }

    /**
     * 乐企密钥：空
     */
    public static final String CONNECT_SECRET_EMPTY() {
        return ResManager.loadKDString("乐企密钥不能为空", "LqptErrorCodeLanguage_10", "imc-bdm-lqpt");
    }

    /**
     * 接入配置错误
     */
    public static final String CONNECT_LQCONFIG_EMPTY() {
        return ResManager.loadKDString("接入配置错误", "LqptErrorCodeLanguage_11", "imc-bdm-lqpt");
    }

    /**
     * 接口处理错误
     */
    public static final String SEND_ERROR() {
        return ResManager.loadKDString("接口处理错误", "LqptErrorCodeLanguage_12", "imc-bdm-lqpt");
    }

    /**
     * 授信额度未下载
     */
    public static final String SXED_EMPTY() {
        return ResManager.loadKDString("授信额度未下载", "LqptErrorCodeLanguage_13", "imc-bdm-lqpt");
    }

    /**
     * 授信额度暂停
     */
    public static final String SXED_STATUS_ERROR() {
        return ResManager.loadKDString("授信额度暂停", "LqptErrorCodeLanguage_14", "imc-bdm-lqpt");
    }

    /**
     * 授信额度不够
     */
    public static final String SXED_LESS() {
        return ResManager.loadKDString("授信额度不够", "LqptErrorCodeLanguage_15", "imc-bdm-lqpt");
    }

    /**
     * 本地无纳税人风险信息
     */
    public static final String RISK_EMPTY() {
        // RISK_EMPTY and BASE_EMPTY are separate messages for a missing local risk record and a
        // missing local base record.
        return ResManager.loadKDString("本地无纳税人风险信息", "LqptErrorCodeLanguage_16", "imc-bdm-lqpt");
    }

    /**
     * 本地无纳税人基本信息
     */
    public static final String BASE_EMPTY() {
        return ResManager.loadKDString("本地无纳税人基本信息", "LqptErrorCodeLanguage_17", "imc-bdm-lqpt");
    }

    /**
     * 风险纳税人-授信类别为I类
     */
    public static final String RISK_TAXPAYER_I() {
        // The four RISK_TAXPAYER messages each name a different reason a taxpayer is flagged;
        // RISK_TAXPAYER_Y gives no reason.
        return ResManager.loadKDString("风险纳税人-授信类别为I类", "LqptErrorCodeLanguage_18", "imc-bdm-lqpt");
    }

    /**
     * 风险纳税人-纳税人预警级别为红色预警
     */
    public static final String RISK_TAXPAYER_REDLEVEL() {
        return ResManager.loadKDString("风险纳税人-纳税人预警级别为红色预警", "LqptErrorCodeLanguage_19", "imc-bdm-lqpt");
    }

    /**
     * 该纳税人为风险纳税人
     */
    public static final String RISK_TAXPAYER_Y() {
        return ResManager.loadKDString("该纳税人为风险纳税人", "LqptErrorCodeLanguage_20", "imc-bdm-lqpt");
    }

    /**
     * 风险纳税人-纳税人状态非正常与非报验
     */
    public static final String RISK_TAXPAYER_UNNORMAL() {
        return ResManager.loadKDString("风险纳税人-纳税人状态非正常与非报验", "LqptErrorCodeLanguage_21", "imc-bdm-lqpt");
    }

}
