/*
 * Answers whether a tax number belongs to an enterprise whose issuing channel is in
 * EnterPriseBaseInfoConstant.LQPT_CHANNEL_DIRECT.
 */
package kd.imc.bdm.common.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.table.EnterPriseBaseInfoConstant;

/**
 * 企业信息
 */
public class EnterpriseHelper {

    /**
     * 税号是否走乐企直连开票通道
     */
    public static boolean isLqptChannel(String taxNo) {
        QFilter filter = new QFilter("number", "=", taxNo)
                .and("issuechannel", "in", EnterPriseBaseInfoConstant.LQPT_CHANNEL_DIRECT);
        // Only existence is tested: one matching row, fetched by id alone, gives true, and no row
        // gives false.
        return QueryServiceHelper.queryOne("bdm_enterprise_baseinfo", "id", filter.toArray()) != null;
    }
}
