/*
 * Maps between ISO country codes and their English display names. names builds the sorted list for
 * the dialog, and codeOf finds a name's code by a linear search over the same ISO list, so the two
 * agree only because both use Locale.ENGLISH names.
 */
package com.brivovia.payment.lib.locale;

import java.util.Arrays;
import java.util.Locale;

/**
 * The countries a player can choose, from the platform's ISO country list, by English name.
 */
public class Countries {

    /** Country names, sorted, as the country dialog lists them. */
    public static String[] names() {
        String[] codes = Locale.getISOCountries();
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            names[i] = new Locale("", codes[i]).getDisplayCountry(Locale.ENGLISH);
        }
        Arrays.sort(names);
        return names;
    }

    /** The ISO code of a chosen country name; null when no country has that name. */
    public static String codeOf(String chosen) {
        for (String code : Locale.getISOCountries()) {
            // The first code whose name matches wins; an empty or unknown name gives null.
            if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equals(chosen)) {
                return code;
            }
        }
        return null;
    }
}
