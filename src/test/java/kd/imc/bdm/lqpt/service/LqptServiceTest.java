package kd.imc.bdm.lqpt.service;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;

import kd.imc.bdm.lqpt.model.request.check.CheckRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.HostRunner;
import stub.LqptServer;

public class LqptServiceTest {

    private static LqptServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = LqptServer.start(0, "stubs/data/lqpt.json");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static String send(String nsrsbh, String fphm) {
        CheckRequest request = JSON.parseObject("{'fplx':'82','kprq':'20240410','je':8000}", CheckRequest.class);
        request.setNsrsbh(nsrsbh);
        request.setFphm(fphm);
        LqptResponse response = new LqptService().send(request);
        return response.success() ? ((JSONObject) response.getData()).getJSONObject("fpxx").getString("hjje")
                : response.getErrcode() + '|' + response.getDescription();
    }

    @Test
    public void configOfEachPartySendAndErrorCodeTranslation() throws Exception {
        String url = "http://127.0.0.1:" + server.port();
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("stubs/data/job5.json")).replace("${lqpt}", url));
        HostRunner.seed(scenario);
        String[] configs = new String[3];
        for (int i = 0; i < 3; i++) {
            JSONObject c = HostRunner.step(scenario.getJSONArray("steps").getJSONObject(i)).getJSONObject("return");
            configs[i] = c.getString("jrdwptbh") + '|' + c.getString("sydwptbh") + '|' + c.getString("lqSecret") + '|'
                    + c.getString("baseUrl") + '|' + c.getString("socketTimeout");
        }
        assertEquals("ptbh001|ptbh001|0123456789abcdeffedcba9876543210|" + url + "|5000", configs[0]);
        assertEquals("ptbh001|ptbh101|0123456789abcdeffedcba9876543210|" + url + "|5000", configs[1]);
        assertEquals("null|null|null|null|30000", configs[2]);

        assertEquals("7547.17", send("91110108MA01ABCD2E", "24440300000000000001"));
        assertEquals("6025|接入配置错误", send("91310000MA1FL0000X", "24440300000000000001"));
        assertEquals("9005|乐企未查到该发票", send("91440300MA5G8KXY3C", "24440300000000000999"));
    }
}
