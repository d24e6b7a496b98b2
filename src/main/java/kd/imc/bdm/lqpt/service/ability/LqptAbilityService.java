/*
 * Sends one request to the platform for one taxpayer config and turns the answer into a
 * LqptResponse. newInstance checks the config and the codes before construction. doBusiness
 * SM4-encrypts the body and posts it to baseUrl/ability/service, or to LqptUnitTestService when
 * the bdm_lqpt unittest setting is "1". parseResult then unwraps the HTTP status, the platform
 * Error, the decrypted returncode and finally the typed data. Exceptions from sending or parsing
 * become error responses instead of propagating. saveLog records a finished call in bdm_lqpt_log.
 */
package kd.imc.bdm.lqpt.service.ability;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.constant.LqptErrorCode;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.unittest.LqptUnitTestService;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;

/**
 * 乐企能力服务：按请求的能力编码和接口编码加密发送报文，解析乐企响应
 */
public class LqptAbilityService {

    private static final Log log = LogFactory.getLog(LqptAbilityService.class);

    private final LqptRequest request;

    private final LqEpConfig config;

    /**
     * The constructor is private, so every instance has passed the checks in newInstance.
     */
    private LqptAbilityService(LqptRequest request, LqEpConfig config) {
        this.request = request;
        this.config = config;
    }

    /**
     * 校验企业配置和请求后创建
     *
     * @throws KDBizException 配置不全或请求未指定能力、接口时，带对应的 LqptErrorCode
     */
    public static LqptAbilityService newInstance(LqptRequest request, LqEpConfig config) {
        // 纳税人未配置乐企时配置为空，按接入配置错误处理
        if (StringUtils.isBlank(config.getNsrsbh())) {
            throw new KDBizException(LqptErrorCode.CONNECT_LQCONFIG_EMPTY);
        }
        // The checks run in a fixed order and the first blank field decides the error code. A
        // blank baseUrl reuses CONNECT_LQCONFIG_EMPTY, the same code as a blank nsrsbh.
        if (StringUtils.isBlank(config.getJrdwptbh())) {
            throw new KDBizException(LqptErrorCode.CONNECT_JRQY_EMPTY);
        }
        if (StringUtils.isBlank(config.getSydwptbh())) {
            throw new KDBizException(LqptErrorCode.CONNECT_SYQY_EMPTY);
        }
        if (StringUtils.isBlank(config.getLqSecret())) {
            throw new KDBizException(LqptErrorCode.CONNECT_SECRET_EMPTY);
        }
        if (StringUtils.isBlank(config.getBaseUrl())) {
            throw new KDBizException(LqptErrorCode.CONNECT_LQCONFIG_EMPTY);
        }
        // The request's codes are checked here, so a SpbmRequest given blank codes fails at
        // creation rather than when posting.
        if (StringUtils.isBlank(request.getAbilityId())) {
            throw new KDBizException(LqptErrorCode.CONNECT_ABILITY_EMPTY);
        }
        if (StringUtils.isBlank(request.getServiceId())) {
            throw new KDBizException(LqptErrorCode.CONNECT_SERVICE_EMPTY);
        }
        return new LqptAbilityService(request, config);
    }

    public String getAbilityId() {
        return request.getAbilityId();
    }

    public String getServiceId() {
        return request.getServiceId();
    }

    /**
     * 执行业务：加密报文，发送，解析响应
     *
     * @param body 请求报文，为空时取请求对象的JSON
     * @return 成功时 errcode 为 0000，data 为请求的响应类型；否则为乐企或本地的错误码和信息
     */
    public LqptResponse doBusiness(String body) {
        // Encryption or transport exceptions map through getFaultCode. Any exception while parsing
        // gives PROTOCOL_ERROR, with the raw result logged for diagnosis.
        String result;
        try {
            // A non-null body is encrypted as given, and the request's fields play no part in it.
            // A null body serializes the request, which leaves out abilityId, serviceId and
            // responseClass.
            String content = SM4Util.encryptEcb(config.getLqSecret(), body == null ? JSON.toJSONString(request) : body);
            result = post(content);
        } catch (Exception e) {
            log.error("请求乐企出错", e);
            return new LqptResponse(getFaultCode(e));
        }
        try {
            return parseResult(result);
        } catch (Exception e) {
            log.error("乐企响应无法解析:{}", result, e);
            return new LqptResponse(LqptErrorCode.PROTOCOL_ERROR);
        }
    }

