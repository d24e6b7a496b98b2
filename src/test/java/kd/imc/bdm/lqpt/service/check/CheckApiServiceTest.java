/*
 * Checks CheckApiService.send, which takes a JSON query and answers with a data object or an
 * errorcode. The kept invoice returns total 7547.17, an empty query gives 6001, fplx '8' gives
 * 6002, and a dashed date gives 6004.
 */
package kd.imc.bdm.lqpt.service.check;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import stub.LqptCase;

public class CheckApiServiceTest extends LqptCase {

    private static String send(String fplx, String kprq) {
        JSONObject answer = new CheckApiService().send(JSON.parseObject(String.format(
                "{nsrsbh:'%s',fplx:'%s',fphm:'24440300000000000001',kprq:'%s',je:8000.00}", A, fplx, kprq)));
        // The result is the invoice total when data is present, and the error code otherwise.
        return answer.containsKey("data") ? answer.getJSONObject("data").getJSONObject("fpxx").getString("hjje") : answer.getString("errorcode");
    }

    @Test
    public void keptInvoiceIsFoundAndBadParamsGiveTheirCodes() {
        seed("", "");
        assertEquals("7547.17", send("82", "20240410"));
        assertEquals("6001", new CheckApiService().send(new JSONObject()).getString("errorcode"));
        assertEquals("6002", send("8", "20240410"));
        assertEquals("6004", send("82", "2024-04-10"));
    }
}
