package com.garvevo.mobilesdk.commons.utils;

import java.math.BigDecimal;

/** Writes numbers with a dot as the decimal mark, whatever the device's locale. */
public final class NumberConverter {

    private NumberConverter() {
    }

    public static String convert(double value) {
        // For example, 4.50 gives "4.5", 10.0 gives "10" and 1e10 gives "10000000000", never an
        // exponent.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
