/*
 * Abstract base for the pages shown inside a host Activity, where navigation and exit requests go
 * out as Messages posted to a Handler the host supplies. init stores the context, Handler and data
 * Bundle and derives the reference screen width. It then calls the subclass hooks initLayout,
 * initListener and initData in that order. finish, the back icon, startPage, exitSDK,
 * goToMainPageAndClearCache and showFailDialog each post a Message, and the page id or a fixed
 * code goes in Message.what. The parent views are found in the Activity by fixed ids on first use
 * and then cached.
 */
package com.brivovia.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.callback.ICallBack;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.billing.AppBillingApi;
import com.brivovia.payment.lib.widget.PageScrollView;
import com.brivovia.payment.ui.page.PageSectionComponent;
import com.brivovia.payment.ui.page.PageUtil;

public abstract class BasePage implements ICallBack {
    protected Context baseContext;
    /**
     * Set by each subclass in its constructor; PagePaySuccess uses 10007.
     */
    public int pageId;
    /**
     * finish and the back icon both post this id as Message.what, so it must be set before either
     * one is used.
     */
    public int parentPage;
    private Bundle mData;
    /**
     * With the empty default, exitSDK attaches no EXIT_TAG; subclasses overwrite it in their
     * constructor.
     */
    public String BASE_TAG = "";
    protected Handler mHandler;
    protected View page;
    protected View rootLayout;
    protected View container;
    protected PageScrollView scrollView;
    protected int screenWidth;

    public BasePage() {
    }

    public void onPagePrepare() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onActivityStart() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean onCloseBtnClick() {
        return false;
    }

    public void onDestroy() {
    }

    public void setData(Bundle data) {
        this.mData = data;
    }

    public Bundle getData() {
        return this.mData;
    }

    /**
     * Needs init to have run first, because mHandler is only assigned there.
     */
    public void finish() {
        this.mHandler.sendEmptyMessage(this.parentPage);
    }

    @Override
    public void call(Object... obj) {
    }

    public View getPage() {
        return this.page;
    }

    /**
     * The order matters: screenWidth must exist before initLayout, since layouts are sized through
     * PageUtil.countIntByScreen with it, and listeners and data are set up only after the page
     * view exists.
     */
    public void init(Context cn, Handler handler, Bundle bd) {
        this.baseContext = cn;
        this.mHandler = handler;
        this.mData = bd;

        // use the shorter screen side as the reference width
        WindowManager wm = (WindowManager) cn.getSystemService(Context.WINDOW_SERVICE);
        // The shorter side is kept, so the value stays the same across rotation: 1080x1920 gives
        // 1080, and 1920x1080 also gives 1080 because 1920 > 1080 replaces it.
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        if (this.screenWidth > h) {
            this.screenWidth = h;
        }

        this.page = this.initLayout(cn);
        this.initListener(cn);
        this.initData(cn);
    }

    /**
     * Posts what 1000, with arg1 set to 1 for true and 0 for false; EXIT_TAG is added only when
     * BASE_TAG is neither null nor empty.
     */
    protected void exitSDK(boolean flag) {
        Message msg = new Message();
        msg.what = 1000;
        msg.arg1 = flag ? 1 : 0;
        if (this.BASE_TAG != null && !"".equalsIgnoreCase(this.BASE_TAG)) {
            Bundle data = new Bundle();
            data.putString("EXIT_TAG", this.BASE_TAG);
            msg.setData(data);
        }

        this.mHandler.sendMessage(msg);
    }

    protected void setLogoLayout(LinearLayout layout) {
        // Clearing the layout first keeps repeated calls from stacking several logos.
        layout.removeAllViews();
        layout.addView(this.getTitleLogoImage(this.baseContext));
    }

