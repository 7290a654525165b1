/*
 * Example: a 320-wide screen gets 10 and a 720-wide one gets 20; exactly 480 counts as wide.
 */
package com.brivovia.payment.lib.resource.drawable;

public class Dimens {
    /** Gap above a section, in 720-wide units: narrow screens get half of it. */
    public static int sectionTopMargin(int screenWidth) {
        return screenWidth < 480 ? 10 : 20;
    }
}
