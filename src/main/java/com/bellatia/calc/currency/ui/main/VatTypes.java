package com.bellatia.calc.currency.ui.main;

/**
 * How a VAT calculation reads its amount and rounds its tax, stored by name in VatHistory.
 */
public class VatTypes {

    public enum UnitType {
        NET_AMOUNT, GROSS_AMOUNT, VAT_AMOUNT
    }

    public enum RoundType {
        ROUND, ROUND_UP, ROUND_DOWN
    }
}
