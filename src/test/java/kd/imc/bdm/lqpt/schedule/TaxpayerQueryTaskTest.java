/*
 * Runs the taxpayer query task and checks what it saves: enterprise info rows with name, tax
 * office code and risk grade, refreshed zsxed for A and B, seven bdm_lqpt_slv rows, and the log of
 * services called for the extra taxpayer C (issuechannel 8, org 2). A second run right after the
 * first is expected not to refresh A again.
 */
package kd.imc.bdm.lqpt.schedule;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;

import org.junit.Test;

import stub.HostRunner;
import stub.LqptCase;
import stub.Store;

public class TaxpayerQueryTaskTest extends LqptCase {

    /**
     * Reads one row's zsxed with trailing zeros stripped, so 1000000.00 prints as 1000000.
     */
    private static String zsxed(String nsrsbh) {
        return QueryServiceHelper.queryOne("bdm_lqpt_sxed", "zsxed", new QFilter("nsrsbh", "=", nsrsbh).toArray())
                .getBigDecimal("zsxed").stripTrailingZeros().toPlainString();
    }

    @Test
    public void refreshesEveryDirectChannelTaxpayer() throws Exception {
        // Removes A's hourly guard so the first run refreshes A.
        CacheHelper.remove("lqpt_sxed_query" + A);
        seed(",bdm_lqpt_sxed:[{id:5,nsrsbh:'" + A + "',zsxed:1}]", "");
        Store.seed("bdm_enterprise_baseinfo", JSON.parseArray("[{id:3,number:'C',org:2,enterpriserole:'1',leqiid:'ptbh001',"
                + "leqisecret:'0123456789abcdeffedcba9876543210',issuechannel:'8'}]"));
        HostRunner.step(JSON.parseObject("{task:'kd.imc.bdm.lqpt.schedule.TaxpayerQueryTask'}"));
        assertEquals("[深圳示例科技有限公司/14403050000/01, 北京示例贸易有限公司/11101080000/02]", QueryServiceHelper
                .query("bdm_enterprise_info", "nsrmc,zgswskfjdm,nsrfxdj", null, "nsrmc desc").stream()
                .map(r -> r.getString("nsrmc") + "/" + r.getString("zgswskfjdm") + "/" + r.getString("nsrfxdj")).collect(Collectors.toList()).toString());
        // A's seeded zsxed of 1 is expected to become 1000000, and B's to become 50000.
        assertEquals("1000000/50000", zsxed(A) + "/" + zsxed(B));
        assertEquals(7, Store.rows("bdm_lqpt_slv").size());
        // C's log is expected to list four calls in this order: base info, risk info, CXSXED,
        // CXKYSL.
        assertEquals("[CXNSRJBXX, CXNSRFXXX, CXSXED, CXKYSL]", QueryServiceHelper.query("bdm_lqpt_log", "serviceid",
                new QFilter("nsrsbh", "=", "C").toArray()).stream().map(r -> r.getString("serviceid")).collect(Collectors.toList()).toString());

        // Reseeds A with zsxed 1. The immediate second run is expected to leave it unchanged,
        // because the guard removed at the start has now been set again.
        Store.seed("bdm_lqpt_sxed", JSON.parseArray("[{id:5,nsrsbh:'" + A + "',zsxed:1}]"));
        HostRunner.step(JSON.parseObject("{task:'kd.imc.bdm.lqpt.schedule.TaxpayerQueryTask'}"));
        assertEquals("1", zsxed(A));
    }
}
