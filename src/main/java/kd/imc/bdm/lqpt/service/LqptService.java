/*
 * Sends a request to the remote platform and resolves the per-enterprise connection settings it
 * needs. send builds an ability service from the request and a config, runs it with the optional
 * body, logs the call with its elapsed time, and then rewrites the error code and description from
 * the bdm_lqpt_errorcode table. getLqEpConfig reads the enterprise's ids, secret and URL, takes
 * the access-side values from a linked enterprise when the enterprise is not itself access-side,
 * and fills blanks from the bdm_lqpt configuration. The one- and two-argument send overloads
 * resolve the config from the request's tax number first.
 */
package kd.imc.bdm.lqpt.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.service.ability.LqptAbilityService;

import org.apache.commons.lang.StringUtils;

/**
 * 乐企服务类
 */
public class LqptService {

    static Log log = LogFactory.getLog(LqptService.class);

    /**
     * 发送乐企请求
     *
     * @param request 发送方请求
     * @param config 乐企企业配置
     * @param body 请求报文
     * @return 发送方响应
     */
    public LqptResponse send(LqptRequest request, LqEpConfig config, String body) {
        try {
            // 1.解析请求
            LqptAbilityService service = LqptAbilityService.newInstance(request, config);
            // The clock starts after the ability service is built, so the elapsed time passed to
            // saveLog covers doBusiness and the response logging, not request parsing.
            long start = System.currentTimeMillis();
            if (log.isInfoEnabled()) {
                log.info(String.format("请求乐企能力编码:[%s], 接口编码:[%s], 参数:[%s]", service.getAbilityId(), service.getServiceId(),
                        JSONObject.toJSONString(request)));
            }
            // 2.执行业务
            LqptResponse response = service.doBusiness(body);
            if (log.isInfoEnabled()) {
                log.info(String.format("请求乐企能力编码:[%s], 接口编码:[%s], 返回:[%s]", service.getAbilityId(), service.getServiceId(),
                        JSONObject.toJSONString(response)));
            }
            // This call comes before the code mapping, so at that moment the response still holds
            // the platform's own error code.
            service.saveLog(request, response, System.currentTimeMillis() - start);
            // The interface key is ability id and service id joined with no separator, e.g. "A1"
            // and "S2" give "A1S2", and it must match the interface column exactly.
            setCustomErrorCode(response, service.getAbilityId() + service.getServiceId());
            // 3.返回响应
            return response;
        } catch (KDBizException e) {
            // Only KDBizException is turned into a response carrying its error code; any other
            // exception leaves send and reaches the caller.
            log.error("请求乐企失败{},{}", e.getErrorCode(), e.getMessage());
            return new LqptResponse(e.getErrorCode());
        }
    }

    /**
     * 自定义错误码
     */
    private void setCustomErrorCode(LqptResponse response, String interfaceId) {
        try {
            // The table is queried only when there is both an error code and an interface key to
            // match on.
            if (StringUtils.isNotBlank(response.getErrcode()) && StringUtils.isNotBlank(interfaceId)) {
                QFilter filter1 = new QFilter("interface", "=", interfaceId);
                QFilter filter2 = new QFilter("out_code", "=", response.getErrcode());
                DynamicObject obj = QueryServiceHelper.queryOne("bdm_lqpt_errorcode", "imc_code,imc_desc", new QFilter[] {filter1, filter2});
                if (obj != null) {
                    String newCode = obj.getString("imc_code");
                    // Code and description are replaced independently, so a row with only imc_desc
                    // keeps the original code but changes the text.
                    if (StringUtils.isNotEmpty(newCode)) {
                        log.info("乐企响应码转换{},原始响应码:{},转换后:{}", interfaceId, response.getErrcode(), newCode);
                        response.setErrcode(newCode);
                    }

                    if (StringUtils.isNotEmpty(obj.getString("imc_desc"))) {
                        response.setDescription(obj.getString("imc_desc"));
                    }
                }
            }
        } catch (Exception e) {
            // 转换失败时保留原始响应码
        }
    }

    /**
     * 发送乐企请求
     *
     * @param request 发送方请求
     * @return 发送方响应
     */
    public LqptResponse send(LqptRequest request) {
        // No body is passed, so the ability service runs with a null body.
        LqEpConfig config = getLqEpConfig(request.getNsrsbh());
        return send(request, config, null);
    }

