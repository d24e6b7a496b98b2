/*
 * Checks the refined-oil service. Fetching codes for A replaces the rows with tdyslxdm 01 and
 * keeps the others. A stock query stores the stock, and a refused query returns the platform's
 * code. checkStock downloads stock when the downloaded amount is short, and refuses when stock is
 * insufficient. senBackStock moves downloaded stock back to usable, and updateStock deducts an
 * invoice's quantities, with litres converted to tonnes.
 */
package kd.imc.bdm.lqpt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.junit.Test;

import stub.LqptCase;
import stub.Store;

public class OilServiceTest extends LqptCase {

    private static final String PETROL = "1070101010100000000";

    /** usable / downloaded-unused stock of a code */
    private static String stock(String nsrsbh, String spbm) {
        // The values are shown as usable/downloaded-unused; toBigInteger drops any fraction.
        DynamicObject row = QueryServiceHelper.queryOne("bdm_lqpt_oilstock", "ksycpykc,yxzwsycpykc",
                new QFilter("nsrsbh", "=", nsrsbh).and("spbm", "=", spbm).toArray());
        return row.getBigDecimal("ksycpykc").toBigInteger() + "/" + row.getBigDecimal("yxzwsycpykc").toBigInteger();
    }

    @Test
    public void codesStockCheckDownloadReturnAndInvoicedStock() {
        // The seed adds a tax office code for enterprise 1 and two codes for A: old, of type 01,
        // and kept, with no type. It also adds invoice INV1 with two petrol lines, 1388 litres and
        // 2 with no unit.
        seed(",bdm_enterprise_info:[{epinfo:1,zgswskfjdm:'14403050000'}],bdm_lqpt_spbm:[{nsrsbh:'" + A + "',number:'old',tdyslxdm:'01'},"
                + "{nsrsbh:'" + A + "',number:'kept'}],sim_vatinvoice:[{invoiceno:'INV1',salertaxno:'" + A + "',items:[{goodscode:'" + PETROL
                + "',unit:'升',num:1388},{goodscode:'" + PETROL + "',num:2}]}]", "");
        OilService service = new OilService();
        // The second code returned is expected to have the short name 柴油 (diesel).
        assertEquals("柴油", service.querySpbmFromLq(A).get(1).getSphfwfljc());
        // Rows are ordered by id: kept stays, and old is replaced by the two returned codes.
        assertEquals("[kept, 1070101010100000000, 1070101020100000000]", QueryServiceHelper.query("bdm_lqpt_spbm", "number",
                new QFilter("nsrsbh", "=", A).toArray(), "id").stream().map(r -> r.getString("number")).toList().toString());
        service.queryStockFromLq(B);
        // For B, code "0" is expected to hold 0 usable and 0 downloaded.
        assertEquals("0/0", stock(B, "0"));
        // a refused query gives the platform's answer
        Store.seed("bdm_enterprise_baseinfo", JSON.parseArray("[{id:3,number:'C',enterpriserole:'1',leqiid:'ptbh001',"
                + "leqisecret:'0123456789abcdeffedcba9876543210'}]"));
        // C has no accessepinfo link, and the platform's refusal code 02 is passed back.
        assertEquals("02", service.queryStockFromLq("C").getErrcode());

        // 15 downloaded is short of 20, so 80 * 0.8 is downloaded
        assertTrue(service.checkStock(A, Map.of(PETROL, new BigDecimal(20))).success());
        // Downloading 64 moves usable from 80 to 16 and downloaded from 15 to 79.
        assertEquals("16/79", stock(A, PETROL));
        // Diesel at 60 is expected to be refused with 6150.
        assertEquals("6150", service.checkStock(A, Map.of("1070101020100000000", new BigDecimal(60))).getErrcode());
        // Returning 9 moves stock from downloaded to usable: 16 + 9 = 25 and 79 - 9 = 70.
        assertTrue(service.senBackStock(A, PETROL, new BigDecimal(9)).success());
        assertEquals("25/70", stock(A, PETROL));
        // 1388 litres are one tonne
        service.updateStock(A, "INV1");
        // The litre line counts as 1 and the unitless line as 2, so 70 - 3 = 67 downloaded, while
        // usable stays 25.
        assertEquals("25/67", stock(A, PETROL));
        // downloaded stock that equals the invoice covers it
        assertTrue(service.checkStock(A, Map.of(PETROL, new BigDecimal(67))).success());
        assertEquals("25/67", stock(A, PETROL));
    }
}
