package kd.imc.bdm.lqpt.service.check;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.HostRunner;
import stub.LqptServer;

public class CheckApiServiceTest {

    private static LqptServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = LqptServer.start(0, "stubs/data/lqpt.json");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void keptInvoiceIsFoundAndBadParamsGiveTheirCodes() throws Exception {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("stubs/data/job5.json"))
                .replace("${lqpt}", "http://127.0.0.1:" + server.port()));
        HostRunner.seed(scenario);
        JSONObject found = HostRunner.step(scenario.getJSONArray("steps").getJSONObject(3)).getJSONObject("return");
        assertEquals("0000|8000.00", found.getString("errcode") + '|' + found.getJSONObject("data").getJSONObject("fpxx").getString("jshj"));
        assertEquals("6002", HostRunner.step(scenario.getJSONArray("steps").getJSONObject(6)).getJSONObject("return").getString("errorcode"));
        assertEquals("6004", HostRunner.step(scenario.getJSONArray("steps").getJSONObject(7)).getJSONObject("return").getString("errorcode"));
        assertEquals("6001", new CheckApiService().send(new JSONObject()).getString("errorcode"));
    }
}
