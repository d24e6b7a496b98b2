/*
 * Checks invoice-number handling for A and B. getInvoiceNo takes a batch of 100 numbers into
 * bdm_lqpt_invoiceno and into a cache list keyed by taxpayer and two-digit year. It hands them out
 * in ascending order, and after the cache is cleared it continues from the table. sendBack
 * restores the limit once and reopens the number, invoiceSuccess deletes the number, and
 * collecting by hand fills only the table.
 */
package kd.imc.bdm.lqpt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;

import org.junit.Test;

import stub.LqptCase;
import stub.Store;

public class InvoiceNoServiceTest extends LqptCase {

    private static String status(String invoiceNo) {
        return QueryServiceHelper.queryOne("bdm_lqpt_invoiceno", "status", new QFilter("id", "=", invoiceNo).toArray()).getString("status");
    }

    @Test
    public void handsOutAscendingNumbersOnceThenFromTheTable() {
        // Removing the taxpayer-yy cache list makes the first call collect a new batch.
        CacheHelper.remove(A + '-' + DateUtils.format(new Date(), "yy"));
        seed(",bdm_lqpt_sxed:[{id:5,nsrsbh:'" + A + "',sysxed:100,ysysxed:50}]", "");
        InvoiceNoService service = new InvoiceNoService();
        String first = service.getInvoiceNo(A, new Date());
        String second = service.getInvoiceNo(A, new Date());
        // A number is 20 characters long and starts with the two-digit year; the next number is
        // one more than the previous one.
        assertTrue(first.startsWith(DateUtils.format(new Date(), "yy")) && first.length() == 20);
        assertEquals(new BigDecimal(first).add(BigDecimal.ONE), new BigDecimal(second));
        assertEquals(100, Store.rows("bdm_lqpt_invoiceno").size());
        // Taking the batch is expected to leave 300 in bdm_lqpt_yfm.sysl.
        assertEquals(300, QueryServiceHelper.queryOne("bdm_lqpt_yfm", "sysl", null).getInt("sysl"));
        // Status 1 marks a number that has been handed out.
        assertEquals("1", status(first));

        CacheHelper.remove(A + '-' + DateUtils.format(new Date(), "yy"));
        // With the cache list gone, the next number is expected to come from the table and to
        // follow the second number.
        String third = service.getInvoiceNo(A, new Date());
        assertEquals(new BigDecimal(second).add(BigDecimal.ONE), new BigDecimal(third));
        assertEquals("1", status(third));

        // The log records that the first number used 30 of the limit (czlx 3). Sending it back
        // twice is expected to change sysxed from 100 to 130 and ysysxed from 50 to 20 only once,
        // and to set the number's status to 0.
        Store.seed("bdm_lqpt_sxed_log", com.alibaba.fastjson.JSON.parseArray("[{nsrsbh:'" + A + "',czlx:'3',sxed:30,invoice_no:'" + first + "'}]"));
        service.sendBack(A, first);
        service.sendBack(A, first);
        assertEquals("0", status(first));
        DynamicObject sxed = QueryServiceHelper.queryOne("bdm_lqpt_sxed", "sysxed,ysysxed", null);
        assertEquals("130/20", sxed.getBigDecimal("sysxed").intValue() + "/" + sxed.getBigDecimal("ysysxed").intValue());

        // A successful invoice removes the number's row.
        service.invoiceSuccess(A, second);
        assertNull(QueryServiceHelper.queryOne("bdm_lqpt_invoiceno", "id", new QFilter("id", "=", second).toArray()));
    }

    @Test
    public void collectsByHandWithoutTheCache() {
        seed("", "");
        // Seven numbers are collected by hand with collecttype 1, and B's cache list stays empty,
        // so rpop gives null.
        assertTrue(new InvoiceNoService().collectInvoiceNoByHandler(B, 7));
        assertEquals(7, QueryServiceHelper.query("bdm_lqpt_invoiceno", "id", new QFilter("collecttype", "=", "1").toArray()).size());
        assertNull(CacheHelper.rpop(B + '-' + DateUtils.format(new Date(), "yy")));
    }
}
