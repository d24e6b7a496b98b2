/*
 * Sets unittest to '1' and points baseurl at a port on localhost where no server is started, so
 * every answer must come from LqptUnitTestService inside the JVM. The test checks a new invoice
 * number, saved base info, a fetched zsxed, a cached answer under Lq-CXSXED taking precedence, a
 * fresh lsh on each call, and decryption failures. The class does not extend LqptCase, so it seeds
 * its own data.
 */
package kd.imc.bdm.lqpt.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.service.InvoiceNoService;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.bdm.lqpt.service.SxedService;
import kd.imc.bdm.lqpt.service.TaxpayerService;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.junit.Test;

import stub.HostRunner;

public class LqptUnitTestServiceTest {
    /**
     * This is the same number as LqptCase.A, declared again because this class does not extend
     * LqptCase.
     */
    private static final String A = "91440300MA5G8KXY3C";

    private static String lsh(LqEpConfig config) throws Exception {
        // The request body is SM4-ECB encrypted with the taxpayer's secret. body.Response.Data is
        // decrypted the same way, and lsh is read from it.
        String data = JSON.parseObject(new LqptUnitTestService().doPost(config, "202007", "CXSXED", null, SM4Util.encryptEcb(config.getLqSecret(), "{}")))
                .getJSONObject("body").getJSONObject("Response").getString("Data");
        return JSON.parseObject(SM4Util.decryptEcb(config.getLqSecret(), data)).getString("lsh");
    }

    @Test
    public void simulatesThePlatformWithoutAServer() throws Exception {
        HostRunner.seed(JSON.parseObject("{settings:{bdm_lqpt:{baseurl:'http://127.0.0.1:9',unittest:'1'}},data:{bos_org:[{id:1}],"
                + "bdm_enterprise_baseinfo:[{id:1,number:'" + A + "',org:1,enterpriserole:'1',leqiid:'ptbh001',leqisecret:'0123456789abcdeffedcba9876543210'}],"
                + "bdm_lqpt_sxed:[{id:5,nsrsbh:'" + A + "'}]}}"));
        // Removes any cached CXSXED answer so the query below gets a simulated one.
        CacheHelper.remove("Lq-CXSXED");
        String invoiceNo = new InvoiceNoService().getInvoiceNo(A, new Date());
        // The first number of the day is expected to start with yyMMdd and end with 00000001.
        assertTrue(invoiceNo, invoiceNo.endsWith("00000001") && invoiceNo.startsWith(DateUtils.format(new Date(), "yyMMdd")));
        new TaxpayerService().queryAndSaveBaseInfo(A);
        assertEquals(A + "测试公司", QueryServiceHelper.queryOne("bdm_enterprise_info", "nsrmc", null).getString("nsrmc"));
        DynamicObject sxed = new SxedService().getDynamicObject(A);
        new SxedService().querySxed(A, sxed);
        assertEquals(DateUtils.format(new Date(), "yyyyMM") + "/1000000", sxed.getString("sq") + "/" + sxed.getBigDecimal("zsxed").intValue());

        // With this cache entry present, send is expected to return zsxed 5 from it instead of
        // simulating.
        CacheHelper.put("Lq-CXSXED", "{\"zsxed\":5}", 60);
        assertEquals("5", ((com.alibaba.fastjson.JSONObject) new LqptService().send(new kd.imc.bdm.lqpt.model.request.base.TaxpayerRequest(A, "CXSXED"))
                .getData()).getString("zsxed"));
        LqEpConfig config = new LqptService().getLqEpConfig(A);
        // Two identical calls are expected to give different lsh values.
        assertNotEquals(lsh(config), lsh(config));
        // A plaintext body and an unknown service are both expected to fail with 解密失败 (decryption
        // failed). If either call returns, the AssertionError is not a MsgException, so it escapes
        // the catch and fails the test.
        for (String[] call : new String[][]{{"CXSXED", "not encrypted"}, {"NOSUCH", SM4Util.encryptEcb(config.getLqSecret(), "{}")}}) {
            try {
                new LqptUnitTestService().doPost(config, "202007", call[0], null, call[1]);
                throw new AssertionError("accepted " + call[0]);
            } catch (MsgException e) {
                assertEquals("解密失败", e.getMessage());
            }
        }
    }
}
