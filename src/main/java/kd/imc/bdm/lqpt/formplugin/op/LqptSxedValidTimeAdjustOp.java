/*
 * An operation plugin that adjusts the valid time of sxed records. It loads the bdm_lqpt_sxed
 * fields and validates only through the base validator, so there is no cache-interval check here.
 * For each record it calls updateSxedTime with the record's tax number, and the service can report
 * failure in two ways, a non-blank returned message or an exception. Both become the same kind of
 * error entry on operationResult, and processing moves on to the next record.
 */
package kd.imc.bdm.lqpt.formplugin.op;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.lqpt.formplugin.op.validator.LqptSxedBaseValidator;
import kd.imc.bdm.lqpt.service.SxedService;

public class LqptSxedValidTimeAdjustOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().addAll(PropertieUtil.addFieldKey("bdm_lqpt_sxed", true));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Records whose sq is blank or is not the current month are stopped here, before any
        // service call.
        e.getValidators().add(new LqptSxedBaseValidator());
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        final DynamicObject[] sxeds = e.getDataEntities();
        SxedService sxedService = new SxedService();

        for (DynamicObject sxed : sxeds) {
            try {
                // A null or blank return means success; any other text is treated as the failure
                // reason for this record.
                String errMsg = sxedService.updateSxedTime(sxed.getString("nsrsbh"), false);
                if (StringUtils.isNotBlank(errMsg)) {
                    operationResult.addErrorInfo(
                            new ValidationErrorInfo("", sxed.getPkValue(), 0,
                                    0,
                                    ErrorType.FAIL.getCode(),
                                    ResManager.loadKDString("发票云", "LqptSxedSyncOp_1", "imc-bdm-lqpt"),
                                    errMsg, ErrorLevel.Error));

                }

            } catch (Exception ex) {
                // Exceptions are reported in the same shape as returned messages, and the loop
                // continues with the next record.
                operationResult.addErrorInfo(
                        new ValidationErrorInfo("", sxed.getPkValue(), 0,
                                0,
                                ErrorType.FAIL.getCode(),
                                ResManager.loadKDString("发票云", "LqptSxedSyncOp_1", "imc-bdm-lqpt"),
                                ex.getMessage(), ErrorLevel.Error));
            }
        }
    }
}
