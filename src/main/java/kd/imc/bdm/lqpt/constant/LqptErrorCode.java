/*
 * Defines the lqpt error codes as static ErrorCode constants, each pairing a code string between
 * 6001 and 6025 with a message. Some messages come from LqptErrorCodeLanguage, others directly
 * from ResManager under keys LqptErrorCode_0 to LqptErrorCode_3 of imc-bdm-lqpt. All are built
 * once while the class initialises, so a failure there surfaces on the first use of the class. The
 * date message spells out yyyyMMdd, one of the layouts DateUtils.handleDate accepts. Each constant
 * has a distinct code.
 */
package kd.imc.bdm.lqpt.constant;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 乐企服务错误码
 */
public class LqptErrorCode {

    /**
     * The private constructor means the class is reached only through its static constants and is
     * never instantiated from outside.
     */
    private LqptErrorCode() {
    }

    /**
     * 参数为空
     */
    public static final ErrorCode PARAM_EMPTY = new ErrorCode("6001", LqptErrorCodeLanguage.PARAM_EMPTY());

    /**
     * 发票类型错误
     */
    public static final ErrorCode TYPE_ERROR = new ErrorCode("6002",
            ResManager.loadKDString("发票类型错误", "LqptErrorCode_0", "imc-bdm-lqpt"));

    /**
     * 发票号码错误
     */
    public static final ErrorCode NUMBER_ERROR = new ErrorCode("6003",
            ResManager.loadKDString("发票号码错误", "LqptErrorCode_1", "imc-bdm-lqpt"));

    /**
     * 开票日期错误
     */
    public static final ErrorCode DATE_ERROR = new ErrorCode("6004",
            ResManager.loadKDString("开票日期格式错误，应为yyyyMMdd", "LqptErrorCode_2", "imc-bdm-lqpt"));

    /**
     * 纳税人识别号错误
     */
    public static final ErrorCode NSRSBH_ERROR = new ErrorCode("6005",
            ResManager.loadKDString("纳税人识别号错误", "LqptErrorCode_3", "imc-bdm-lqpt"));

    /**
     * 请求乐企超时
     */
    public static final ErrorCode SOCKET_TIMEOUT = new ErrorCode("6010", LqptErrorCodeLanguage.SOCKET_TIMEOUT());

    /**
     * 连接乐企超时
     */
    public static final ErrorCode CONNECT_TIMEOUT = new ErrorCode("6011", LqptErrorCodeLanguage.CONNECT_TIMEOUT());

    /**
     * 接口协议错误
     */
    public static final ErrorCode PROTOCOL_ERROR = new ErrorCode("6012", LqptErrorCodeLanguage.PROTOCOL_ERROR());

    /**
     * 接口处理错误
     */
    public static final ErrorCode SEND_ERROR = new ErrorCode("6013", LqptErrorCodeLanguage.SEND_ERROR());

    /**
     * 接口能力为空
     */
    public static final ErrorCode CONNECT_ABILITY_EMPTY = new ErrorCode("6020", LqptErrorCodeLanguage.CONNECT_ABILITY_EMPTY());

    /**
     * 接口服务为空
     */
    public static final ErrorCode CONNECT_SERVICE_EMPTY = new ErrorCode("6021", LqptErrorCodeLanguage.CONNECT_SERVICE_EMPTY());

    /**
     * 接入企业为空
     */
    public static final ErrorCode CONNECT_JRQY_EMPTY = new ErrorCode("6022", LqptErrorCodeLanguage.CONNECT_JRQY_EMPTY());

    /**
     * 使用企业为空
     */
    public static final ErrorCode CONNECT_SYQY_EMPTY = new ErrorCode("6023", LqptErrorCodeLanguage.CONNECT_SYQY_EMPTY());

    /**
     * 乐企密钥为空
     */
    public static final ErrorCode CONNECT_SECRET_EMPTY = new ErrorCode("6024", LqptErrorCodeLanguage.CONNECT_SECRET_EMPTY());

    /**
     * 接入配置错误：纳税人未配置乐企或无乐企地址
     */
    public static final ErrorCode CONNECT_LQCONFIG_EMPTY = new ErrorCode("6025", LqptErrorCodeLanguage.CONNECT_LQCONFIG_EMPTY());
}
