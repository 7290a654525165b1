/*
 * Builds the payment-failure screen as a BasePage. initLayout reads the product from the page's
 * data bundle, then stacks a content section above a bottom part with one back-to-game button; the
 * content section holds an icon header and failure tip lines. The content section's height comes
 * from measuring it and raising it to a floor that depends on orientation. onConfigurationChanged
 * repeats that calculation, so it needs getContent to have set contentRoot and contentRootParams
 * first. The back-to-game button and the close button both call exitSDK(false), then report the
 * failure through SDKState.notifyPayFail with the bundle's "trade_id", or "" when that key is
 * absent.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.resource.drawable.Colors;
import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.resource.drawable.Drawables;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKState;
import com.brivovia.payment.ui.BasePage;

/**
 *    定单提交失败页面
 */
public class PagePayUnSuccess extends BasePage {
	
	/**
	 * Measured height of the icon header, set in getContent; it is the base of the minimum content
	 * height in both orientations.
	 */
	private int titleHeight = 0;
	/**
	 * Shared between getContent, which creates it, and onConfigurationChanged, which re-measures
	 * it.
	 */
	LinearLayout contentRoot;
	/**
	 * Its height starts at 0 and is written after measuring, so changing this object resizes the
	 * content section.
	 */
	LinearLayout.LayoutParams contentRootParams;//内容区域参数
	Product info;
	
	private String Tag = "PagePayUnSuccess";

	public PagePayUnSuccess() {
		BASE_TAG = "PagePayUnSuccess";
		pageId = 10008;
	}

	/* (non-Javadoc)
	 * @see com.brivovia.payment.ui.BasePage#initData(android.content.Context)
	 */
	@Override
	protected void initData(Context context) {
		// none
	}

	/* (non-Javadoc)
	 * @see com.brivovia.payment.ui.BasePage#initLayout(android.content.Context)
	 */
	@Override
	protected View initLayout(Context context) {
		RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(LayoutParams);
		root.setGravity(Gravity.CENTER);
		root.setOrientation(LinearLayout.VERTICAL);
		
		Bundle data = getData();
		// The product is read only once, so a later layout pass keeps the instance already held.
		if (info == null){
			// getData() must return a bundle here, because it is dereferenced without a null
			// check.
			info = (Product)data.getSerializable("productInfo");
		}
		
		// Content goes above the bottom part, and getContent must run before any
		// onConfigurationChanged call because it creates contentRoot.
		root.addView(getContent(context));
		root.addView(getBottomPart(context));
		
		return root;
	}
	
	

	@Override
	protected void initListener(Context context) {
		//none
	}

