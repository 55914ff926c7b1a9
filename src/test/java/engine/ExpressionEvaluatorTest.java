/*
 * Checks that ExpressionEvaluator evaluates arithmetic and degree-based trig formulas, and throws
 * SyntaxException on an unfinished one.
 */
package engine;

import static org.junit.Assert.*;

import com.bellatia.calc.currency.core.arity.SyntaxException;

import org.junit.Test;

public class ExpressionEvaluatorTest {

    private final ExpressionEvaluator evaluator = new ExpressionEvaluator();

    @Test
    public void evaluatesTheCalculatorsFormulas() throws SyntaxException {
        assertEquals(72, evaluator.evaluate("12+30*2"), 0);
        assertEquals(0.5, evaluator.evaluate("sind(30)"), 1e-12);
        assertEquals(30, evaluator.evaluate("asind(0.5)"), 1e-12);
        // sqrt(9) = 3, 2^1 = 2 and 4E-1*10/2 = 2, so 3 + 2 - 2 = 3.
        assertEquals(3, evaluator.evaluate("sqrt(9)+2^1-4E-1*10/2"), 1e-12);
    }

    @Test(expected = SyntaxException.class)
    public void anUnfinishedFormulaIsASyntaxError() throws SyntaxException {
        evaluator.evaluate("5+");
    }
}
