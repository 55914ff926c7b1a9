/*
 * An immutable value holder: the constructor sets all five final fields, in the order number,
 * payment, principal, interest and balance.
 */
package adapter;

/** One month of a loan's repayment table. */
public class LoanTableItem {
    public final int number;
    public final double payment;
    public final double principal;
    public final double interest;
    public final double balance;

    public LoanTableItem(int number, double payment, double principal, double interest, double balance) {
        this.number = number;
        this.payment = payment;
        this.principal = principal;
        this.interest = interest;
        this.balance = balance;
    }
}
