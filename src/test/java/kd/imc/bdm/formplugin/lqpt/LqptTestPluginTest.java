package kd.imc.bdm.formplugin.lqpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import kd.imc.bdm.common.util.CacheHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.HostRunner;
import stub.LqptServer;
import stub.Store;

public class LqptTestPluginTest {

    private static final String NSRSBH = "91440300MA5G8KXY3C";
    private static final String CACHE_KEY = NSRSBH + "-" + String.valueOf(LocalDate.now().getYear()).substring(2);

    private static LqptServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = LqptServer.start(0, "stubs/data/lqpt.json");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static String click(String item, String model) throws Exception {
        JSONObject step = JSON.parseObject("{'form': 'kd.imc.bdm.formplugin.lqpt.LqptTestPlugin', 'model': " + model
                + ", 'events': [{'itemClick': '" + item + "', 'toolbar': 'toolbarap'}]}");
        return HostRunner.step(step).getJSONObject("model").getString("result");
    }

    /** seeds job 5's taxpayers with sandbox flag sxcsbz, clears the sandbox data and counts the rows left */
    private static int clear(String sxcsbz) throws Exception {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("stubs/data/job5.json"))
                .replace("${lqpt}", "http://127.0.0.1:" + server.port()));
        scenario.getJSONObject("settings").getJSONObject("bdm_lqpt").put("sxcsbz", sxcsbz);
        JSONObject rows = JSON.parseObject("{'r': [{'nsrsbh': '" + NSRSBH + "'}, {'nsrsbh': 'other'}]}");
        for (String entity : new String[] {"bdm_lqpt_invoiceno", "bdm_lqpt_yfm", "bdm_lqpt_sxed", "bdm_lqpt_sxed_log"}) {
            scenario.getJSONObject("data").put(entity, rows.getJSONArray("r"));
        }
        HostRunner.seed(scenario);
        CacheHelper.put(CACHE_KEY, "x", 60);
        click("clearsxcs", "{'nsrsbh': '" + NSRSBH + "'}");
        return Store.rows("bdm_lqpt_invoiceno").size() + Store.rows("bdm_lqpt_yfm").size() + Store.rows("bdm_lqpt_sxed").size()
                + Store.rows("bdm_lqpt_sxed_log").size();
    }

    @Test
    public void oneOffCallCallByServiceAndClearSandboxData() throws Exception {
        assertEquals(8, clear("0"));
        assertEquals(4, clear("1"));
        assertNull(CacheHelper.get(CACHE_KEY));

        String one = click("baritemap2", "{'leqiid': 'ptbh001', 'leqisecret': '0123456789abcdeffedcba9876543210', 'api_code': 'CXKYSL',"
                + " 'http_url': 'http://127.0.0.1:" + server.port() + "/202007/', 'param': '{\"nsrsbh\":\"" + NSRSBH + "\"}'}");
        assertTrue(one, one.matches("(?s).*\nrequest param:\\{\"nsrsbh\":\"" + NSRSBH + "\"}\nrequest param after encrypt:\\S+\n"
                + "response:\\{\"httpStatusCode\":\"200\".*\nrespon after decrypt:\\{.*\"resultList\":\\[\\{\"slv\":\"0.13\"}.*"));
        String three = click("baritemap3", "{'taxno': '91110108MA01ABCD2E', 'abilityid': '202055', 'serviceId': 'CXCPYKC',"
                + " 'textareafield': '{\"nsrsbh\":\"" + NSRSBH + "\"}'}");
        assertEquals("车用柴油", JSON.parseObject(three).getJSONArray("resultList").getJSONObject(1).getString("spmc"));
    }
}
