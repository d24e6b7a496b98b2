/*
 * Holds a seller tax number; TaxUtils leaves it null when the org has no enterprise record.
 */
package kd.imc.bdm.common.model;

/**
 * 销方信息
 */
public class SaleInfo {

    private String saleTaxNo;

    public String getSaleTaxNo() {
        return saleTaxNo;
    }

    public void setSaleTaxNo(String saleTaxNo) {
        this.saleTaxNo = saleTaxNo;
    }
}
