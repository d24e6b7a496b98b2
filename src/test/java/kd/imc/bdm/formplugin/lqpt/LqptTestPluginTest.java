package kd.imc.bdm.formplugin.lqpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;

import kd.imc.bdm.common.util.CacheHelper;

import org.junit.Test;

import stub.HostRunner;
import stub.LqptCase;
import stub.Store;

public class LqptTestPluginTest extends LqptCase {

    private static final String CACHE_KEY = A + "-" + String.valueOf(LocalDate.now().getYear()).substring(2);

    private static String click(String item, String model) throws Exception {
        return HostRunner.step(JSON.parseObject("{form:'kd.imc.bdm.formplugin.lqpt.LqptTestPlugin',model:" + model
                + ",events:[{itemClick:'" + item + "',toolbar:'toolbarap'}]}")).getJSONObject("model").getString("result");
    }

    /** clears the sandbox data of A with sandbox flag sxcsbz, counts the rows left */
    private static int clear(String sxcsbz) throws Exception {
        String rows = ":[{nsrsbh:'" + A + "'},{nsrsbh:'" + B + "'}]";
        seed(",bdm_lqpt_invoiceno:[{id:'n1',nsrsbh:'" + A + "'},{id:'n2',nsrsbh:'" + B + "'}],bdm_lqpt_yfm" + rows + ",bdm_lqpt_sxed" + rows
                + ",bdm_lqpt_sxed_log" + rows, ",settings:{bdm_lqpt:{baseurl:'${lqpt}',sxcsbz:'" + sxcsbz + "'}}");
        CacheHelper.put(CACHE_KEY, "x", 60);
        click("clearsxcs", "{nsrsbh:'" + A + "'}");
        return Store.rows("bdm_lqpt_invoiceno").size() + Store.rows("bdm_lqpt_yfm").size() + Store.rows("bdm_lqpt_sxed").size()
                + Store.rows("bdm_lqpt_sxed_log").size();
    }

    @Test
    public void oneOffCallCallByServiceAndClearSandboxData() throws Exception {
        assertEquals(8, clear("0"));
        assertEquals(4, clear("1"));
        assertNull(CacheHelper.get(CACHE_KEY));

        String one = click("baritemap2", "{leqiid:'ptbh001',leqisecret:'0123456789abcdeffedcba9876543210',api_code:'CXKYSL',"
                + "http_url:'http://127.0.0.1:" + server.port() + "/202007/',param:'{\"nsrsbh\":\"" + A + "\"}'}");
        assertTrue(one, one.matches("(?s).*\nrequest param:\\{\"nsrsbh\":\"" + A + "\"}\nrequest param after encrypt:\\S+\n"
                + "response:\\{\"httpStatusCode\":\"200\".*\nrespon after decrypt:\\{.*\"resultList\":\\[\\{\"slv\":\"0.13\"}.*"));
        String three = click("baritemap3", "{taxno:'" + B + "',abilityid:'202055',serviceId:'CXCPYKC',textareafield:'{\"nsrsbh\":\"" + A + "\"}'}");
        assertEquals("车用柴油", JSON.parseObject(three).getJSONArray("resultList").getJSONObject(1).getString("spmc"));
    }
}
