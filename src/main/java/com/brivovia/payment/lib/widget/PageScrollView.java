/*
 * Only the code constructor exists, so this view can be built in code but not inflated from XML,
 * which needs a constructor with AttributeSet.
 */
package com.brivovia.payment.lib.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The host's scrolling frame around the page container.
 */
public class PageScrollView extends ScrollView {
    public PageScrollView(Context context) {
        super(context);
    }
}
