/*
 * Runs two operations, sync and validity adjustment, on three bdm_lqpt_sxed rows. Row 5 is A in
 * the current period, row 6 is B in last month's period, and row 7 is taxpayer C, which is
 * configured locally but unknown to the platform. Each run reseeds all data, so the two tests
 * share no rows, and each result's "errors" array lists the rejected pks with their messages.
 */
package kd.imc.bdm.lqpt.formplugin.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;

import org.junit.Test;

import stub.HostRunner;
import stub.LqptCase;
import stub.Store;

public class LqptSxedOpTest extends LqptCase {
    /**
     * The current month in yyyyMM, the same form as the sq period the operations compare with
     * today.
     */
    private static final String MONTH = DateUtils.format(new Date(), "yyyyMM");

    private static JSONObject run(String op) throws Exception {
        // Row 6's period is last month, which the sync test expects to be rejected as outside the
        // period.
        seed(",bdm_lqpt_sxed:[{id:5,nsrsbh:'" + A + "',sq:'" + MONTH + "'},{id:6,nsrsbh:'" + B + "',sq:'"
                + DateUtils.format(DateUtils.addMonth(new Date(), -1), "yyyyMM") + "'},{id:7,nsrsbh:'C',sq:'" + MONTH + "'}]", "");
        // C is configured here but unknown to the platform
        Store.seed("bdm_enterprise_baseinfo", JSON.parseArray("[{id:3,number:'C',enterpriserole:'1',leqiid:'ptbh001',"
                + "leqisecret:'0123456789abcdeffedcba9876543210'}]"));
        // The step result holds an "errors" array of {pk, message} objects, one for each refused
        // row.
        return HostRunner.step(JSON.parseObject("{operation:'kd.imc.bdm.lqpt.formplugin.op." + op + "',entity:'bdm_lqpt_sxed',pks:[5,6,7]}"));
    }

    @Test
    public void syncTakesThePlatformFiguresOncePerHour() throws Exception {
        // Removes A's hourly sync guard so the first sync in this test is not refused.
        CacheHelper.remove("lqpt_sxed_query" + A);
        String errors = run("LqptSxedSyncOp").getJSONArray("errors").toJSONString();
        assertTrue(errors, errors.contains("{\"pk\":6,\"message\":\"税号" + B + "当前日期不在属期范围内，不能进操作。\"}"));
        assertTrue(errors, errors.contains("{\"pk\":7,\"message\":\"纳税人不存在：C\"}"));
        JSONObject sxed = Store.rows("bdm_lqpt_sxed").getJSONObject(0);
        // The expected platform figures are zsxed 1000000, yxzsxed 200000 and sysxed 192452.83.
        // sysxed is printed with its scale as stored, without stripping zeros.
        assertEquals("1000000/200000/192452.83", sxed.getBigDecimal("zsxed").stripTrailingZeros().toPlainString() + "/"
                + sxed.getBigDecimal("yxzsxed").stripTrailingZeros().toPlainString() + "/" + sxed.getBigDecimal("sysxed").toPlainString());
        assertEquals(1, Store.rows("bdm_lqpt_sxed_log").size());

        // A second sync within the hour is expected to refuse row 5 with the already-synced
        // message (在一小时内已同步过授信额度).
        errors = run("LqptSxedSyncOp").getJSONArray("errors").toJSONString();
        assertTrue(errors, errors.contains("{\"pk\":5,\"message\":\"税号" + A + "在一小时内已同步过授信额度"));
    }

    @Test
    public void validityAdjustmentSetsTheNewEndDate() throws Exception {
        // Row 6 is expected to be refused with any message and row 7 with "taxpayer does not
        // exist", while row 5's syqjz becomes the last day of the current month in yyyyMMdd.
        String errors = run("LqptSxedValidTimeAdjustOp").getJSONArray("errors").toJSONString();
        assertTrue(errors, errors.contains("\"pk\":6") && errors.contains("{\"pk\":7,\"message\":\"纳税人不存在：C\"}"));
        assertEquals(DateUtils.format(DateUtils.getLastDateOfMonth(new Date()), "yyyyMMdd"), Store.rows("bdm_lqpt_sxed").getJSONObject(0).getString("syqjz"));
    }
}
