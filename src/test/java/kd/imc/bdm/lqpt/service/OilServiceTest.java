package kd.imc.bdm.lqpt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.HostRunner;
import stub.LqptServer;

public class OilServiceTest {

    private static final String NSRSBH = "91440300MA5G8KXY3C";
    private static final String PETROL = "1070101010100000000";

    private static LqptServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = LqptServer.start(0, "stubs/data/lqpt.json");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** usable / downloaded-unused stock of a code */
    private static String stock(String nsrsbh, String spbm) {
        DynamicObject row = QueryServiceHelper.queryOne("bdm_lqpt_oilstock", "ksycpykc,yxzwsycpykc",
                new QFilter("nsrsbh", "=", nsrsbh).and("spbm", "=", spbm).toArray());
        return row.getBigDecimal("ksycpykc").toBigInteger() + "/" + row.getBigDecimal("yxzwsycpykc").toBigInteger();
    }

    @Test
    public void codesStockCheckDownloadReturnAndInvoicedStock() throws Exception {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("stubs/data/job5.json"))
                .replace("${lqpt}", "http://127.0.0.1:" + server.port()));
        scenario.getJSONObject("data").putAll(JSON.parseObject("{'bdm_lqpt_spbm': [{'nsrsbh': '" + NSRSBH + "', 'number': 'old',"
                + " 'tdyslxdm': '01'}, {'nsrsbh': '" + NSRSBH + "', 'number': 'kept'}], 'sim_vatinvoice': [{'invoiceno': 'INV1', 'salertaxno': '"
                + NSRSBH + "', 'items': [{'goodscode': '" + PETROL + "', 'unit': '升', 'num': 1388}, {'goodscode': '" + PETROL + "', 'num': 2}]}]}"));
        HostRunner.seed(scenario);
        OilService service = new OilService();
        assertEquals("柴油", service.querySpbmFromLq(NSRSBH).get(1).getSphfwfljc());
        assertEquals("[kept, 1070101010100000000, 1070101020100000000]", QueryServiceHelper.query("bdm_lqpt_spbm", "number",
                new QFilter("nsrsbh", "=", NSRSBH).toArray(), "id").stream().map(r -> r.getString("number")).toList().toString());
        service.queryStockFromLq("91110108MA01ABCD2E");
        assertEquals("0/0", stock("91110108MA01ABCD2E", "0"));

        // 15 downloaded is short of 20, so 80 * 0.8 is downloaded
        assertTrue(service.checkStock(NSRSBH, Map.of(PETROL, new BigDecimal(20))).success());
        assertEquals("16/79", stock(NSRSBH, PETROL));
        assertEquals("6150", service.checkStock(NSRSBH, Map.of("1070101020100000000", new BigDecimal(60))).getErrcode());
        assertTrue(service.senBackStock(NSRSBH, PETROL, new BigDecimal(9)).success());
        assertEquals("25/70", stock(NSRSBH, PETROL));
        // 1388 litres are one tonne
        service.updateStock(NSRSBH, "INV1");
        assertEquals("25/67", stock(NSRSBH, PETROL));
    }
}
