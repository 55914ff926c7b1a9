package engine;

import com.bellatia.calc.currency.core.arity.SyntaxException;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

/**
 * Evaluates the calculator's formulas with exp4j: + - * / ^, parentheses, E notation, sqrt and the
 * trig functions in radians (sin ... atan) and in degrees (sind ... atand, which the calculator
 * writes in Deg mode). An unreadable formula throws SyntaxException; division by zero throws
 * ArithmeticException, and NaN or infinite results are returned as they are.
 */
public class ExpressionEvaluator {

    private static final Function[] DEGREE_FUNCTIONS = {
            new Function("sind") {
                @Override
                public double apply(double... args) {
                    return Math.sin(Math.toRadians(args[0]));
                }
            },
            new Function("cosd") {
                @Override
                public double apply(double... args) {
                    return Math.cos(Math.toRadians(args[0]));
                }
            },
            new Function("tand") {
                @Override
                public double apply(double... args) {
                    return Math.tan(Math.toRadians(args[0]));
                }
            },
            new Function("asind") {
                @Override
                public double apply(double... args) {
                    return Math.toDegrees(Math.asin(args[0]));
                }
            },
            new Function("acosd") {
                @Override
                public double apply(double... args) {
                    return Math.toDegrees(Math.acos(args[0]));
                }
            },
            new Function("atand") {
                @Override
                public double apply(double... args) {
                    return Math.toDegrees(Math.atan(args[0]));
                }
            },
    };

    public double evaluate(String expression) throws SyntaxException {
        try {
            return new ExpressionBuilder(expression).functions(DEGREE_FUNCTIONS).build().evaluate();
        } catch (IllegalArgumentException e) {
            throw new SyntaxException(e.getMessage(), e);
        }
    }
}
