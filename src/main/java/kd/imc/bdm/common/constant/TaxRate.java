/*
 * Tax rates kept as decimal strings, so ten percent is "0.10", not "10".
 */
package kd.imc.bdm.common.constant;

/**
 * 税率
 */
public enum TaxRate {
    TEN_PERCENT("0.10");

    private final String rateValue;

    TaxRate(String rateValue) {
        this.rateValue = rateValue;
    }

    public String getRateValue() {
        return rateValue;
    }
}
