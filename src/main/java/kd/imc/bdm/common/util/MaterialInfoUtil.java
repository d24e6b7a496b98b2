/*
 * Reads a material's measurement-unit rows and turns one row's numerator and denominator into a
 * conversion-rate string.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料计量单位工具类：物料的单位在 bd_multimeasureunit（materialid、measureunitid、numerator、denominator）
 */
public class MaterialInfoUtil {

    /**
     * 物料的计量单位行，按行号（id）排序
     *
     * @param filter 附加条件，可为 null
     */
    public static DynamicObject[] querySourceUnitByMater(Object materialPk, QFilter filter) {
        // Ordering by id gives a stable row order between calls.
        return BusinessDataServiceHelper.load("bd_multimeasureunit", "materialid,measureunitid,numerator,denominator",
                new QFilter[]{new QFilter("materialid", "=", materialPk), filter}, "id");
    }

    /**
     * 单位换算率：分子/分母，最多6位小数
     */
    public static String getModelNumRate(DynamicObject unit) {
        // Numerator 1 over denominator 3 gives "0.333333". 12 over 1 gives "12", because trailing
        // zeros are stripped and toPlainString avoids "1.2E+1". A zero denominator throws
        // ArithmeticException.
        return unit.getBigDecimal("numerator").divide(unit.getBigDecimal("denominator"), 6, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