    public void initTitleBar(TextView textView, LinearLayout layout) {
        // If the string lookup throws, the error is only logged and the text stays as it was;
        // setTitleText still runs afterwards so a subclass can replace the text.
        try {
            textView.setText(Strings.get("payMainPageTitle"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.setTitleText(textView);
        this.setLogoLayout(layout);
    }

    public int getPageId() {
        return this.pageId;
    }

    public int getParentPageId() {
        return this.parentPage;
    }

    public void setParentPageId(int pageId) {
        this.parentPage = pageId;
    }

    /**
     * This needs baseContext to be an Activity. A null lookup result is not cached as found, so
     * the next call searches again.
     */
    public View getParentContainer() {
        if (this.container == null) {
            this.container = ((Activity) this.baseContext).findViewById(100002);
        }
        return this.container;
    }

    public View getParentRootLayout() {
        if (this.rootLayout == null) {
            this.rootLayout = ((Activity) this.baseContext).findViewById(100001);
        }
        return this.rootLayout;
    }

    public PageScrollView getParentScrollView() {
        if (this.scrollView == null) {
            this.scrollView = ((Activity) this.baseContext).findViewById(100006);
        }
        return this.scrollView;
    }

    protected abstract View initLayout(Context cn);

    protected abstract void initData(Context cn);

    protected abstract void initListener(Context cn);

    public abstract void onConfigurationChanged(Context cn);

    protected abstract void setTitleText(TextView titleText);

    /**
     * Posts what 10000 with arg1 -1 and no Bundle.
     */
    protected void goToMainPageAndClearCache() {
        Message msg = new Message();
        msg.what = 10000;
        msg.arg1 = -1;
        this.mHandler.sendMessage(msg);
    }

    /**
     * Returns null when the lookup throws, so callers get a null drawable rather than an
     * exception.
     */
    protected Drawable getDrawable(Context cn, String source) {
        Drawable drawable = null;

        try {
            drawable = PageSectionComponent.getDrawable(cn, source);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }

    public String getPageTag() {
        return this.BASE_TAG;
    }

    protected View getTitleLogoImage(Context cn) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView im = new ImageView(cn);
        im.setLayoutParams(params);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        im.setBackgroundDrawable(PageSectionComponent.getDrawable(cn, "uc.9game.logo.png"));
        return im;
    }

    /**
     * The whole full-size row takes the click, not only the 25-unit icon inside it, and the click
     * posts parentPage just as finish does.
     */
    protected View getTitleBackImage(final Context cn) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(cn);
        layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PageUtil.countIntByScreen(25, this.screenWidth), PageUtil.countIntByScreen(25, this.screenWidth));
        params.setMargins(PageUtil.countIntByScreen(5, this.screenWidth), 0, 0, 0);
        ImageView im = new ImageView(cn);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        im.setLayoutParams(params);
        im.setBackgroundDrawable(PageSectionComponent.getDrawable(cn, "uc.9game.back.png"));
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BasePage.this.mHandler.sendEmptyMessage(BasePage.this.parentPage);
            }
        });
        layout.addView(im);
        return layout;
    }

    /**
     * width travels in arg1; a null Bundle is simply not attached.
     */
    protected void startPage(int pageId, Bundle bd, int width) {
        Message msg = new Message();
        msg.what = pageId;
        msg.arg1 = width;
        if (bd != null) {
            msg.setData(bd);
        }

        this.mHandler.sendMessage(msg);
    }

    protected void startPageForResult(int pageId, Bundle bd, int width) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Packs the text into obj with what 1001 and arg1 1000, then goes through the Message overload
     * so both paths share one send point.
     */
    protected void showFailDialog(String failMsg) {
        Message msg = new Message();
        msg.what = 1001;
        msg.obj = failMsg;
        msg.arg1 = 1000;
        this.showFailDialog(msg);
    }

    protected void showFailDialog(Message msg) {
        this.mHandler.sendMessage(msg);
    }

    /**
     * Any lookup failure is ignored silently and yields an empty string.
     */
    protected String getStringResource(String item) {
        String res = "";

        try {
            res = Strings.get(item);
        } catch (Exception e) {
        }

        return res;
    }

    protected AppBillingApi getGooglePlayAPI() {
        return IShareVarsOperater.getAppBillingApi();
    }
}
