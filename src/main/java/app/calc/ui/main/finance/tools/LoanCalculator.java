package app.calc.ui.main.finance.tools;

/**
 * The repayment types of the loan screen, stored by name in LoanHistory, in the order of its
 * repay type spinner.
 */
public class LoanCalculator {

    public enum SavingsType {
        LEVEL_PAYMENT, EQUAL_PRINCIPAL, BULLET
    }
}
