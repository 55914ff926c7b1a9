package support;

import com.bellatia.calc.currency.db.DdayTable;

/**
 * The screens hold their spinner types as ordinal + 1 (0 for none); these helpers turn spinner
 * positions into such types and back, and start the builders of their texts.
 */
public final class CalcTypeUtil {

    private CalcTypeUtil() {
    }

    /** The types 1..count, indexed by spinner position. */
    public static int[] values(int count) {
        int[] types = new int[count];
        for (int i = 0; i < count; i++) {
            types[i] = i + 1;
        }
        return types;
    }

    /** The spinner position of a type. */
    public static int ordinal(int type) {
        return type - 1;
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /** The position in dday_text_align_array, which lists the alignments in their order. */
    public static int getPosition(DdayTable.TextAlign textAlign) {
        return textAlign.ordinal();
    }
}
