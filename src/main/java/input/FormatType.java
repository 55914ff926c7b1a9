package input;

/**
 * How a MultiEditText or NumberFormatTextView shows its number: an amount, a percent (with a "%"
 * suffix) or a plain number. All three group digits with the locale's separators.
 */
public enum FormatType {
    CURRENCY, PERCENT, NUMBER
}
