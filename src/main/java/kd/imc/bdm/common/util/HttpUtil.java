/*
 * Sends one POST with Apache HttpClient and returns the status code and body together as JSON
 * text.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求工具类
 */
public class HttpUtil {

    /**
     * POST 请求
     *
     * @param proxy 代理，格式 host:port，为空时直连
     * @return {"httpStatusCode":"状态码","body":响应JSON}；超时、连接失败时抛出 httpclient 的异常
     */
    public static String doPost(String url, String proxy, Map<String, String> headers, HttpEntity entity,
                                int connectTimeout, int socketTimeout) throws IOException {
        // Both timeouts are in milliseconds; AwsFpyService passes 15000 for each.
        RequestConfig.Builder config = RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(socketTimeout);
        if (StringUtils.isNotBlank(proxy)) {
            // The part before ':' is the host and the part after is the port. A value without a
            // port throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
            // NumberFormatException.
            String[] hostPort = proxy.trim().split(":");
            config.setProxy(new HttpHost(hostPort[0], Integer.parseInt(hostPort[1])));
        }
        HttpPost post = new HttpPost(url);
        post.setConfig(config.build());
        if (headers != null) {
            // setHeader replaces any earlier header of the same name.
            headers.forEach(post::setHeader);
        }
        post.setEntity(entity);
        // A fresh client is built per call. try-with-resources closes the response, then the
        // client, even when reading fails.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            // A reply without an entity gives empty text. UTF-8 is used only when the reply names
            // no charset.
            String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            JSONObject result = new JSONObject(true);
            result.put("httpStatusCode", String.valueOf(response.getStatusLine().getStatusCode()));
            // Valid JSON is embedded as a parsed structure with field order kept; any other text
            // is stored as a plain string. Non-2xx statuses are returned, not thrown.
            result.put("body", JSON.isValid(text) ? JSON.parse(text, Feature.OrderedField) : text);
            return result.toJSONString();
        }
    }
}