    public LqptResponse send(LqptRequest request, String body) {
        LqEpConfig config = getLqEpConfig(request.getNsrsbh());
        return send(request, config, body);
    }

    /**
     * Returns an empty config, with even the tax number unset, when the enterprise is missing or
     * has no leqiid. That early return also skips the global defaults below.
     */
    public LqEpConfig getLqEpConfig(String nsrsbh) {
        LqEpConfig lqEpConfig = new LqEpConfig();
        DynamicObject ep = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", String.join(",", "enterpriserole", "leqiid",
                        "leqisecret", "accessepinfo", "issuechannel", "leqiurl"),
                new QFilter("number", "=", nsrsbh).toArray());
        if (ep == null || StringUtils.isBlank(ep.getString("leqiid"))) {
            return lqEpConfig;
        }
        lqEpConfig.setNsrsbh(nsrsbh);
        lqEpConfig.setSydwptbh(ep.getString("leqiid"));
        lqEpConfig.setLqSecret(ep.getString("leqisecret"));
        lqEpConfig.setIssueChannel(ep.getString("issuechannel"));
        // The enterprise's own URL is applied first; a linked access-side enterprise may overwrite
        // it later.
        setEpLqUrl(ep.getString("leqiurl"), lqEpConfig);

        // 判断是否是接入方
        String enterpriserole = ep.getString("enterpriserole");
        // Role "1" marks an access-side enterprise, whose own platform id also serves as the
        // access id.
        if ("1".equals(enterpriserole)) {
            // 接入方
            lqEpConfig.setJrdwptbh(lqEpConfig.getSydwptbh());
        } else {
            // 取关联的接入方配置
            DynamicObject accessEp = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo",
                    String.join(",", "enterpriserole", "leqiid", "leqisecret", "leqiurl"),
                    new QFilter("id", "=", DynamicObjectUtil.getDynamicObjectLongValue(ep.get("accessepinfo"))).toArray());
            // If the linked enterprise is not found, the access id stays unset and the
            // enterprise's own secret and URL remain.
            if (accessEp != null) {
                lqEpConfig.setJrdwptbh(accessEp.getString("leqiid"));
                lqEpConfig.setLqSecret(accessEp.getString("leqisecret"));
                // A blank access-side URL leaves the previous base URL and proxy in place, because
                // setEpLqUrl ignores blank input.
                setEpLqUrl(accessEp.getString("leqiurl"), lqEpConfig);
            }
        }

        // Global values only fill a base URL or proxy that is still blank. Configured timeouts and
        // sxcsbz always overwrite, and a non-numeric timeout makes Integer.parseInt throw
        // NumberFormatException.
        Map<String, String> map = ImcConfigUtil.getValue("bdm_lqpt");
        if (StringUtils.isBlank(lqEpConfig.getBaseUrl())) {
            lqEpConfig.setBaseUrl(map.get("baseurl"));
        }
        if (StringUtils.isBlank(lqEpConfig.getProxy())) {
            lqEpConfig.setProxy(map.get("proxy"));
        }
        if (!StringUtils.isBlank(map.get("connect_timeout"))) {
            lqEpConfig.setConnectTimeout(Integer.parseInt(map.get("connect_timeout")));
        }
        if (!StringUtils.isBlank(map.get("socket_timeout"))) {
            lqEpConfig.setSocketTimeout(Integer.parseInt(map.get("socket_timeout")));
        }
        if (!StringUtils.isBlank(map.get("sxcsbz"))) {
            lqEpConfig.setSxcsbz(map.get("sxcsbz"));
        }

        return lqEpConfig;
    }

    /**
     * Accepts either a plain base URL or "X;;Y", where X becomes the base URL and Y the proxy.
     * Without ";;" the proxy is left unchanged.
     */
    public void setEpLqUrl(String leqiurl, LqEpConfig lqEpConfig) {
        if (StringUtils.isNotBlank(leqiurl)) {
            if (leqiurl.contains(";;")) {
                // The limit of -1 keeps trailing empty parts, so "X;;" yields an empty proxy
                // rather than an index error; text after a second ";;" is dropped.
                String[] splitUrl = leqiurl.split(";;", -1);
                lqEpConfig.setBaseUrl(splitUrl[0]);
                lqEpConfig.setProxy(splitUrl[1]);
            } else {
                lqEpConfig.setBaseUrl(leqiurl);
            }
        }
    }

}
