package kd.imc.bdm.lqpt.service.check;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.lqpt.constant.LqptErrorCode;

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

    private static JSONObject send(String fplx, String kprq) {
        String param = "{'nsrsbh':'91440300MA5G8KXY3C','fplx':'%s','fphm':'24440300000000000001','kprq':'%s','je':8000.00}";
        return new CheckApiService().send(JSON.parseObject(String.format(param, fplx, kprq)));
    }

    @Test
    public void keptInvoiceIsFoundAndBadParamsGiveTheirCodes() {
        HostRunner.seed(JSON.parseObject("{'settings': {'bdm_lqpt': {'baseurl': 'http://127.0.0.1:" + server.port() + "'}},"
                + "'data': {'bdm_enterprise_baseinfo': [{'number': '91440300MA5G8KXY3C', 'enterpriserole': '1', 'leqiid': 'ptbh001',"
                + " 'leqisecret': '0123456789abcdeffedcba9876543210'}]}}"));
        JSONObject found = send("82", "20240410");
        assertEquals("0000", found.getString("errcode"));
        assertEquals("7547.17", found.getJSONObject("data").getJSONObject("fpxx").getString("hjje"));
        assertEquals(LqptErrorCode.PARAM_EMPTY.getCode(), new CheckApiService().send(new JSONObject()).getString("errorcode"));
        assertEquals(LqptErrorCode.TYPE_ERROR.getCode(), send("8", "20240410").getString("errorcode"));
        assertEquals(LqptErrorCode.DATE_ERROR.getCode(), send("82", "2024-04-10").getString("errorcode"));
    }
}
