/*
 * Sends requests to an lqpt interface from toolbar buttons, encrypting the request body with SM4
 * in ECB mode and decrypting the Data field of the response. baritemap2 uses an id, secret and URL
 * typed into the form. baritemap3 takes the secret, platform numbers, base URL, proxy and timeouts
 * from the LqEpConfig stored for a tax number. clearsxcs deletes that tax number's invoice-number,
 * yfm, sxed and sxed-log records and removes its cached entry.
 */
package kd.imc.bdm.formplugin.lqpt;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.apache.http.entity.StringEntity;

public class LqptTestPlugin extends AbstractFormPlugin {
	private static final Log logger = LogFactory.getLog(LqptTestPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		this.addItemClickListeners("toolbarap");
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		if ("baritemap2".equals(evt.getItemKey())) {
			runOne();
		} else if ("clearsxcs".equals(evt.getItemKey())) {
			LqptService lqptService = new LqptService();
			String nsrsbh = (String) this.getModel().getValue("nsrsbh");
			LqEpConfig config = lqptService.getLqEpConfig(nsrsbh);
			// Clearing runs only when the config has a sydwptbh value and sxcsbz equals "1",
			// otherwise the button does nothing.
			if (config.getSydwptbh() != null && "1".equals(config.getSxcsbz())) {
				QFilter filter = new QFilter("nsrsbh", "=", config.getNsrsbh());
				DeleteServiceHelper.delete("bdm_lqpt_invoiceno", filter.toArray());
				DeleteServiceHelper.delete("bdm_lqpt_yfm", filter.toArray());
				DeleteServiceHelper.delete("bdm_lqpt_sxed", filter.toArray());
				DeleteServiceHelper.delete("bdm_lqpt_sxed_log", filter.toArray());

				SimpleDateFormat sdf = new SimpleDateFormat("yy");
				// The removed cache key is the tax number, a hyphen and the current two-digit
				// year.
				CacheHelper.remove(config.getNsrsbh() + '-' + sdf.format(new Date()));
			}
		} else if ("baritemap3".equals(evt.getItemKey())) {
			try {
				String nsrsbh = (String) this.getModel().getValue("taxno");
				String abilityid = (String) this.getModel().getValue("abilityid");
				String serviceId = (String) this.getModel().getValue("serviceId");

				LqptService service = new LqptService();
				LqEpConfig lqEpConfig = service.getLqEpConfig(nsrsbh);

				String body = (String) this.getModel().getValue("textareafield");
				// The form text is encrypted with the tax number's stored lqpt secret and sent as
				// a UTF-8 plain-text body.
				String content = SM4Util.encryptEcb(lqEpConfig.getLqSecret(), body);
				StringEntity httpEntity = new StringEntity(content, "UTF-8");

				Map<String, String> headers = new HashMap<>(4);
				headers.put("Content-Type", "text/plain; charset=utf-8");
				headers.put("jrdwptbh", lqEpConfig.getJrdwptbh());
				headers.put("sydwptbh", lqEpConfig.getSydwptbh());
				// The sxcsbz header is sent only when the config holds a non-empty value.
				if (!StringUtils.isEmpty(lqEpConfig.getSxcsbz())) {
					headers.put("sxcsbz", lqEpConfig.getSxcsbz());
				}
				logger.info(String.format("1请求乐企接入单位平台编号[%s]，使用单位平台编号[%s]，沙箱测试标志[%s]", lqEpConfig.getJrdwptbh(), lqEpConfig.getSydwptbh(), lqEpConfig.getSxcsbz()));
				logger.info("1请求乐企请求{}", body);
				String result = HttpUtil.doPost(getInterfaceUrl(lqEpConfig.getBaseUrl(), abilityid, serviceId), lqEpConfig.getProxy(), headers, httpEntity,
						lqEpConfig.getConnectTimeout(), lqEpConfig.getSocketTimeout());
				logger.info("1请求乐企响应{}", result);

				JSONObject resultJson = JSONObject.parseObject(result);
				String httpStatusCode = resultJson.getString("httpStatusCode");
				// A non-200 httpStatusCode shows the raw response as it came back. On 200 the
				// body.Response.Data value is decrypted with the same secret and shown.
				if (!"200".equals(httpStatusCode)) {
					this.getModel().setValue("result", result);
				} else {
					JSONObject responseBody = resultJson.getJSONObject("body");
					JSONObject response = responseBody.getJSONObject("Response");
					String data = response.getString("Data");
					String afterDecrypt = SM4Util.decryptEcb(lqEpConfig.getLqSecret(), data);
					this.getModel().setValue("result", afterDecrypt);
				}
			} catch (Exception e) {
				logger.error("请求出错", e);
				this.getView().showTipNotification(e.getMessage());
			}

		}
	}
	/**
	 * Adds a slash only when the base URL lacks a trailing one, so base/ and base both give
	 * base/a/s for ability a and service s.
	 */
	private String getInterfaceUrl(String baseUrl, String ability, String service) {
		if (baseUrl.endsWith("/")) {
			return baseUrl + ability + '/' + service;
		}
		return baseUrl + '/' + ability + '/' + service;
	}

	/**
	 * Clears result, then builds a running log of URL, plain and encrypted parameters, response
	 * and decrypted data, and writes the log to result at the end.
	 */
	private void runOne() {
		this.getModel().setValue("result", "");
		String leqiid = (String) this.getModel().getValue("leqiid");
		String leqisecret = (String) this.getModel().getValue("leqisecret");
		String type = (String) this.getModel().getValue("api_code");
		String param = (String) this.getModel().getValue("param");

		StringBuilder sb = new StringBuilder();
		sb.append("start api_name：").append(this.getModel().getValue("api_name")).append(",serviceId：").append(type).append("\n");
		try {
			logger.info("加密前参数" + param);
			String content = SM4Util.encryptEcb(leqisecret, param);
			logger.info("加密后参数" + content);
			StringEntity httpEntity = new StringEntity(content, "UTF-8");

			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "text/plain; charset=utf-8");
			headers.put("jrdwptbh", leqiid);
			// The typed id is sent as both jrdwptbh and sydwptbh, and sxcsbz is always "1".
			headers.put("sydwptbh", leqiid);
			headers.put("ylbm", (String) this.getModel().getValue("ylbm"));
			headers.put("sxcsbz", "1");

			// The api_code is appended straight to http_url with no separator, so http_url must
			// end where the code should start.
			String reqUrl = this.getModel().getValue("http_url") + type;
			sb.append("request url:").append(reqUrl).append("\n");
			sb.append("request param:").append(param).append("\n");
			sb.append("request param after encrypt:").append(content).append("\n");

			// Posts with no proxy and a 15000 timeout for both connection and socket.
			String result = HttpUtil.doPost(reqUrl, null, headers, httpEntity, 15000, 15000);

			sb.append("response:").append(result).append("\n");
			// A response that cannot be parsed or decrypted still leaves the raw response in the
			// log, followed by the error message.
			try {
				JSONObject resultJson = JSONObject.parseObject(result);
				JSONObject responseBody = resultJson.getJSONObject("body");
				JSONObject response = responseBody.getJSONObject("Response");
				String data = response.getString("Data");
				String decodeResult = SM4Util.decryptEcb(leqisecret, data);
				sb.append("respon after decrypt:").append(decodeResult).append("\n");
				sb.append("finish...").append("\n");
			} catch (Exception e) {
				sb.append("errror:").append(e.getMessage()).append('\n');
			}
		} catch (Throwable e) {
			sb.append("errror:").append(e.getMessage()).append('\n');
		}
		this.getModel().setValue("result", sb.toString());
	}
}
