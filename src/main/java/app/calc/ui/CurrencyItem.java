package app.calc.ui;

/** One currency of the choose list: its 3-letter code and its name. */
public class CurrencyItem {
    public final String code;
    public final String name;
    /** Among the recently picked currencies, listed first. */
    public boolean recent;

    public CurrencyItem(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
