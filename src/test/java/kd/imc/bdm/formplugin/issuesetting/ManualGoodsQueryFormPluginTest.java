package kd.imc.bdm.formplugin.issuesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.CloudServer;
import stub.HostRunner;

public class ManualGoodsQueryFormPluginTest {

    private static final String ACCOUNT = "{\\\"taxNo\\\":\\\"91110000MA00000001\\\",\\\"account\\\":\\\"138\\\"}";

    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudServer.start(0, "stubs/data/cloud.json");
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    private static void seed(String secret) {
        HostRunner.seed(JSON.parseObject("{'settings':{'dim_imc_config_fpy':{'url':'http://127.0.0.1:" + cloud.port()
                + "','clientid':'imc-test-client','clientsecret':'" + secret + "'}},'data':{"
                + "'bos_org':[{'id':1,'number':'ORG01'}],'bd_taxcode':[{'id':7,'number':'1090511010000000000'}],"
                + "'bdm_goods_info':[{'id':20,'org':1,'bdm_goods_info_item':["
                + "{'goodsname':'计算机整机','taxcode':7,'taxrate':'0.13'},{'goodsname':'鼠标','taxcode':7,'taxrate':'0.13'}]}]}}"));
    }

    private static JSONObject click(String item, String model) throws Exception {
        return HostRunner.step(JSON.parseObject("{\"form\":\"" + ManualGoodsQueryFormPlugin.class.getName() + "\",\"model\":" + model
                + ",\"events\":[{\"itemClick\":\"" + item + "\",\"toolbar\":\"toolbarap\"}]}")).getJSONObject("model");
    }

    @Test
    public void goodsInfoAccountSyncAndItsResult() throws Exception {
        seed("imc-test-secret");
        JSONObject model = click("baritemap", "{\"goodsname\":\"计算机整机\",\"orgnumber\":\"ORG01\",\"taxrate\":\"0.13\"}");
        assertEquals("[{\"goodsname\":\"计算机整机\",\"spbm\":\"1090511010000000000\",\"taxrate\":0.13}]", model.getString("response"));
        assertEquals("1090511010000000000", JSON.parseArray(model.getString("response1")).getJSONObject(0).getString("goodsCode"));

        JSONObject sync = JSON.parseObject(click("syncaccount", "{\"syncparam\":\"" + ACCOUNT + "\"}").getString("response"));
        assertEquals("0000", sync.getString("errcode"));
        JSONObject result = JSON.parseObject(click("querysyncresult", "{\"syncparam\":\"" + ACCOUNT + "\"}").getString("response"));
        assertEquals(sync.getJSONObject("data").getString("taskId"), result.getJSONObject("data").getString("taskId"));
        assertEquals("success", result.getJSONObject("data").getString("status"));
        assertEquals("138", result.getJSONObject("data").getJSONObject("account").getString("account"));
    }

    @Test
    public void nothingMatchesGivesTheDescription() throws Exception {
        seed("imc-test-secret");
        // the org's item has the name but another rate, and the cloud knows no such name
        JSONObject model = click("baritemap", "{\"goodsname\":\"鼠标\",\"orgnumber\":\"ORG01\",\"taxrate\":\"0.06\"}");
        assertEquals("未找到商品[鼠标]的商品信息及税收分类编码", model.getString("response"));
        assertNull(model.get("response1"));
    }

    @Test
    public void refusedTokenLeavesOnlyTheOrgsGoodsInfo() throws Exception {
        seed("wrong-secret");
        JSONObject model = click("baritemap", "{\"goodsname\":\"计算机整机\",\"orgnumber\":\"ORG01\"}");
        assertEquals("[{\"goodsname\":\"计算机整机\",\"spbm\":\"1090511010000000000\",\"taxrate\":0.13}]", model.getString("response"));
        assertEquals("[]", model.getString("response1"));
        assertEquals("未找到商品[苹果]的商品信息及税收分类编码",
                click("baritemap", "{\"goodsname\":\"苹果\",\"orgnumber\":\"ORG01\"}").getString("response"));
        assertEquals("1002", JSON.parseObject(click("syncaccount", "{\"syncparam\":\"" + ACCOUNT + "\"}")
                .getString("response")).getString("errcode"));
    }
}
