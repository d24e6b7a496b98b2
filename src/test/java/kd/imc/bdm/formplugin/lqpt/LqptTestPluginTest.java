package kd.imc.bdm.formplugin.lqpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.imc.bdm.common.util.CacheHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.HostRunner;
import stub.LqptServer;
import stub.Store;

public class LqptTestPluginTest {

    private static final String NSRSBH = "91440300MA5G8KXY3C";

    private static LqptServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = LqptServer.start(0, "stubs/data/lqpt.json");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void seed(String sxcsbz) {
        String rows = "[{'nsrsbh':'" + NSRSBH + "'},{'nsrsbh':'other'}]";
        HostRunner.seed(JSON.parseObject("{'settings': {'bdm_lqpt': {'baseurl': 'http://127.0.0.1:" + server.port() + "', 'sxcsbz': '"
                + sxcsbz + "'}}, 'cache': {'" + NSRSBH + "-" + new SimpleDateFormat("yy").format(new Date()) + "': 'x'},"
                + "'data': {'bdm_enterprise_baseinfo': [{'number': '" + NSRSBH + "', 'enterpriserole': '1', 'leqiid': 'ptbh001',"
                + " 'leqisecret': '0123456789abcdeffedcba9876543210'}], 'bdm_lqpt_invoiceno': [{'id': 'n1', 'nsrsbh': '" + NSRSBH
                + "'},{'id': 'n2', 'nsrsbh': 'other'}], 'bdm_lqpt_yfm': " + rows + ", 'bdm_lqpt_sxed': " + rows
                + ", 'bdm_lqpt_sxed_log': " + rows + "}}"));
    }

    private static String click(String item, String model) throws Exception {
        JSONObject step = JSON.parseObject("{'form': 'kd.imc.bdm.formplugin.lqpt.LqptTestPlugin', 'model': " + model + "}");
        step.put("events", JSON.parseArray("[{'itemClick': '" + item + "', 'toolbar': 'toolbarap'}]"));
        return HostRunner.step(step).getJSONObject("model").getString("result");
    }

    private static int rows() {
        return Store.rows("bdm_lqpt_invoiceno").size() + Store.rows("bdm_lqpt_yfm").size() + Store.rows("bdm_lqpt_sxed").size()
                + Store.rows("bdm_lqpt_sxed_log").size();
    }

    @Test
    public void oneOffCallCallByServiceAndClearSandboxData() throws Exception {
        seed("1");
        String one = click("baritemap2", "{'leqiid': 'ptbh001', 'leqisecret': '0123456789abcdeffedcba9876543210', 'api_code': 'CXKYSL',"
                + " 'http_url': 'http://127.0.0.1:" + server.port() + "/202007/', 'param': '{\"nsrsbh\":\"" + NSRSBH + "\"}'}");
        assertTrue(one, one.contains("request param:{\"nsrsbh\":\"" + NSRSBH + "\"}\nrequest param after encrypt:"));
        assertTrue(one, one.contains("\nresponse:{\"httpStatusCode\":\"200\""));
        assertTrue(one, one.contains("respon after decrypt:{\"returnmsg\":\"成功\",\"returncode\":\"00\",\"resultList\":[{\"slv\":\"0.13\"}"));
        String three = click("baritemap3", "{'taxno': '" + NSRSBH + "', 'abilityid': '202055', 'serviceId': 'CXCPYKYSSFLBM',"
                + " 'textareafield': '{\"nsrsbh\":\"" + NSRSBH + "\",\"sjswjgdm\":\"14403050000\"}'}");
        assertEquals("车用柴油", JSON.parseObject(three).getJSONArray("resultList").getJSONObject(1).getString("spmc"));

        click("clearsxcs", "{'nsrsbh': '" + NSRSBH + "'}");
        assertEquals(4, rows());
        assertNull(CacheHelper.get(NSRSBH + "-" + new SimpleDateFormat("yy").format(new Date())));
        seed("0");
        click("clearsxcs", "{'nsrsbh': '" + NSRSBH + "'}");
        assertEquals(8, rows());
    }
}