    /**
     * 发送加密报文到 baseUrl/能力编码/接口编码
     *
     * @return {"httpStatusCode":..,"body":..}
     */
    private String post(String content) throws Exception {
        // Besides the content type, only the two platform numbers and, when set, sxcsbz go out as
        // headers. The taxpayer number travels inside the encrypted body.
        Map<String, String> headers = new HashMap<>(4);
        headers.put("Content-Type", "text/plain; charset=utf-8");
        headers.put("jrdwptbh", config.getJrdwptbh());
        headers.put("sydwptbh", config.getSydwptbh());
        if (StringUtils.isNotEmpty(config.getSxcsbz())) {
            headers.put("sxcsbz", config.getSxcsbz());
        }
        // A slash is added only when missing. A base of x becomes x/ and then x/ + abilityId + / +
        // serviceId, while a base already ending in a slash is not doubled.
        String baseUrl = config.getBaseUrl().endsWith("/") ? config.getBaseUrl() : config.getBaseUrl() + '/';
        String url = baseUrl + getAbilityId() + '/' + getServiceId();
        // 单元测试模式下由本地模拟服务应答
        if ("1".equals(ImcConfigUtil.getValue("bdm_lqpt", "unittest"))) {
            // In this mode, LqptUnitTestService receives the config, codes, headers and
            // ciphertext. Its returned string goes through parseResult exactly like a real reply.
            return new LqptUnitTestService().doPost(config, getAbilityId(), getServiceId(), headers, content);
        }
        return HttpUtil.doPost(url, config.getProxy(), headers, new StringEntity(content, "UTF-8"),
                config.getConnectTimeout(), config.getSocketTimeout());
    }

    /**
     * Read timeouts map to SOCKET_TIMEOUT, and connect timeouts and refused connections map to
     * CONNECT_TIMEOUT. Anything else, including an encryption error, maps to SEND_ERROR.
     */
    private ErrorCode getFaultCode(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return LqptErrorCode.SOCKET_TIMEOUT;
        }
        if (e instanceof ConnectTimeoutException || e instanceof ConnectException) {
            return LqptErrorCode.CONNECT_TIMEOUT;
        }
        return LqptErrorCode.SEND_ERROR;
    }

    /**
     * Checks run in order: the status must be 200, then a non-empty Error returns its Code and
     * Message. The decrypted returncode must then be 00, and any other value is returned as the
     * errcode. Only after all three is the data bound to getResponseClass.
     */
    private LqptResponse parseResult(String result) throws Exception {
        JSONObject resultJson = JSON.parseObject(result);
        // The status is compared as text; getString also turns a numeric 200 in the JSON into
        // "200".
        if (!"200".equals(resultJson.getString("httpStatusCode"))) {
            return new LqptResponse(LqptErrorCode.PROTOCOL_ERROR);
        }
        JSONObject response = resultJson.getJSONObject("body").getJSONObject("Response");
        JSONObject error = response.getJSONObject("Error");
        if (error != null && !error.isEmpty()) {
            return new LqptResponse(error.getString("Code"), error.getString("Message"));
        }
        // Decrypts with the same key that encrypted the request body.
        String data = SM4Util.decryptEcb(config.getLqSecret(), response.getString("Data"));
        JSONObject dataJson = JSON.parseObject(data);
        if (!"00".equals(dataJson.getString("returncode"))) {
            return new LqptResponse(dataJson.getString("returncode"), dataJson.getString("returnmsg"));
        }
        LqptResponse lqptResponse = new LqptResponse(LqptResponse.SUCCESS_CODE, dataJson.getString("returnmsg"));
        // The decrypted text is parsed a second time into the request's response class. That class
        // receives all top-level keys, returncode included, and ignores those it has no field for.
        lqptResponse.setData(JSON.parseObject(data, request.getResponseClass()));
        return lqptResponse;
    }

    /**
     * 记录乐企调用日志
     *
     * @param request 请求
     * @param response 响应
     * @param elapsed 耗时(毫秒)
     */
    public void saveLog(LqptRequest request, LqptResponse response, long elapsed) {
        // nsrsbh comes from the config, not the request. The request is serialized again here, so
        // the stored text matches the encrypted body only when doBusiness was called with a null
        // body. The whole response, data included, is stored as JSON.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_log");
        obj.set("nsrsbh", config.getNsrsbh());
        obj.set("abilityid", request.getAbilityId());
        obj.set("serviceid", request.getServiceId());
        obj.set("request", JSON.toJSONString(request));
        obj.set("errcode", response.getErrcode());
        obj.set("response", JSON.toJSONString(response));
        obj.set("elapsed", elapsed);
        obj.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[] {obj});
    }
}
