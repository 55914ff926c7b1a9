package calc.app.core.common.fuel.model;

/**
 * What the fuel screen solves for and the units it works in, stored by name in FuelHistory.
 */
public class FuelCalc {

    public enum CalcType {
        FUEL_ECONOMY, FUEL_AMOUNT, DISTANCE, FUEL_COST
    }

    public enum FuelUnit {
        KM_PER_LITER, LITER_PER_100KM, MILES_PER_GALLON
    }
}
