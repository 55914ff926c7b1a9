package com.bellatia.calc.currency.core.arity;

/**
 * Thrown by ExpressionEvaluator for a formula that cannot be read, such as "5+" or "2*(".
 */
public class SyntaxException extends Exception {

    public SyntaxException(String message, Throwable cause) {
        super(message, cause);
    }
}
