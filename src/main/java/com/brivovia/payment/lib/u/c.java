package com.brivovia.payment.lib.u;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The host's scrolling frame around the page container.
 */
public class c extends ScrollView {
    public c(Context context) {
        super(context);
    }
}
