package kd.imc.bdm.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpUtilTest {

    private static HttpServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] answer = ("{\"echo\":\"" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + "\",\"h\":\"" + ex.getRequestHeaders().getFirst("jrdwptbh") + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(201, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void postAnswersStatusAndJsonBodyAndRefusedThrows() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/1/A";
        JSONObject result = JSON.parseObject(HttpUtil.doPost(url, "", Collections.singletonMap("jrdwptbh", "P1"),
                new StringEntity("abc", "UTF-8"), 2000, 2000));
        assertEquals("201", result.getString("httpStatusCode"));
        assertEquals("abc", result.getJSONObject("body").getString("echo"));
        assertEquals("P1", result.getJSONObject("body").getString("h"));
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            HttpUtil.doPost("http://127.0.0.1:" + closed + "/1/A", null, null, new StringEntity("abc", "UTF-8"), 2000, 2000);
            fail();
        } catch (HttpHostConnectException expected) {
        }
    }
}
