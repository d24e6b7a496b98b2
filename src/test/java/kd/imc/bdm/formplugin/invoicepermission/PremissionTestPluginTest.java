package kd.imc.bdm.formplugin.invoicepermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import stub.HostRunner;
import stub.Store;

public class PremissionTestPluginTest {

    @Test
    public void toolbarClickFillsModelSavesRecordAndOpensList() throws Exception {
        HostRunner.seed(JSON.parseObject("{\"data\": {\"bos_org\": [{\"id\": 1, \"name\": \"华东公司\"}]}, \"permissions\": [\"item_view\"]}"));
        JSONObject out = HostRunner.step(JSON.parseObject("{\"form\": \"" + PremissionTestPlugin.class.getName()
                + "\", \"events\": [{\"itemClick\": \"bar\", \"toolbar\": \"toolbarap\"}]}"));
        JSONObject model = out.getJSONObject("model");
        assertTrue(model.containsKey("billno") && model.containsKey("totalamount") && model.containsKey("items"));
        assertEquals("id", Store.rows("bdm_download_center").getJSONObject(0).getString("filename"));
        JSONObject form = out.getJSONArray("view").getJSONObject(0).getJSONObject("showForm");
        assertEquals("er_taxclasscode_queto", form.getString("formId"));
        assertEquals("InContainer", form.getString("showType"));
        assertEquals("taxtypecode", form.getString("targetKey"));
        assertEquals("tax_close", form.getString("callback"));
    }
}
