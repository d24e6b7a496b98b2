/*
 * Fetches tax classification codes for the tobacco ability through SpbmAndSlvService. It then
 * replaces one taxpayer's stored rows of type 15 with them in a single transaction.
 */
package kd.imc.bdm.lqpt.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.base.SpbmRequest;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponseItem;

import org.apache.commons.collections.CollectionUtils;

/**
 * 卷烟专用税收分类编码服务
 */
public class CigaretteService {


    public List<SpbmResponseItem> querySpbmFromLq(String taxNo) {
        SpbmRequest request = new SpbmRequest();
        request.setNsrsbh(taxNo);
        request.setAbilityId(LqptInterfaceConstant.ABILITY_KAIPIAO_TOBACCO);
        request.setServiceId(LqptInterfaceConstant.INTERFACE_CXJYSSFLBM);

        SpbmAndSlvService spbmAndSlvService = new SpbmAndSlvService();
        List<SpbmResponseItem> itemList = spbmAndSlvService.dispatchLqTaxCode(request);
        // An empty or null reply returns a fresh empty list and leaves the stored rows untouched.
        if (CollectionUtils.isEmpty(itemList)) {
            return new ArrayList<>(1);
        }

        DynamicObject[] array = spbmAndSlvService.convertSpbmListToDynamicObject(taxNo, itemList);
        // requiresNew runs the delete and the save in their own transaction. Any Throwable marks
        // it for rollback and is rethrown, so either both take effect or neither does.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                // Only rows for this tax number whose tdyslxdm is 15 are deleted, and its other
                // code rows stay.
                QFilter qFilter1 = new QFilter("nsrsbh", "=", taxNo);
                QFilter qFilter2 = new QFilter("tdyslxdm", "=", "15");
                DeleteServiceHelper.delete("bdm_lqpt_spbm", new QFilter[]{qFilter1, qFilter2});
                SaveServiceHelper.save(array);
            } catch (Throwable e) {
                tx.markRollback();
                throw e;
            }
        }
        return itemList;

    }

}
