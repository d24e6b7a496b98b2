/*
 * Checks the cigarette goods-code refresh. For A, only the rows with tdyslxdm 15 are replaced by
 * the two codes returned, and the oil row is kept. For B, the platform answers with nothing, so
 * nothing is returned and B's old row stays.
 */
package kd.imc.bdm.lqpt.service;

import static org.junit.Assert.assertEquals;

import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.junit.Test;

import stub.LqptCase;

public class CigaretteServiceTest extends LqptCase {

    private static String codes(String nsrsbh) {
        // Each row is shown as number/tdyslxdm, sorted by number.
        return QueryServiceHelper.query("bdm_lqpt_spbm", "number,tdyslxdm", new QFilter("nsrsbh", "=", nsrsbh).toArray(), "number").stream()
                .map(r -> r.getString("number") + "/" + r.getString("tdyslxdm")).collect(Collectors.toList()).toString();
    }

    @Test
    public void replacesOnlyTheCigaretteCodesAndKeepsThemOnAnEmptyAnswer() {
        seed(",bdm_lqpt_spbm:[{nsrsbh:'" + A + "',number:'old',tdyslxdm:'15'},{nsrsbh:'" + A + "',number:'oil',tdyslxdm:'01'},"
                + "{nsrsbh:'" + B + "',number:'old',tdyslxdm:'15'}]", "");
        CigaretteService service = new CigaretteService();
        assertEquals(2, service.querySpbmFromLq(A).size());
        assertEquals("[1030201010000000000/15, 1030201020000000000/15, oil/01]", codes(A));
        assertEquals(0, service.querySpbmFromLq(B).size());
        assertEquals("[old/15]", codes(B));
    }
}
