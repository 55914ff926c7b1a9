package app.calc.core.data.discount.model;

/**
 * The discount screen's calc types, stored by name in DiscountHistory, in the order of
 * discount_calc_type_array.
 */
public class DiscountCalc {

    public enum CalcType {
        DISCOUNT_AMOUNT, DISCOUNT_RATE
    }
}
