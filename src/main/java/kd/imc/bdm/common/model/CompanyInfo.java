/*
 * Plain bean of a company name and tax number. OpenInvoiceService fills a list of these from a
 * JSON array, matching by field name.
 */
package kd.imc.bdm.common.model;

/**
 * 企业名称与税号
 */
public class CompanyInfo {

    private String name;
    private String taxNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }
}
