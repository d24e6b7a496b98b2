package kd.imc.bdm.lqpt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import kd.imc.bdm.lqpt.constant.LqptErrorCode;
import kd.imc.bdm.lqpt.model.LqEpConfig;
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

    private static CheckRequest check(String nsrsbh, String fphm) {
        CheckRequest request = new CheckRequest();
        request.setNsrsbh(nsrsbh);
        request.setFplx("82");
        request.setFphm(fphm);
        request.setKprq("20240410");
        request.setJe(new BigDecimal("7547.17"));
        return request;
    }

    @Test
    public void configOfEachPartySendAndErrorCodeTranslation() {
        HostRunner.seed(JSON.parseObject("""
                {"settings": {"bdm_lqpt": {"baseurl": "http://127.0.0.1:1", "socket_timeout": "5000"}},
                 "data": {"bdm_enterprise_baseinfo": [
                   {"id": 1, "number": "A1", "enterpriserole": "1", "leqiid": "ptbh001",
                    "leqisecret": "0123456789abcdeffedcba9876543210", "leqiurl": "URL"},
                   {"id": 2, "number": "91440300MA5G8KXY3C", "enterpriserole": "2", "leqiid": "ptbh101",
                    "leqisecret": "ffffffffffffffffffffffffffffffff", "leqiurl": "http://127.0.0.1:2", "accessepinfo": 1},
                   {"id": 3, "number": "B3", "enterpriserole": "1"}],
                  "bdm_lqpt_errorcode": [{"interface": "203059FPCY_NEW", "out_code": "05", "imc_code": "9005", "imc_desc": "未查到"}]}}
                """.replace("URL", "http://127.0.0.1:" + server.port())));
        LqptService service = new LqptService();
        LqEpConfig access = service.getLqEpConfig("A1");
        assertEquals("ptbh001|ptbh001|http://127.0.0.1:" + server.port() + "|5000",
                access.getJrdwptbh() + '|' + access.getSydwptbh() + '|' + access.getBaseUrl() + '|' + access.getSocketTimeout());
        LqEpConfig user = service.getLqEpConfig("91440300MA5G8KXY3C");
        assertEquals("ptbh001|ptbh101|0123456789abcdeffedcba9876543210|" + access.getBaseUrl(),
                user.getJrdwptbh() + '|' + user.getSydwptbh() + '|' + user.getLqSecret() + '|' + user.getBaseUrl());
        LqEpConfig none = service.getLqEpConfig("B3");
        assertNull(none.getNsrsbh());
        assertNull(none.getBaseUrl());

        LqptResponse found = service.send(check("91440300MA5G8KXY3C", "24440300000000000001"));
        assertTrue(found.success());
        assertEquals(new BigDecimal("8000.00"), ((JSONObject) found.getData()).getJSONObject("fpxx").getBigDecimal("jshj"));
        assertEquals(LqptErrorCode.CONNECT_LQCONFIG_EMPTY.getCode(), service.send(check("B3", "1")).getErrcode());
        LqptResponse missing = service.send(check("91440300MA5G8KXY3C", "24440300000000000999"));
        assertEquals("9005|未查到", missing.getErrcode() + '|' + missing.getDescription());
    }
}
