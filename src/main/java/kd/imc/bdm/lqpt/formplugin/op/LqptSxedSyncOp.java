/*
 * An operation plugin that syncs sxed records one tax number at a time. It loads the bdm_lqpt_sxed
 * fields, then runs two validators: the base validator, which requires sq to be the current month,
 * and an inline validator that rejects a tax number already present in the cache. Inside the
 * transaction each remaining record goes through querySxed and then afterQuerySxed. Each record's
 * failure is added to operationResult and does not stop the others.
 */
package kd.imc.bdm.lqpt.formplugin.op;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.lqpt.formplugin.op.validator.LqptSxedBaseValidator;
import kd.imc.bdm.lqpt.service.SxedService;

public class LqptSxedSyncOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The field keys come from PropertieUtil for bdm_lqpt_sxed; the validators and the
        // transaction read nsrsbh and sq, so those fields must be among them.
        e.getFieldKeys().addAll(PropertieUtil.addFieldKey("bdm_lqpt_sxed", true));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new LqptSxedBaseValidator());

        // This check blocks a record while any non-blank cache value exists for its tax number;
        // the error text states a one-hour minimum interval between queries.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                if (this.dataEntities.length == 0) {
                    return;
                }
                for (final ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject sxed = dataEntity.getDataEntity();
                    // The key is the fixed prefix followed by the tax number, so tax number ABC
                    // gives lqpt_sxed_queryABC.
                    String cacheKey = "lqpt_sxed_query" + sxed.getString("nsrsbh");
                    if (StringUtils.isNotBlank(CacheHelper.get(cacheKey))) {
                        // Errors are attached per entity and the loop continues, so every selected
                        // record is checked and reported.
                        this.addErrorMessage(dataEntity,
                                String.format(
                                        ResManager.loadKDString("税号%s在一小时内已同步过授信额度，暂时无法同步，乐企规定查询授信额度最小时间间隔为一个小时", "LqptSxedSyncOp_0", "imc-bdm-lqpt"),
                                        sxed.getString("nsrsbh")));
                    }

                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        final DynamicObject[] sxeds = e.getDataEntities();
        SxedService sxedService = new SxedService();

        // Each record has its own try block, so an exception for one tax number does not skip the
        // records after it.
        for (DynamicObject sxed : sxeds) {
            try {
                String nsrsbh = sxed.getString("nsrsbh");
                // Both calls get the same tax number and record, and the query runs first; if it
                // throws, afterQuerySxed is not called for that record.
                sxedService.querySxed(nsrsbh, sxed);
                sxedService.afterQuerySxed(nsrsbh, sxed);

            } catch (Exception ex) {
                // The exception text becomes the error message, tied to this record's primary key
                // under the resource-loaded title.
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
