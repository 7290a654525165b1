/*
 * Activity that hosts every payment page in one scrollable container under a title bar with a
 * close button. Pages talk back through the main-thread handler: a message with data builds a
 * fresh page by id, one without data redisplays a cached page, and a few reserved ids act as
 * commands. Pages are cached by id in a map; display stops the old page, swaps the view and starts
 * the new one, also recording its id in SDKState. Back moves to the page's parent.
 */
package com.brivovia.payment.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.helper.PayHelper;
import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.resource.drawable.Colors;
import com.brivovia.payment.lib.widget.PageScrollView;
import com.brivovia.payment.sdk.SDKState;
import com.brivovia.payment.ui.page.PageCountrySelectingDialog;
import com.brivovia.payment.ui.page.PagePaySuccess;
import com.brivovia.payment.ui.page.PagePayUnSuccess;
import com.brivovia.payment.ui.page.PayMenuPage;
import com.brivovia.payment.ui.page.PayWebPage;
import com.brivovia.payment.ui.page.PaymentProcessPage;
import com.brivovia.payment.ui.page.PaymentWallPayPage;
import com.brivovia.payment.ui.page.ProductListPage;
import com.brivovia.payment.ui.page.SMSPayMsgSendingPage;

import java.util.HashMap;

/**
 * Hosts the pages. A page posts a page id to show that page, or a command: 1000 leaves the SDK,
 * 1001 shows its text in a tip dialog, 10000 shows the first page afresh.
 */
public class SDKActivity extends Activity {
    /** Extra: open the country dialog instead of the product list. */
    public static final String SELECT_COUNTRY = "select_country";

    /**
     * One page per id; showing an id again with data replaces the entry.
     */
    private final HashMap<Integer, BasePage> pages = new HashMap<Integer, BasePage>();
    /**
     * The page on screen; null before the first page and after onDestroy.
     */
    private BasePage current;
    /**
     * Set in onStart and cleared in onStop; PageUtil reads it to tell whether the SDK is in front.
     */
    private boolean inFront;
    private TextView titleText;
    private LinearLayout titleLogo;
    private RelativeLayout container;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                finish();
            } else if (msg.what == 1001) {
                showTip(String.valueOf(msg.obj));
            } else if (msg.what == 10000) {
                // Every cached page is destroyed before the product list is rebuilt from the
                // launch extras with no parent.
                for (BasePage page : pages.values()) {
                    page.onDestroy();
                }
                pages.clear();
                showPage(10001, -1, firstPageData());
            } else if (msg.peekData() == null && pages.containsKey(msg.what)) {
                display(pages.get(msg.what));
            } else if (msg.peekData() != null) {
                // arg1 carries the parent page id for the new page.
                showPage(msg.what, msg.arg1, msg.getData());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setId(100001);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Colors.BACKGROUND);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setBackgroundColor(Colors.SUB_TITLE_BACKGROUND);
        titleLogo = new LinearLayout(this);
        titleBar.addView(titleLogo, new LinearLayout.LayoutParams(120, 64));
        titleText = new TextView(this);
        titleText.setTextColor(Colors.TITLE_TEXT);
        titleText.setTextSize(18.5f);
        titleBar.addView(titleText, new LinearLayout.LayoutParams(0, 64, 1));
        Button close = new Button(this);
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A page returning true from onCloseBtnClick keeps the activity open.
                if (current == null || !current.onCloseBtnClick()) {
                    finish();
                }
            }
        });
        titleBar.addView(close);
        root.addView(titleBar);

        PageScrollView scrollView = new PageScrollView(this);
        scrollView.setId(100006);
        container = new RelativeLayout(this);
        container.setId(100002);
        scrollView.addView(container);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The country dialog opens over the empty container; no page is shown yet.
        if (getIntent().getBooleanExtra(SELECT_COUNTRY, false)) {
            PageCountrySelectingDialog.getInstance().showSelectCountryPage(this, getRequestedOrientation());
        } else {
            showPage(10001, -1, firstPageData());
        }
    }

    /** The Bundle PaymentSDK.pay was given. */
    private Bundle firstPageData() {
        // An empty Bundle when there are no extras, so pages never get null data.
        return getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
    }

    public boolean isInFront() {
        return inFront;
    }

    private BasePage createPage(int pageId) {
        // Ids with no page here give null, which showPage ignores.
        switch (pageId) {
            case 10001: return new ProductListPage();
            case 10002: return new PayMenuPage();
            case 10003: return new PaymentProcessPage();
            case 10005: return new SMSPayMsgSendingPage();
            case 10006: return new PaymentWallPayPage();
            case 10007: return new PagePaySuccess();
            case 10008: return new PagePayUnSuccess();
            case 10009: return new PayWebPage();
            default: return null;
        }
    }

    private void showPage(int pageId, int parentId, Bundle data) {
        BasePage page = createPage(pageId);
        if (page == null) {
            return;
        }
        // Parent and init are set before the page is cached and displayed, so display sees a ready
        // page.
        page.setParentPageId(parentId);
        page.init(this, handler, data);
        BasePage old = pages.put(pageId, page);
        // The replaced page is destroyed only if it is not on screen; a replaced current page is
        // stopped by display instead.
        if (old != null && old != current) {
            old.onDestroy();
        }
        display(page);
    }

    private void display(BasePage page) {
        // Redisplaying the same page does not stop it, but it still gets onStart again.
        if (current != null && current != page) {
            current.onStop();
        }
        current = page;
        SDKState.currentPageId = page.getPageId();
        // The container holds one page view at a time.
        container.removeAllViews();
        container.addView(page.getPage());
        page.initTitleBar(titleText, titleLogo);
        page.onStart();
    }

    private void showTip(String text) {
        // A one-slot array lets the button callback reach the dialog it belongs to, which exists
        // only after createTipDialog returns.
        final android.app.Dialog[] tip = new android.app.Dialog[1];
        tip[0] = PayHelper.createTipDialog(this, getResources().getDisplayMetrics().widthPixels, Strings.get("tips"), text,
                Strings.get("OkBtnTxt"), new ABSCallBack() {
                    public void call(Object... obj) {
                        tip[0].dismiss();
                    }
                });
        tip[0].show();
    }

    @Override
    public void onBackPressed() {
        // A page returning true has handled back itself.
        if (current == null || current.onBackPressed()) {
            return;
        }
        // A parent id of -1, or any uncached id, finds nothing, so back closes the activity.
        BasePage parent = pages.get(current.getParentPageId());
        if (parent != null) {
            display(parent);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        inFront = true;
        if (current != null) {
            // Only the page on screen learns that the activity came back.
            current.onActivityStart();
        }
    }

    @Override
    protected void onStop() {
        inFront = false;
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (current != null) {
            current.onConfigurationChanged(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The current page is stopped before all pages, including it, are destroyed.
        if (current != null) {
            current.onStop();
        }
        for (BasePage page : pages.values()) {
            page.onDestroy();
        }
        pages.clear();
        current = null;
        super.onDestroy();
    }
}
