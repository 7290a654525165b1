/*
 * Payment-success page that builds a vertical layout: an optional price header for products of
 * type 1, a section with a success title and a localised description, and a back-to-game button
 * with a countdown. onStart and onActivityStart reset the counter to 3 and start the inner Handler
 * under their conditions. The Handler then relabels the button once a second and calls
 * exitSDK(false) when the count runs out. getContent records contentRootParams and titleHeight,
 * which onConfigurationChanged reuses to resize the section. The back key is swallowed, and the
 * close button and the exit button both leave through exitSDK.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.resource.drawable.Colors;
import com.brivovia.payment.lib.resource.drawable.Drawables;
import com.brivovia.payment.lib.resource.drawable.Dimens;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.ui.BasePage;

import java.util.Locale;

public class PagePaySuccess extends BasePage {
    /**
     * Seconds still shown on the button; reset to 3 each time a countdown starts.
     */
    private int count=3;
    /**
     * The title's measured height, kept so onConfigurationChanged can recompute the section height
     * without measuring again.
     */
    private int titleHeight=0;
    Button exitBtn;
    /**
     * The same object is set on the content section, so changing its height field later resizes
     * that view.
     */
    LinearLayout.LayoutParams contentRootParams;
    Product info;
    // counts down once a second on the button, then leaves the SDK
    Handler handler = new Handler() {

        // Trace from count 3: the first message shows "(3)" and leaves 2, the next shows "(2)" and
        // leaves 1, the next shows "(1)" and leaves 0, and the fourth message, about three seconds
        // after the first, calls exitSDK(false).
        public void handleMessage(Message msg) {
            if (count <= 0) {
                PagePaySuccess.this.exitSDK(false);
            } else {
                exitBtn.setText(Strings.get("backToGameBtnTxt") + "(" + count + ")");
                count--;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Because the tag is non-empty, exitSDK from this page carries EXIT_TAG "PagePaySuccess".
     */
    public PagePaySuccess() {
        this.BASE_TAG = "PagePaySuccess";
        this.pageId = 10007;
    }

    protected void setTitleText(TextView titleText) {
    }

    protected void initData(Context applicationContext) {
    }

    protected void initListener(Context applicationContext) {
    }

    protected View initLayout(Context applicationContext) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(applicationContext);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);

        // The data Bundle must hold a Product under "productInfo". It is read only while info is
        // still null.
        Bundle data = this.getData();
        if (info == null) {
            info = (Product) data.getSerializable("productInfo");
        }
        // Only products of type 1 get the price header and the spacer below it.
        if (info.getType() == 1) {
            layout.addView(PageSectionComponent.getContentHeaderWithPrice(applicationContext, data.getString("app_name"),
                    info.getName(), info.getPrice() + " " + info.getCurrencyId()));
            // The spacer height is Dimens.sectionTopMargin scaled to screenWidth.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PageUtil.countIntByScreen(Dimens.sectionTopMargin(this.screenWidth), this.screenWidth));
            LinearLayout line = new LinearLayout(applicationContext);
            line.setLayoutParams(params);
            layout.addView(line);
        }
        // getContent must run before onConfigurationChanged can be used, because it creates
        // contentRootParams and sets titleHeight.
        layout.addView(getContent(applicationContext));
        layout.addView(getBottomPart(applicationContext));

        return layout;
    }

    public void onConfigurationChanged(Context applicationContext) {
        // Uses the same height table as getContent: landscape gives 110 for type 1 and 180
        // otherwise, portrait gives 200 and 240, each scaled to screenWidth, and the stored title
        // height is then added.
        int contentHeight = baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                (info.getType() == 1 ? PageUtil.countIntByScreen(110, this.screenWidth) :
                        PageUtil.countIntByScreen(180, this.screenWidth)) :
                (info.getType() == 1 ? PageUtil.countIntByScreen(200, this.screenWidth) :
                        PageUtil.countIntByScreen(240, this.screenWidth));
        contentRootParams.height = contentHeight + titleHeight;
    }

    public void onStart() {
        super.onStart();
        // The countdown starts when the host is the SDK Activity, or when the data has "fromGP"
        // equal to "GP" ignoring case; containsKey is checked before the value is read.
        if (PageUtil.isSDKActivity(baseContext) || (getData().containsKey("fromGP") && getData().getString("fromGP").equalsIgnoreCase("GP"))) {
            this.count = 3;
            exitBtn.setText(Strings.get("backToGameBtnTxt") + "(" + this.count + ")");
            this.handler.sendEmptyMessage(0);
        }
    }

    /**
     * Checks only the SDK-Activity condition; any exception is logged and the countdown is not
     * started.
     */
    public void onActivityStart(){
    	super.onActivityStart();
    	try {
			if(PageUtil.isSDKActivity(this.baseContext)){
				this.count = 3;
	        	exitBtn.setText(Strings.get("backToGameBtnTxt") + "(" + this.count + ")");
	        	this.handler.sendEmptyMessage(0);
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public boolean onCloseBtnClick() {
        this.exitSDK(false);
        // Returning true reports the close click as handled after the exit request is posted.
        return true;
    }

    public boolean onBackPressed() {
        // Returning true consumes the back key, so the page stays and only the countdown or a
        // button leaves it.
        return true;
    }

    private LinearLayout getBottomPart(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins of 30 on the sides and bottom and 10 on top, each scaled to screenWidth.
        layoutParams.setMargins(PageUtil.countIntByScreen(30, this.screenWidth), PageUtil.countIntByScreen(10, this.screenWidth),
                PageUtil.countIntByScreen(30, this.screenWidth), PageUtil.countIntByScreen(30, this.screenWidth));
        LinearLayout bottomRoot = new LinearLayout(context);
        bottomRoot.setLayoutParams(layoutParams);
        bottomRoot.setOrientation(LinearLayout.VERTICAL);
        bottomRoot.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, PageUtil.countIntByScreen(60, this.screenWidth));
        lparams.setMargins(0, PageUtil.countIntByScreen(10, this.screenWidth), 0, 0);
        exitBtn = new Button(context);
        exitBtn.setText(Strings.get("backToGameBtnTxt") + "(" + this.count + ")");
        StateListDrawable selectorBtn = Drawables.selector(
                Drawables.roundRect(Colors.PRIMARY, PageUtil.countIntByScreen(33, this.screenWidth)),
                Drawables.roundRect(0xffeb9307, PageUtil.countIntByScreen(33, this.screenWidth)));
        exitBtn.setBackgroundDrawable(selectorBtn);
        exitBtn.setTextColor(Color.WHITE);
        exitBtn.setTextSize(18.5f);
        exitBtn.setLayoutParams(lparams);
        // Button width is 80% of the reference width; for example 1080 gives 864.
        exitBtn.setWidth((int) (this.screenWidth * 0.8));
        // measure(0, 0) passes unspecified specs, which gives the natural height. The layout
        // height becomes the larger of that and 60 scaled units, so large text is never clipped.
        exitBtn.measure(0, 0);
        int height = exitBtn.getMeasuredHeight();
        int fixedHeight = PageUtil.countIntByScreen(60, this.screenWidth);
        lparams.height = height > fixedHeight ? height : fixedHeight;
        exitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PagePaySuccess.this.exitSDK(false);
            }
        });
        bottomRoot.addView(exitBtn);
        // The container is measured the same way and its height is pinned to the result.
        bottomRoot.measure(0, 0);
        layoutParams.height = bottomRoot.getMeasuredHeight();
        bottomRoot.setLayoutParams(layoutParams);
        return bottomRoot;
    }

    private View getContent(Context context) {
        // Landscape leaves less vertical room, so it gets the smaller base heights; products of
        // type 1 also get less, since their header already sits above.
        int contentHeight = baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                (info.getType() == 1 ? PageUtil.countIntByScreen(110, this.screenWidth) :
                        PageUtil.countIntByScreen(180, this.screenWidth)) :
                (info.getType() == 1 ? PageUtil.countIntByScreen(200, this.screenWidth) :
                        PageUtil.countIntByScreen(240, this.screenWidth));
        View title = PageSectionComponent.getContentHeaderWithIcon(context, Strings.get("paySuccess"), this.getDrawable(context, "uc.9game.success.png"));
        // The title is measured unconstrained, and its natural height is added to the base height
        // to size the whole section.
        title.measure(0, 0);
        this.titleHeight = title.getMeasuredHeight();
        contentRootParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentHeight + this.titleHeight);
        LinearLayout contentRoot = new LinearLayout(context);
        contentRoot.setBackgroundDrawable(Drawables.sectionBackground());
        contentRoot.setLayoutParams(contentRootParams);
        contentRoot.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        contentRoot.setOrientation(LinearLayout.VERTICAL);
        contentRoot.addView(title);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tlp.setMargins(PageUtil.countIntByScreen(40, this.screenWidth), 0, PageUtil.countIntByScreen(40, this.screenWidth), 0);
        TextView desc = new TextView(context);
        // For Chinese the sentence puts the price before the product name; other languages put the
        // name first and then the price.
        if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            desc.setText(Strings.get("paid1") + " "
                    + info.getPrice() + " " + info.getCurrencyId() + Strings.get("paid2")
                    + info.getName() + Strings.get("paid3"));
        } else {
            desc.setText(Strings.get("paid1") + info.getName() + Strings.get("paid2")
                    + " " + info.getPrice() + " " + info.getCurrencyId() + Strings.get("paid3"));
        }
        desc.setTextColor(Colors.TITLE_TEXT);
        desc.setTextSize(17);
        desc.setGravity(Gravity.CENTER);
        desc.setLayoutParams(tlp);
        contentRoot.addView(desc);
        return contentRoot;
    }
}
