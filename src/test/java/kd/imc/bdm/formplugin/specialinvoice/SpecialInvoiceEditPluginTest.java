package kd.imc.bdm.formplugin.specialinvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import stub.HostRunner;
import stub.Store;

public class SpecialInvoiceEditPluginTest {

    @Before
    public void seed() {
        HostRunner.seed(JSON.parseObject("{data:{bd_taxcode:[{id:1,number:'101',name:'谷物',sumitem:'0'},"
                + "{id:2,number:'109',name:'汽油',sumitem:'0'},{id:3,number:'100',name:'货物',sumitem:'1'},{id:4,number:'102',name:'蔬菜',sumitem:'0'}],"
                + "bdm_special_invoice_cfg:[{id:10,taxcode:2,number:'109',name:'汽油',is_special_invoice:'0',enable:'1',status:'A'}]}}"));
    }

    private JSONObject edit(String rows) throws Exception {
        return HostRunner.step(JSON.parseObject("{form:'kd.imc.bdm.formplugin.specialinvoice.SpecialInvoiceEditPlugin',model:{entryentity:"
                + rows + "},events:[{beforeF7Select:'taxcode',entity:'bd_taxcode'},{click:'btnok'}]}"));
    }

    @Test
    public void filtersTheF7AndSavesOneRecordPerTaxCode() throws Exception {
        // a fresh page with no row yet lists every leaf code
        assertEquals("[\"101\",\"102\",\"109\"]", edit("[]").getJSONArray("listRows").toJSONString());
        JSONObject out = edit("[{taxcode:{$entity:'bd_taxcode',$pk:1},is_special_invoice:'1',remark:'r1'},"
                + "{taxcode:{$entity:'bd_taxcode',$pk:2},is_special_invoice:'1',remark:'r2'},{remark:'no code'}]");
        assertEquals("[\"102\"]", out.getJSONArray("listRows").toJSONString());
        assertEquals("[{\"successNotification\":\"保存成功！\"},{\"close\":true}]", out.getJSONArray("view").toJSONString());
        JSONArray rows = Store.rows("bdm_special_invoice_cfg");
        assertEquals(2, rows.size());
        JSONObject updated = rows.getJSONObject(0);
        assertEquals(10L, updated.getLongValue("id"));
        assertEquals("1|C|r2", updated.getString("is_special_invoice") + "|" + updated.getString("status") + "|" + updated.getString("remark"));
        JSONObject added = rows.getJSONObject(1);
        assertEquals("101|谷物|1|1|C|r1", String.join("|", added.getString("number"), added.getString("name"),
                added.getString("is_special_invoice"), added.getString("enable"), added.getString("status"), added.getString("remark")));
        assertEquals(1L, added.getLongValue("taxcode"));
    }

    @Test
    public void refusesTwoRowsWithTheSameCodeAndSavesNothing() throws Exception {
        JSONObject out = edit("[{taxcode:{$entity:'bd_taxcode',$pk:1}},{taxcode:{$entity:'bd_taxcode',$pk:1}}]");
        String record = out.getJSONArray("view").toJSONString();
        assertTrue(record, record.contains("KDBizException: 税收分类编码:101,存在重复行记录数！"));
        assertEquals(1, Store.rows("bdm_special_invoice_cfg").size());
    }
}
