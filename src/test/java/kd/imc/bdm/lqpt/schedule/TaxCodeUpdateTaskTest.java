/*
 * Runs the tax code update task and lists the resulting bd_taxcode rows as number/sumitem/version.
 * With goods codes seeded in bdm_lqpt_spbm, the codes come from the direct channel. After
 * Store.clear they come from a cloud server loaded from a data file, reached through the url,
 * client id and secret rows in invsm_param_configuration. The test also expects the task to write
 * nothing when the secret is wrong, when the bdmTaxCodeUpdateTask cache key is present, when no
 * configuration exists, or when the task's lock was taken by another thread.
 */
package kd.imc.bdm.lqpt.schedule;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.stream.Collectors;

import kd.bos.dlock.DLock;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;

import org.junit.Test;

import stub.CloudServer;
import stub.HostRunner;
import stub.LqptCase;
import stub.Store;

public class TaxCodeUpdateTaskTest extends LqptCase {

    private static String run(boolean direct, String secret) throws Exception {
        // Direct mode adds codes for taxpayer Z and for B on top of the base seed. Afterwards only
        // A's rows are expected to remain in bdm_lqpt_spbm.
        seed(direct ? ",bdm_lqpt_spbm:[{nsrsbh:'Z',number:'1'},{nsrsbh:'" + B + "',number:'2'}]" : "", "");
        if (!direct) {
            // Clearing removes every seeded row, taxpayers included, so the only data left is the
            // three configuration rows seeded next.
            Store.clear();
        }
        Store.seed("invsm_param_configuration", JSON.parseArray("[{config_type:'dim_imc_config_fpy',config_key:'url',config_value:'http://127.0.0.1:"
                + cloud.port() + "'},{config_type:'dim_imc_config_fpy',config_key:'clientid',config_value:'imc-test-client'},"
                + "{config_type:'dim_imc_config_fpy',config_key:'clientsecret',config_value:'" + secret + "'}]"));
        HostRunner.step(JSON.parseObject("{task:'kd.imc.bdm.lqpt.schedule.TaxCodeUpdateTask'}"));
        // Rows are ordered by number so the list compares as a fixed string.
        return QueryServiceHelper.query("bd_taxcode", "number,sumitem,version", null, "number").stream()
                .map(r -> r.getString("number") + "/" + r.getString("sumitem") + "/" + r.getString("version")).collect(Collectors.toList()).toString();
    }

    /**
     * Set by the test before the first run and read by run through port().
     */
    private static CloudServer cloud;

    @Test
    public void updatesTaxCodesFromTheDirectChannelOrTheCloud() throws Exception {
        // Port 0 lets the server pick a free port.
        cloud = CloudServer.start(0, "stubs/data/cloud.json");
        try {
            CacheHelper.remove("bdmTaxCodeUpdateTask");
            // The direct channel is expected to give three codes, each with sumitem 0 and an empty
            // version.
            assertEquals("[1010101020000000000/0/, 1070101010100000000/0/, 3040201010000000000/0/]", run(true, "imc-test-secret"));
            assertEquals("[" + A + "]", QueryServiceHelper.query("bdm_lqpt_spbm", "nsrsbh", null).stream()
                    .map(r -> r.getString("nsrsbh")).distinct().collect(Collectors.toList()).toString());
            CacheHelper.remove("bdmTaxCodeUpdateTask");
            // The cloud is expected to give seven codes, some with sumitem 1 and some with 0, all
            // with version 49.0.
            String cloudCodes = run(false, "imc-test-secret");
            assertEquals(cloudCodes, 7, cloudCodes.split(",").length);
            assertEquals(true, cloudCodes.contains("/1/49.0") && cloudCodes.contains("/0/49.0"));
            CacheHelper.remove("bdmTaxCodeUpdateTask");
            assertEquals("[]", run(false, "wrong"));
            // While this cache key exists, the task is expected to skip the update.
            CacheHelper.put("bdmTaxCodeUpdateTask", "x", 60);
            assertEquals("[]", run(false, "imc-test-secret"));
            CacheHelper.remove("bdmTaxCodeUpdateTask");
            Store.clear();
            HostRunner.step(JSON.parseObject("{task:'kd.imc.bdm.lqpt.schedule.TaxCodeUpdateTask'}"));
            assertEquals(0, Store.rows("bd_taxcode").size());
            // The other thread takes the lock and ends without unlocking it. The next run is
            // expected to write nothing, so the lock still counts as held.
            Thread holder = new Thread(() -> DLock.create("bdmTaxCodeUpdateTasklock").tryLock());
            holder.start();
            holder.join();
            Store.clear();
            assertEquals("[]", run(false, "imc-test-secret"));
        } finally {
            cloud.stop();
        }
    }
}
