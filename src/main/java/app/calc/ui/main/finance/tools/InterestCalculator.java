package app.calc.ui.main.finance.tools;

/**
 * The choices of the interest screen, stored by name in InterestHistory. Their order is the order
 * of the screen's spinners (savings_type_array, interest_type_array and the calc_type arrays).
 */
public class InterestCalculator {

    public enum SavingsType {
        INSTALLMENT_SAVINGS, REGULAR_DEPOSIT
    }

    public enum InterestType {
        SIMPLE, COMPOUND_MONTHLY, COMPOUND_QUARTERLY, COMPOUND_SEMIANNUAL, COMPOUND_ANNUAL
    }

    public enum CalcType {
        DEPOSIT, MONTHLY_DEPOSIT, INTEREST_RATE, PERIOD
    }
}
