package kd.imc.bdm.lqpt.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import stub.HostRunner;
import stub.LqptCase;
import stub.Store;

public class LqptYfmListPluginTest extends LqptCase {

    private static String run(String model, String events) throws Exception {
        return HostRunner.step(JSON.parseObject("{form:'kd.imc.bdm.lqpt.formplugin.LqptYfmListPlugin',model:" + model + ",events:" + events + "}"))
                .getJSONArray("view").toJSONString();
    }

    @Test
    public void collectItemNeedsThePermission() throws Exception {
        seed("", "");
        assertTrue(run("{}", "[{itemClick:'collectinvoiceno',operationKey:'collectinvoiceno'}]").contains("KDBizException"));
        seed("", ",permissions:['lqpt_collect_invoiceno']");
        assertEquals("[{\"showForm\":{\"formId\":\"bdm_lqpt_invoicenocollect\",\"showTitle\":false,\"showType\":\"Modal\",\"callback\":\"collect\"}}]",
                run("{}", "[{itemClick:'collect',operationKey:'collectinvoiceno'}]"));
    }

    @Test
    public void collectFormChecksItsInputThenCollectsAndCloses() throws Exception {
        seed("", "");
        Store.seed("bdm_enterprise_baseinfo", JSON.parseArray("[{id:3,number:'C',issuechannel:'1'}]"));
        assertEquals("[{\"errorNotification\":\"领用张数范围1-1000\"}]", run("{taxno:'" + A + "',collectsize:0}", "[{click:'btnok'}]"));
        assertEquals("[{\"errorNotification\":\"领用张数范围1-1000\"}]", run("{taxno:'" + A + "',collectsize:1001}", "[{click:'btnok'}]"));
        assertEquals("[{\"errorNotification\":\"纳税人识别号不能为空\"}]", run("{taxno:' ',collectsize:5}", "[{click:'btnok'}]"));
        assertEquals("[{\"errorNotification\":\"该组织没有乐企开票通道\"}]", run("{taxno:'C',collectsize:5}", "[{click:'btnok'}]"));
        assertEquals(0, Store.rows("bdm_lqpt_invoiceno").size());
        assertEquals("[]", run("{taxno:'C'}", "[{propertyChanged:'orginfo'}]"));
        assertEquals("[{\"close\":true}]", run("{orginfo:{$entity:'bos_org',$pk:1},collectsize:5}", "[{propertyChanged:'orginfo'},{click:'btnok'}]"));
        assertEquals(5, Store.rows("bdm_lqpt_invoiceno").size());
        assertEquals("[{\"invokeOperation\":\"refresh\"}]", run("{}", "[{closedCallBack:'collect'}]"));
    }
}
