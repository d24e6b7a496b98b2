/*
 * Checks an invoice verification request given as JSON, converts it into a CheckRequest and
 * forwards it to LqptService, which returns a response that is serialized back into a JSONObject.
 * The checks run in a fixed order: a non-empty check, then the required-field check in
 * RequestValidateUtil, then the format checks in validateParam. A KDBizException becomes a result
 * carrying its error code and message. Any other exception is logged and reported with the FAIL
 * code and the exception message.
 */
package kd.imc.bdm.lqpt.service.check;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.lqpt.constant.LqptErrorCode;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.check.CheckRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.bdm.lqpt.utils.RequestValidateUtil;

/**
 * @Description 核验发票 接口服务
 */
public class CheckApiService {

    private static final Log LOGGER = LogFactory.getLog(CheckApiService.class);

    /**
     * 发票信息校验服务
     */
    public JSONObject send(JSONObject param) {
        JSONObject jsonObject = new JSONObject();
        // The FAIL code is set up front so every error path returns a failure code, including a
        // KDBizException whose error code is null.
        jsonObject.put("errorcode", ErrorType.FAIL.getCode());
        // 处理异常并组装errorcode、description字段
        try {
            LOGGER.info("CheckApiService send param：{}", param);
            if (param.isEmpty()) {
                throw new KDBizException(LqptErrorCode.PARAM_EMPTY);
            }
            // 转变入参格式
            LqptRequest request = JSON.parseObject(JSONObject.toJSONString(param), CheckRequest.class);
            // 必填校验
            if (!RequestValidateUtil.checkRequestParam(request)){
                throw new KDBizException(LqptErrorCode.PARAM_EMPTY);
            }
            // Format checks read the raw param rather than the converted request.
            validateParam(param);

            LqptResponse response = new LqptService().send(request);
            return (JSONObject) JSONObject.toJSON(response);
        } catch (KDBizException e) {
            ErrorCode errorCode = e.getErrorCode();
            if (errorCode != null) {
                jsonObject.put("errorcode", errorCode.getCode());
                jsonObject.put("description", errorCode.getMessage());
            }
        } catch (Exception e) {
            LOGGER.error("CheckApiService send error：{}", e);
            jsonObject.put("description", e.getMessage());
        }
        return jsonObject;
    }


    private void validateParam(JSONObject param) {
        String fplx = param.getString("fplx");
        String fphm = param.getString("fphm");
        String kprq = param.getString("kprq");
        String nsrsbh = param.getString("nsrsbh");

        // The invoice type must be exactly two characters; a null value or any other length is
        // rejected.
        if (fplx == null || fplx.length() != 2) {
            throw new KDBizException(LqptErrorCode.TYPE_ERROR);
        }
        if (fphm == null) {
            throw new KDBizException(LqptErrorCode.NUMBER_ERROR);
        }
        try {
            // kprq must be eight digits, year then month then day, with no separators. A dashed
            // form, an impossible date or null all fail and are reported as DATE_ERROR.
            LocalDate.parse(kprq, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            throw new KDBizException(LqptErrorCode.DATE_ERROR);
        }
        if (nsrsbh == null) {
            throw new KDBizException(LqptErrorCode.NSRSBH_ERROR);
        }
    }
}
