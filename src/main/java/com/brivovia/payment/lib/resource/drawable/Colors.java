/*
 * Colour ints in Android's ARGB form for the SDK's views and drawables. Drawables reuses
 * BACKGROUND and SUB_TITLE_BACKGROUND for section borders and dividers.
 */
package com.brivovia.payment.lib.resource.drawable;

public class Colors {
    public static final int TITLE_TEXT = 0xff333333;
    public static final int PRIMARY = 0xfff08c00;
    public static final int SUB_TITLE_BACKGROUND = 0xffeeeeee;
    public static final int TIPS_TEXT = 0xff888888;
    public static final int BACKGROUND = 0xffffffff;
    public static final int INPUT_TEXT = 0xff555555;
}
