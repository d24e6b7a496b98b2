package kd.imc.bdm.formplugin.goodsinfo;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import stub.HostRunner;
import stub.Store;

public class UpdateUnitRatePluginTest {

    @Before
    public void seed() {
        HostRunner.seed(JSON.parseObject("""
                {"data": {"bos_org": [{"id": 1, "name": "华东公司"}, {"id": 2, "name": "华南公司"}],
                 "bd_measureunits": [{"id": 31, "name": "个"}, {"id": 32, "name": "箱"}],
                 "bd_material": [{"id": 21, "name": "螺丝"}, {"id": 22, "name": "螺母"}, {"id": 23, "name": "垫片"}],
                 "bd_multimeasureunit": [{"id": 41, "materialid": 21, "measureunitid": 31, "numerator": 1, "denominator": 1},
                   {"id": 42, "materialid": 21, "measureunitid": 32, "numerator": 12, "denominator": 1},
                   {"id": 43, "materialid": 22, "measureunitid": 31, "numerator": 1, "denominator": 1}],
                 "bdm_goods_info": [{"id": 11, "org": 1, "bdm_goods_info_item": [
                   {"id": 51, "sourcetype": "1", "material_no": 21, "baseunit": 31, "modelnum_rate": "1"},
                   {"id": 52, "sourcetype": "1", "material_no": 22, "baseunit": 31, "modelnum_rate": "1"}]}]}}
                """));
    }

    private static JSONObject click(String orgs, String materials) throws Exception {
        return click(orgs, materials, 2);
    }

    private static JSONObject click(String orgs, String materials, int row) throws Exception {
        return HostRunner.step(JSON.parseObject("{\"form\": \"" + UpdateUnitRatePlugin.class.getName() + "\", \"model\": {\"bdmorg\": ["
                + orgs + "], \"material\": [" + materials + "], \"row\": " + row + "}, \"events\": [{\"click\": \"btnok\"}]}"));
    }

    private static String item(int i) {
        return Store.rows("bdm_goods_info").getJSONObject(0).getJSONArray("bdm_goods_info_item").getJSONObject(i).toJSONString();
    }

    @Test
    public void updatesUnitAndRateFromRow() throws Exception {
        JSONObject out = click("{\"$entity\": \"bos_org\", \"$pk\": 1}", "{\"$entity\": \"bd_material\", \"$pk\": 21}");
        assertEquals("成功更新1条数据,失败0条", out.getJSONArray("view").getJSONObject(0).getJSONObject("message").getString("message"));
        assertEquals(32L, JSON.parseObject(item(0)).getLongValue("baseunit"));
        assertEquals("12", JSON.parseObject(item(0)).getString("modelnum_rate"));
        assertEquals(31L, JSON.parseObject(item(1)).getLongValue("baseunit"));
    }

    @Test
    public void tipsChangeNothing() throws Exception {
        String org = "{\"$entity\": \"bos_org\", \"$pk\": 1}";
        String mat = "{\"$entity\": \"bd_material\", \"$pk\": 21}";
        String before = item(0);
        assertEquals("请选择组织进行修改", tip(click("", mat)));
        assertEquals("请选择物料进行修改", tip(click(org, "")));
        assertEquals("没有查询到可修改信息", tip(click("{\"$entity\": \"bos_org\", \"$pk\": 2}", mat)));
        assertEquals(before, item(0));
    }

    private static String tip(JSONObject out) {
        return out.getJSONArray("view").getJSONObject(0).getString("tipNotification");
    }

    @Test
    public void failureLinesForMissingUnitAndItem() throws Exception {
        JSONObject msg = click("{\"$entity\": \"bos_org\", \"$pk\": 1}",
                "{\"$entity\": \"bd_material\", \"$pk\": 22}, {\"$entity\": \"bd_material\", \"$pk\": 23}")
                .getJSONArray("view").getJSONObject(0).getJSONObject("message");
        assertEquals("成功更新0条数据,失败2条", msg.getString("message"));
        String sep = System.lineSeparator();
        assertEquals("[华东公司]组织下的物料:螺母 未找到单位信息，请核实" + sep + "物料编码：垫片 未配置开票项，请核实" + sep, msg.getString("detail"));
        assertEquals("1", JSON.parseObject(item(1)).getString("modelnum_rate"));

        // row 0 (the field's default) names no unit
        msg = click("{\"$entity\": \"bos_org\", \"$pk\": 1}", "{\"$entity\": \"bd_material\", \"$pk\": 21}", 0)
                .getJSONArray("view").getJSONObject(0).getJSONObject("message");
        assertEquals("成功更新0条数据,失败1条", msg.getString("message"));
        assertEquals("[华东公司]组织下的物料:螺丝 未找到单位信息，请核实" + sep, msg.getString("detail"));
    }
}