	@Override
	protected void setTitleText(TextView text) {
		//none
	}
	
	
	@Override
	public void onConfigurationChanged(Context context) {
		// measure(0, 0) passes UNSPECIFIED specs, so the result is the section's natural height
		// with no parent limit.
		contentRoot.measure(0, 0);
		int vHeight = contentRoot.getMeasuredHeight();
		// Keeps the larger of the measured height and titleHeight plus a scaled floor. For
		// example, if titleHeight is 60 and countIntByScreen(200, screenWidth) gives 180, a
		// measured 200 rises to 240 while a measured 300 stays 300.
		if(baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			vHeight = vHeight > (titleHeight + PageUtil.countIntByScreen(200, screenWidth))? vHeight : (titleHeight + PageUtil.countIntByScreen(200, screenWidth));
		}else{
			vHeight = vHeight > (titleHeight + PageUtil.countIntByScreen(240, screenWidth))? vHeight : (titleHeight + PageUtil.countIntByScreen(240, screenWidth));
		}
		// Adds 20 scaled units of slack on top of the floored height.
		contentRootParams.height = vHeight + PageUtil.countIntByScreen(20, screenWidth);
	}
	
		
	/**
	 * 获取失败banner底部说明
	 * @param context
	 * @return
	 */
	private LinearLayout getBottomPart(Context context){
		LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Left, right and bottom margins of 30 scaled units, with no top margin; the button adds
		// its own top margin.
		LayoutParams.setMargins(PageUtil.countIntByScreen(30, screenWidth), 0, PageUtil.countIntByScreen(30, screenWidth), PageUtil.countIntByScreen(30, screenWidth));
		LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(LayoutParams);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		//button
		
		LinearLayout.LayoutParams MargeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, PageUtil.countIntByScreen(60, screenWidth));
		MargeParams.setMargins(0, PageUtil.countIntByScreen(20, screenWidth), 0, 0);
		final Button backToGameBtn = new Button(context);
		backToGameBtn.setText(Strings.get("backToGameBtnTxt"));
		// The selector gets two rounded rectangles with the same 33-unit scaled radius, one in
		// Colors.PRIMARY and one in a fixed ARGB colour.
		backToGameBtn.setBackgroundDrawable(Drawables.selector(Drawables.roundRect(Colors.PRIMARY, PageUtil.countIntByScreen(33, screenWidth))	, Drawables.roundRect(0xffeb9307, PageUtil.countIntByScreen(33, screenWidth))));
		backToGameBtn.setTextColor(Color.WHITE);
		backToGameBtn.setTextSize(18.5f);
		backToGameBtn.setLayoutParams(MargeParams);
		// The button is 80% of the shorter screen side wide, so a screenWidth of 1080 gives 864.
		backToGameBtn.setWidth((int)(screenWidth * 0.8));
		// The measured natural height is floored at 60 scaled units and written back into
		// MargeParams, which the button already holds.
		backToGameBtn.measure(0, 0);
		int _height = backToGameBtn.getMeasuredHeight();
		int finalHeight = PageUtil.countIntByScreen(60, screenWidth);
		_height = _height > finalHeight?_height:finalHeight;
		MargeParams.height = _height;
		backToGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// exitSDK(false) runs before the failure is reported, which is the same order
				// onCloseBtnClick uses.
				exitSDK(false);
				Logger.logDebug(Tag, "Start To Notify OrderFail Value To CP By Click BackToGame Btn");
				// A missing "trade_id" is sent as "" rather than null.
				SDKState.notifyPayFail(getData().getString("trade_id")==null?"":getData().getString("trade_id"));
			}
		});
		root.addView(backToGameBtn);
		
		// Pins the bottom part's height to its measured height by reusing the LayoutParams object
		// it already holds.
		root.measure(0, 0);
		int finalheight = root.getMeasuredHeight();
		LayoutParams.height = finalheight;
		root.setLayoutParams(LayoutParams);
		return root;
	}
	
	
	private View getContent(Context context){
		// The height of 0 is a placeholder until the measurement at the end of this method
		// replaces it.
		contentRootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
		contentRoot = new LinearLayout(context);
		contentRoot.setBackgroundDrawable(Drawables.sectionBackground());
		contentRoot.setLayoutParams(contentRootParams);
		contentRoot.setGravity(Gravity.CENTER);
		contentRoot.setOrientation(LinearLayout.VERTICAL);
		
		// The fail icon is loaded from the assets; if loading fails the drawable is null and the
		// header shows no image.
		View header = PageSectionComponent.getContentHeaderWithIcon(context, Strings.get("payFail"), this.getDrawable(context, "uc.9game.fail.png"));
		contentRoot.addView(header);
		header.measure(0, 0);
		// Measured right after adding, before the tip lines, so titleHeight covers the header
		// alone.
		titleHeight = header.getMeasuredHeight();
		//add fail tips text
		contentRoot.addView(getTextView(context, Strings.get("failTitle"), Colors.TITLE_TEXT, 18.5f, 0, 0));
		contentRoot.addView(getTextView(context, Strings.get("failTips1"), Colors.TIPS_TEXT, 17f, 10, 0));
		// The second tip line switches to failTips21 only when "ErrFrom" equals "Google" in any
		// case; a null bundle or a missing key falls through to failTips2.
		if(getData()!=null&&getData().getString("ErrFrom")!=null&&"Google".equalsIgnoreCase(getData().getString("ErrFrom"))){
			contentRoot.addView(getTextView(context, Strings.get("failTips21"), Colors.TIPS_TEXT, 17f, 0, 0));	
		}else{
			contentRoot.addView(getTextView(context, Strings.get("failTips2"), Colors.TIPS_TEXT, 17f, 0, 0));
		}
		contentRoot.addView(getTextView(context, Strings.get("failTips3"), Colors.TIPS_TEXT, 17f, 0, 0));
		// Only the first and last tip lines get a top margin, of 10 and 5 scaled units.
		contentRoot.addView(getTextView(context, Strings.get("failTips4"), Colors.TIPS_TEXT, 17f, 5, 0));
		
		
		contentRoot.measure(0, 0);		
		int vHeight = contentRoot.getMeasuredHeight();
		// Same floor rule as onConfigurationChanged: 200 scaled units in landscape, 240 otherwise,
		// each added to titleHeight.
		if(baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			vHeight = vHeight > (titleHeight + PageUtil.countIntByScreen(200, screenWidth))? vHeight : (titleHeight + PageUtil.countIntByScreen(200, screenWidth));
		}else{
			vHeight = vHeight > (titleHeight + PageUtil.countIntByScreen(240, screenWidth))? vHeight : (titleHeight + PageUtil.countIntByScreen(240, screenWidth));
		}

		contentRootParams.height = vHeight + PageUtil.countIntByScreen(20, screenWidth);
		return contentRoot;
	}
	
	/**
	 * tpading and bpading are unscaled values that are scaled here into the top and bottom
	 * margins, and the side margins are fixed at 40 scaled units.
	 */
	private View getTextView(Context context, String txt, int color, float size, int tpading, int bpading){
		LinearLayout.LayoutParams tParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tParams.setMargins(PageUtil.countIntByScreen(40, screenWidth), PageUtil.countIntByScreen(tpading, screenWidth), PageUtil.countIntByScreen(40, screenWidth), PageUtil.countIntByScreen(bpading, screenWidth));
		TextView text = new TextView(context);
		text.setText(txt);
		text.setTextColor(color);
		text.setTextSize(size);
		text.setLayoutParams(tParams);
		// Text is centred vertically and starts from the left, as the combination of LEFT and
		// CENTER flags gives.
		text.setGravity(Gravity.LEFT| Gravity.CENTER);
		return text;
	}
	
	
	/* 
	 * (non-Javadoc)
	 * @see com.brivovia.payment.ui.BasePage#onBackPressed()
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}

	/* 
	 * @see com.brivovia.payment.ui.BasePage#onCloseBtnClick()
	 *  (non-Javadoc)
	 */
	@Override
	public boolean onCloseBtnClick() {
		// Follows the same exit-then-notify path as the back-to-game button and returns true after
		// notifying.
		exitSDK(false);
		Logger.logDebug(Tag, "Start To Notify OrderFail Value To CP By Click Banner Close Btn");
		SDKState.notifyPayFail(getData().getString("trade_id")==null?"":getData().getString("trade_id"));
		return true;
	}
	
}
