/*
 * A validator that lets a sxed record through only when its sq field names the current month.
 * validSxed throws KDBizException for a blank sq and for a sq from any other month. validate
 * catches every exception per entity and turns it into that entity's error message. Because
 * validSxed is public and throws directly, other code can call it outside a validation run.
 */
package kd.imc.bdm.lqpt.formplugin.op.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.util.DateUtils;

public class LqptSxedBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
        if (this.dataEntities.length == 0) {
            return;
        }
        for (final ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject sxed = dataEntity.getDataEntity();
            try {
                // Catching here turns any failure into an error on this entity only, so the
                // remaining entities are still checked.
                this.validSxed(sxed);
            } catch (Exception ex) {
                this.addErrorMessage(dataEntity, ex.getMessage());
            }
        }
    }

    public void validSxed(DynamicObject sxed) {

        // Both formats come from one Date, so they name the same month; the result is a six-digit
        // form and a seven-character form with a hyphen.
        Date date = new Date();
        String yyyyMM = DateUtils.format(date, "yyyyMM");
        String yyyy_MM = DateUtils.format(date, "yyyy-MM");
        String sq = sxed.getString("sq");
        // The blank case is checked first so it gets its own message instead of the month-mismatch
        // one.
        if (StringUtils.isBlank(sq)) {
            throw new KDBizException(String.format(ResManager.loadKDString("税号%s当前属期为空，不能操作。", "LqptSxedBaseValidator_0", "imc-bdm-lqpt"),
                    sxed.getString("nsrsbh")));
        }
        // 属期须为当前月份，两种格式均可
        if (!yyyyMM.equals(sq) && !yyyy_MM.equals(sq)) {
            // A sq from another month, or in any other format such as one with a slash, is
            // rejected here.
            throw new KDBizException(String.format(ResManager.loadKDString("税号%s当前日期不在属期范围内，不能进操作。", "LqptSxedBaseValidator_1", "imc-bdm-lqpt"),
                    sxed.getString("nsrsbh")));
        }

    }
}
