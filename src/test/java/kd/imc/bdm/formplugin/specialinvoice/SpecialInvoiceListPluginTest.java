package kd.imc.bdm.formplugin.specialinvoice;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import stub.HostRunner;

public class SpecialInvoiceListPluginTest {

    @Test
    public void opensTheEditFormAndRefreshesOnlyOnItsClose() throws Exception {
        HostRunner.seed(JSON.parseObject("{}"));
        String view = HostRunner.step(JSON.parseObject("{form:'kd.imc.bdm.formplugin.specialinvoice.SpecialInvoiceListPlugin',"
                + "events:[{afterDoOperation:'save'},{afterDoOperation:'open_edit'},{closedCallBack:'other'},{closedCallBack:'refreshSpecialInvoice'}]}"))
                .getJSONArray("view").toJSONString();
        assertEquals("[{\"showForm\":{\"formId\":\"bdm_special_invocie_edit\",\"caption\":\"税收分类编码可开票种设置\",\"showTitle\":true,"
                + "\"showType\":\"MainNewTabPage\",\"callback\":\"refreshSpecialInvoice\"}},{\"refresh\":true}]", view);
    }
}
