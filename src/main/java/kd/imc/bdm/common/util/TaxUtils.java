/*
 * Maps between orgs and tax numbers in both directions, through the enterprise base-info records.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.model.SaleInfo;

/**
 * 税号与组织：通过企业基础信息 bdm_enterprise_baseinfo（number 税号，org 组织）
 */
public class TaxUtils {

    /**
     * 组织对应的销方信息，无企业信息时税号为空
     */
    public static SaleInfo getSaleInfoByOrg(long orgId) {
        SaleInfo saleInfo = new SaleInfo();
        // Only the number column is fetched. The returned SaleInfo is never null; only its tax
        // number may be.
        DynamicObject ep = QueryServiceHelper.queryOne("bdm_enterprise_baseinfo", "number",
                new QFilter("org", "=", orgId).toArray());
        if (ep != null) {
            saleInfo.setSaleTaxNo(ep.getString("number"));
        }
        return saleInfo;
    }

    /**
     * 税号对应的组织，无企业信息时为 null
     */
    public static DynamicObject getOrgDynamicObjectByTaxNo(String taxNo) {
        // The org is read with getDynamicObject, so callers get a referenced data object, not an
        // id.
        DynamicObject ep = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", "org",
                new QFilter("number", "=", taxNo).toArray());
        return ep == null ? null : ep.getDynamicObject("org");
    }
}
