package kd.imc.bdm.lqpt.formplugin.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.HostRunner;
import stub.LqptServer;
import stub.Store;

public class LqptSandboxTestCaseOpTest {

    private static LqptServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = LqptServer.start(0, "stubs/data/lqpt.json");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static JSONObject call(String service, String request) {
        return new JSONObject().fluentPut("methodnumber", service).fluentPut("methodreq_tag", request == null ? null : request.replace('\'', '"'));
    }

    private static JSONObject row(JSONObject... calls) {
        return new JSONObject().fluentPut("abilityid", "202007").fluentPut("caseid", "LQ").fluentPut("subentryentity", List.of(calls));
    }

    private static DynamicObject run(int row) throws Exception {
        HostRunner.step(JSON.parseObject("{'operation': 'kd.imc.bdm.lqpt.formplugin.op.LqptSandboxTestCaseOp', "
                + "'entity': 'bdm_lqpt_sandbox_testcase', 'pks': [7], 'variables': {'selectRows': '" + row + "'}}"));
        return Store.loadByPk("bdm_lqpt_sandbox_testcase", 7).getDynamicObjectCollection("items").get(row);
    }

    @Test
    public void chainedCallsRefusalsEmptyRequestAndIssuedCounters() throws Exception {
        JSONObject testCase = JSON.parseObject("{'id': 7, 'accessepinfo': 1, 'leqiid': 'ptbh001', 'leqisecret': '0123456789abcdeffedcba9876543210'}");
        testCase.put("items", List.of(
                row(call("QDFPSC", "[{'xsfnsrsbh': 'nsrsbh', 'xsfmc': 'xsfmc', 'gmfnsrsbh': 'gmfnsrsbh', 'gmfmc': 'gmfmc', 'hjje': 100, "
                        + "'hjse': 13, 'saveResponse': {'sllsh': 'sllsh'}}]"), call("CXQDFPSCJG", "{'nsrsbh': 'nsrsbh', 'getPreResponse': 'QDFPSC'}")),
                row(call("CXKYSL", "{'nsrsbh': 'nsrsbh'}"), call("CXSXED", "{'nsrsbh': '91000000000000000X'}")),
                row(call("CXKYSL", null))));
        JSONObject scenario = JSON.parseObject("{'settings': {'bdm_lqpt': {'baseurl': 'http://127.0.0.1:" + server.port() + "'},"
                + "'bdm_lqpt_sandbox_visualization': {'sim_lzfpsl': '2', 'sim_lzfpje': '10.00', 'sim_lzfpse': '1.30'}},"
                + "'data': {'bdm_enterprise_baseinfo': [{'id': 1, 'number': '91440300MA5G8KXY3C', 'name': '深圳示例科技有限公司'}]}}");
        scenario.getJSONObject("data").put("bdm_lqpt_sandbox_testcase", List.of(testCase));
        HostRunner.seed(scenario);

        DynamicObject chained = run(0);
        assertEquals("成功", chained.getString("caseresult"));
        DynamicObjectCollection calls = chained.getDynamicObjectCollection("subentryentity");
        String sllsh = JSON.parseObject(calls.get(0).getString("cache_response")).getString("sllsh");
        assertTrue(calls.get(1).getString("methodresult_tag").contains("\"sllsh\":\"" + sllsh + "\""));
        assertEquals("{sim_lzfpje=110.00, sim_lzfpse=14.30, sim_lzfpsl=3}", new TreeMap<>(ImcConfigUtil.getValue("bdm_lqpt_sandbox_visualization")).toString());

        DynamicObject partly = run(1);
        assertEquals("部分成功", partly.getString("caseresult"));
        assertEquals("失败", partly.getDynamicObjectCollection("subentryentity").get(1).getString("methodresult"));
        DynamicObject empty = run(2).getDynamicObjectCollection("subentryentity").get(0);
        assertEquals("失败|empty params", empty.getString("methodresult") + '|' + empty.getString("methodresult_tag"));
    }
}
