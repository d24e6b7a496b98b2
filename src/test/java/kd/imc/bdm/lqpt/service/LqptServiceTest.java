/*
 * Checks how LqptService builds a taxpayer's access config and how send answers. A is its own
 * access and user party, while B uses A's ptbh001 as access party, its own ptbh002 as user party,
 * and A's secret. The unknown C gets nulls and a 30000 timeout, and D's URL with trailing ";;"
 * resolves to the bare URL. B's query is expected to succeed; C is refused with 6025; and for A
 * the platform code 05 is translated through bdm_lqpt_errorcode to 9005 with its description.
 */
package kd.imc.bdm.lqpt.service;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.check.CheckRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

import org.junit.Test;

import stub.LqptCase;
import stub.Store;

public class LqptServiceTest extends LqptCase {

    private static String config(String nsrsbh) {
        LqEpConfig c = new LqptService().getLqEpConfig(nsrsbh);
        // The config fields are joined with "|" in this order: access party, user party, secret,
        // base URL, socket timeout.
        return c.getJrdwptbh() + '|' + c.getSydwptbh() + '|' + c.getLqSecret() + '|' + c.getBaseUrl() + '|' + c.getSocketTimeout();
    }

    private static String send(String nsrsbh, String fphm) {
        CheckRequest request = JSON.parseObject("{fplx:'82',kprq:'20240410',je:8000}", CheckRequest.class);
        request.setNsrsbh(nsrsbh);
        request.setFphm(fphm);
        LqptResponse response = new LqptService().send(request);
        // On success the result is the invoice total hjje; otherwise it is errcode|description.
        return response.success() ? ((JSONObject) response.getData()).getJSONObject("fpxx").getString("hjje")
                : response.getErrcode() + '|' + response.getDescription();
    }

    @Test
    public void configOfEachPartySendAndErrorCodeTranslation() {
        // Maps the platform's code 05 for interface 203059FPCY_NEW to 9005 with the description
        // 未查到 (not found).
        seed(",bdm_lqpt_errorcode:[{interface:'203059FPCY_NEW',out_code:'05',imc_code:'9005',imc_desc:'未查到'}]",
                ",settings:{bdm_lqpt:{baseurl:'${lqpt}',socket_timeout:5000}}");
        String url = "http://127.0.0.1:" + server.port();
        assertEquals("ptbh001|ptbh001|0123456789abcdeffedcba9876543210|" + url + "|5000", config(A));
        assertEquals("ptbh001|ptbh002|0123456789abcdeffedcba9876543210|" + url + "|5000", config(B));
        // C is not seeded, so every field is null and the timeout falls back to 30000 instead of
        // the configured 5000.
        assertEquals("null|null|null|null|30000", config("C"));
        // a URL followed by the separator and no proxy
        Store.seed("bdm_enterprise_baseinfo", JSON.parseArray("[{id:4,number:'D',enterpriserole:'1',leqiid:'ptbh001',"
                + "leqisecret:'0123456789abcdeffedcba9876543210',leqiurl:'" + url + ";;'}]"));
        assertEquals("ptbh001|ptbh001|0123456789abcdeffedcba9876543210|" + url + "|5000", config("D"));

        assertEquals("7547.17", send(B, "24440300000000000001"));
        // C has no access config, so send is expected to answer 6025 (接入配置错误, access configuration
        // error).
        assertEquals("6025|接入配置错误", send("C", "24440300000000000001"));
        assertEquals("9005|未查到", send(A, "24440300000000000999"));
    }
}
