/*
 * Checks the sandbox test-case operation on seeded case 7, which has three rows, each a chain of
 * service calls. run sends one row index through the host runner, then reads that row back from
 * the store and joins the case result with each call's result. Row 0 issues an invoice and then
 * queries its outcome, and the test expects the visualization counters to grow by that invoice.
 * The counters are checked right after row 0, so the order of the three runs matters.
 */
package kd.imc.bdm.lqpt.formplugin.op;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.junit.Test;

import stub.HostRunner;
import stub.LqptCase;
import stub.Store;

public class LqptSandboxTestCaseOpTest extends LqptCase {

    /** a test case row of calls: service, request, ... */
    private static JSONObject row(String... calls) {
        // Arguments come in pairs of service id and request, so integer division drops an odd
        // trailing element. Single quotes become double quotes so requests can be written inside
        // Java strings; row("CXKYSL", "") gives one call with an empty request.
        JSONObject[] sub = new JSONObject[calls.length / 2];
        for (int i = 0; i < sub.length; i++) {
            sub[i] = new JSONObject().fluentPut("methodnumber", calls[2 * i]).fluentPut("methodreq_tag", calls[2 * i + 1].replace('\'', '"'));
        }
        return new JSONObject().fluentPut("abilityid", "202007").fluentPut("subentryentity", List.of(sub));
    }

    /** runs a row's calls; gives the row's result and each call's */
    private static String run(int row) throws Exception {
        // The row index goes into variables.selectRows, and pk 7 must match the id of the seeded
        // case.
        HostRunner.step(JSON.parseObject("{operation:'kd.imc.bdm.lqpt.formplugin.op.LqptSandboxTestCaseOp',"
                + "entity:'bdm_lqpt_sandbox_testcase',pks:[7],variables:{selectRows:'" + row + "'}}"));
        DynamicObject item = Store.loadByPk("bdm_lqpt_sandbox_testcase", 7).getDynamicObjectCollection("items").get(row);
        StringBuilder result = new StringBuilder(item.getString("caseresult"));
        // The string is caseresult, then "|" and each call's methodresult, with " empty params"
        // added when methodresult_tag holds that text, e.g. "失败|失败 empty params".
        item.getDynamicObjectCollection("subentryentity").forEach(c -> result.append('|').append(c.getString("methodresult"))
                .append("empty params".equals(c.getString("methodresult_tag")) ? " empty params" : ""));
        return result.toString();
    }

    @Test
    public void chainedCallsRefusalEmptyRequestAndIssuedCounters() throws Exception {
        // The case points at enterprise 1 through accessepinfo and carries the platform number and
        // secret used for the calls.
        JSONObject testCase = JSON.parseObject("{id:7,accessepinfo:1,leqiid:'ptbh001',leqisecret:'0123456789abcdeffedcba9876543210'}");
        testCase.put("items", List.of(row("QDFPSC", "[{'xsfnsrsbh':'nsrsbh','xsfmc':'xsfmc','gmfnsrsbh':'gmfnsrsbh','gmfmc':'gmfmc',"
                + "'hjje':100,'hjse':13,'saveResponse':{'sllsh':'sllsh'}}]", "CXQDFPSCJG", "{'nsrsbh':'nsrsbh','getPreResponse':'QDFPSC'}"),
                row("CXKYSL", "{'nsrsbh':'nsrsbh'}", "CXSXED", "{'nsrsbh':'91000000000000000X'}"), row("CXKYSL", "")));
        seed(",bdm_lqpt_sandbox_testcase:[" + testCase + "]", ",settings:{bdm_lqpt:{baseurl:'${lqpt}'},"
                + "bdm_lqpt_sandbox_visualization:{sim_lzfpsl:'2',sim_lzfpje:'10.00',sim_lzfpse:'1.30'}}");

        // the result query succeeds only with the serial that the issue call saved
        assertEquals("成功|成功|成功", run(0));
        // The counters are seeded as 2 / 10.00 / 1.30, and the issue call carries hjje 100 and
        // hjse 13, so the expected values are 3 / 110.00 / 14.30. The TreeMap sorts the keys so
        // the string is stable.
        assertEquals("{sim_lzfpje=110.00, sim_lzfpse=14.30, sim_lzfpsl=3}",
                new TreeMap<>(ImcConfigUtil.getValue("bdm_lqpt_sandbox_visualization")).toString());
        // In row 1 the CXKYSL call succeeds and the CXSXED call for an unseeded taxpayer number
        // fails, so the case is expected to be a partial success (部分成功).
        assertEquals("部分成功|成功|失败", run(1));
        // The only call in row 2 has an empty request, so both the call and the case fail and the
        // call is tagged "empty params".
        assertEquals("失败|失败 empty params", run(2));
    }
}
