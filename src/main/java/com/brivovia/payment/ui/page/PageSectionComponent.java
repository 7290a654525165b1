/*
 * Static builders for the header sections of result pages, plus an asset image loader. Each
 * builder takes the smaller of the display's width and height as screenWidth, so scaled sizes
 * match in both orientations. Each one builds a RelativeLayout header, measures it with
 * UNSPECIFIED specs and pins its layout height to that measurement. The white background is set in
 * every builder except getProcessingHeader. getDrawable decodes images from the assets folder; the
 * price and processing headers call it, and PagePayUnSuccess passes its own loaded icon into
 * getContentHeaderWithIcon.
 */
package com.brivovia.payment.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.resource.drawable.Colors;
import com.brivovia.payment.lib.resource.drawable.Drawables;

import java.io.InputStream;

/**
 * Holds no state; every method is static and builds new views on each call.
 */
public class PageSectionComponent {

	/**
	 * 获取成功/失败的页面的内容header区域,不带商品价格
	 * content header without product price
	 * @param context
	 * @param title
	 */
	public static LinearLayout getContentHeaderWithOutPrice(Context context, String title){

		LinearLayout root = new LinearLayout(context);
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int screenwidth = windowManager.getDefaultDisplay().getWidth();
		int screenheight = windowManager.getDefaultDisplay().getHeight();
		// Uses the shorter display side. For example, 1080x1920 in portrait and 1920x1080 in
		// landscape both give 1080, so countIntByScreen scales the same either way.
		int screenWidth = screenwidth<=screenheight?screenwidth:screenheight;
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams LParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout headerLayout = new RelativeLayout(context);
		headerLayout.setLayoutParams(LParams);
		headerLayout.setBackgroundColor(Color.WHITE);
		headerLayout.setPadding(0,0, 0, PageUtil.countIntByScreen(15, screenWidth));
		headerLayout.setGravity(Gravity.CENTER);

		/** left part **/
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.setMargins(0, PageUtil.countIntByScreen(15, screenWidth), 0, 0);
		// Centres the title column inside the header, with a 15-unit scaled gap above it.
		iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout iconAndtextLayout = new LinearLayout(context);
		iconAndtextLayout.setLayoutParams(iconParams);
		iconAndtextLayout.setOrientation(LinearLayout.VERTICAL);

		TextView titleTxt = new TextView(context);
		// A null or empty title hides the TextView instead of leaving an empty line, and the same
		// rule is used in the other two titled headers.
		if(title==null||"".equalsIgnoreCase(title)){
			titleTxt.setVisibility(View.GONE);
		}else{
			titleTxt.setText(title);
			titleTxt.setVisibility(View.VISIBLE);
		}
		titleTxt.setTextColor(Colors.TITLE_TEXT);
		titleTxt.setTextSize(18.5f);
		iconAndtextLayout.addView(titleTxt);
		headerLayout.addView(iconAndtextLayout);
		root.addView(headerLayout);
		//底部加条分界线
		root.addView(Drawables.headerDivider(context));
		//最后设置赋值给对应的content layout
		headerLayout.measure(0, 0);
		// The RelativeLayout is measured on its own after its children are added, and its layout
		// height is fixed to that value by updating LParams, which it already holds.
		int finalHeight = headerLayout.getMeasuredHeight();
		LParams.height = finalHeight;
		headerLayout.setLayoutParams(LParams);
		return root;

	}

	/**
	 * 获取成功/失败的页面的内容header区域,带商品价格
	 * content header with product price
	 * @param context
	 * @param title
	 * @param productName
	 * @param price
	 */
	@SuppressLint("NewApi")
	public static LinearLayout getContentHeaderWithPrice(Context context, String title, String productName,  String price){

		LinearLayout root = new LinearLayout(context);
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int screenwidth = windowManager.getDefaultDisplay().getWidth();
		int screenheight = windowManager.getDefaultDisplay().getHeight();
		int screenWidth = screenwidth<=screenheight?screenwidth:screenheight;
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout headerLayout = new RelativeLayout(context);
		headerLayout.setLayoutParams(LayoutParams);
		headerLayout.setBackgroundColor(Color.WHITE);
		headerLayout.setPadding(0,0, 0, PageUtil.countIntByScreen(4, screenWidth));

		/** left part **/
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Full-width title column pinned to the left with a 35-unit scaled left margin, while the
		// price is pinned right in the same RelativeLayout.
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.setMargins(PageUtil.countIntByScreen(35, screenWidth),PageUtil.countIntByScreen(6, screenWidth), 0, 0);
		LinearLayout iconAndtextLayout = new LinearLayout(context);
		iconAndtextLayout.setLayoutParams(iconParams);
		iconAndtextLayout.setOrientation(LinearLayout.VERTICAL);

		TextView titleTxt = new TextView(context);
		
		if(title ==null||"".equalsIgnoreCase(title)){
			titleTxt.setVisibility(View.GONE);
		}else{
			titleTxt.setText(title);
			titleTxt.setVisibility(View.VISIBLE);
		}
		titleTxt.setTextColor(Colors.TITLE_TEXT);
		titleTxt.setTextSize(18.5f);

		iconAndtextLayout.addView(titleTxt);

		TextView nameTxt = new TextView(context); 
		if(productName==null||"".equalsIgnoreCase(productName)){
			nameTxt.setVisibility(View.GONE);
		}else{
			nameTxt.setText(productName);
			nameTxt.setVisibility(View.VISIBLE);
		}
		// The product name uses Colors.PRIMARY while the title uses Colors.TITLE_TEXT, at the same
		// 18.5 size.
		nameTxt.setTextColor(Colors.PRIMARY);
		nameTxt.setTextSize(18.5f);
		iconAndtextLayout.addView(nameTxt);

		/** set icon content text **/
		headerLayout.addView(iconAndtextLayout);

		/** right part **/
		final TextView priceTxt = new TextView(context);
		if(price==null||"".equalsIgnoreCase(price)){
			priceTxt.setVisibility(View.GONE);
		}else{
			priceTxt.setText(price);
			priceTxt.setVisibility(View.VISIBLE);
		}
		priceTxt.setTextSize(21);
		priceTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// This vertical padding of 5 scaled units applies only during the measurement below, so it
		// is built into finalHeight.
		priceTxt.setPadding(0, PageUtil.countIntByScreen(5, screenWidth), PageUtil.countIntByScreen(2, screenWidth), PageUtil.countIntByScreen(5, screenWidth));
		priceTxt.setTextColor(Color.WHITE);
		priceTxt.measure(0, 0);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
        // Adds 35 density-scaled pixels, or a raw 35 when density reads as 0. For example, density
        // 2.0 and a measured width of 100 give finalWidth 170.
        float offset = density > 0.0f?(35 * density):35;
		int finalWidth = priceTxt.getMeasuredWidth() + (int)offset;//加一些空隙，否则背景会被压缩
		int finalHeight = priceTxt.getMeasuredHeight();
		RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
		priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		priceParams.addRule(RelativeLayout.CENTER_VERTICAL);
		priceTxt.setLayoutParams(priceParams);
		// Replaces the measuring padding with right padding only; the height already fixed by
		// priceParams keeps the taller measured size.
		priceTxt.setPadding(0, 0, PageUtil.countIntByScreen(5, screenWidth), 0);
		// The price badge image comes from the assets; if loading fails, null is passed and the
		// badge has no background.
		priceTxt.setBackgroundDrawable(getDrawable(context, "uc.9game.icon_price.png"));
		headerLayout.addView(priceTxt);

		root.addView(headerLayout);
		//底部加条分界线
		root.addView(Drawables.headerDivider(context));
		//最后设置赋值给对应的content layout
		headerLayout.measure(0, 0);
		// Pins the header to its measured height, which already includes the width-fixed price
		// view.
		int finalHeight1 = headerLayout.getMeasuredHeight();
		LayoutParams.height = finalHeight1;
		headerLayout.setLayoutParams(LayoutParams);
		return root;

	}
	
	/**
	 * 获取成功/失败的页面的内容header区域,带图标
	 * content header with icon
	 * @param context 
	 * @param title  
	 * @param iconDrawable
	 */
	public static LinearLayout getContentHeaderWithIcon(Context context, String title, Drawable iconDrawable){
		LinearLayout root = new LinearLayout(context);
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int screenwidth = windowManager.getDefaultDisplay().getWidth();
		int screenheight = windowManager.getDefaultDisplay().getHeight();
		int screenWidth = screenwidth<=screenheight?screenwidth:screenheight;
		root.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout headerLayout = new RelativeLayout(context);
		headerLayout.setLayoutParams(LayoutParams);
		headerLayout.setBackgroundColor(Color.WHITE);
		
		headerLayout.setPadding(0,0, 0, PageUtil.countIntByScreen(15, screenWidth));
		headerLayout.setGravity(Gravity.CENTER);

		/** left part **/
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	
		LinearLayout iconAndtextLayout = new LinearLayout(context);
		iconAndtextLayout.setLayoutParams(iconParams);
		iconAndtextLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconAndtextLayout.setGravity(Gravity.CENTER);
		
		// The icon is a square 53 scaled units on each side, and its width and height are passed
		// to the ImageView as fixed values.
		LinearLayout.LayoutParams iconWrapperParams = new LinearLayout.LayoutParams(PageUtil.countIntByScreen(53, screenWidth),PageUtil.countIntByScreen(53, screenWidth));
		final ImageView iconView = new ImageView(context);
		iconView.setLayoutParams(iconWrapperParams);
		// A null drawable, as returned by a failed getDrawable, leaves the icon slot empty but
		// keeps its 53-unit space.
		iconView.setImageDrawable(iconDrawable);
		iconAndtextLayout.addView(iconView);
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 10-unit scaled gap separates the icon from the title in the horizontal row.
		titleParams.setMargins(PageUtil.countIntByScreen(10, screenWidth), 0, 0, 0);
		final TextView titleTxt = new TextView(context);
		titleTxt.setLayoutParams(titleParams);
		if(title ==null||"".equalsIgnoreCase(title)){
			titleTxt.setVisibility(View.GONE);
		}else{
			titleTxt.setText(title);
			titleTxt.setVisibility(View.VISIBLE);
		}
		titleTxt.setTextColor(Colors.TITLE_TEXT);
		titleTxt.setTextSize(18.5f);
		iconAndtextLayout.addView(titleTxt);
		headerLayout.addView(iconAndtextLayout);
		// Unlike the two other content headers, no Drawables.headerDivider is added below this
		// one.
		root.addView(headerLayout);
		
		// Measured after both children are in place, so the pinned height covers the 53-unit icon
		// and the bottom padding.
		headerLayout.measure(0, 0);
		int finalheight = headerLayout.getMeasuredHeight();
		LayoutParams.height = finalheight;
		headerLayout.setLayoutParams(LayoutParams);		
		return root;

	}
	
	
	/**
	 * 获取界面上的带状态的header
	 * @param context
	 * @return
	 */
	public static View getProcessingHeader(Context context){
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int screenwidth = windowManager.getDefaultDisplay().getWidth();
		int screenheight = windowManager.getDefaultDisplay().getHeight();
		int screenWidth = screenwidth<=screenheight?screenwidth:screenheight;

		LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout contenRoot = new RelativeLayout(context);
		contenRoot.setLayoutParams(LayoutParams);
		// No background colour is set here, unlike the three content headers.
		contenRoot.setPadding(0,0, 0, PageUtil.countIntByScreen(15, screenWidth));
		contenRoot.setGravity(Gravity.CENTER);

		/** left part **/
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout iconAndtextLayout = new LinearLayout(context);
		iconAndtextLayout.setLayoutParams(iconParams);
		iconAndtextLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconAndtextLayout.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams iconWParms = new LinearLayout.LayoutParams(PageUtil.countIntByScreen(53, screenWidth),PageUtil.countIntByScreen(53, screenWidth));
		final ImageView iconImg = new ImageView(context);
		iconImg.setLayoutParams(iconWParms);
		iconImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iconImg.setImageDrawable(getDrawable(context, "uc.9game.process.png"));
		// The icon is handed to Drawables.startRotation before it is attached to the row.
		Drawables.startRotation(iconImg);
		iconAndtextLayout.addView(iconImg);

		LinearLayout.LayoutParams titleParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParms.setMargins(PageUtil.countIntByScreen(10, screenWidth), 0, 0, 0);
		final TextView titleTxt = new TextView(context);
		// The label is always the localized "progressText" and is not a parameter.
		titleTxt.setText(Strings.get("progressText"));
		titleTxt.setTextColor(Colors.TITLE_TEXT);
		titleTxt.setTextSize(18.5f);
		titleTxt.setLayoutParams(titleParms);
		iconAndtextLayout.addView(titleTxt);
		
		contenRoot.addView(iconAndtextLayout);

		contenRoot.measure(0, 0);
		int finalHeight = contenRoot.getMeasuredHeight();
		LayoutParams.height = finalHeight;
		contenRoot.setLayoutParams(LayoutParams);
		// Returns the RelativeLayout itself, not a vertical LinearLayout wrapper as the other
		// builders do.
		return contenRoot;
	}


	/**
	 * Returns null when anything throws, such as a missing asset; callers pass the result on
	 * without checking it.
	 */
	public static Drawable getDrawable(Context context, String filename){
		Drawable ret = null;
		try {
			InputStream is = context.getAssets().open(filename);
			Bitmap bt = BitmapFactory.decodeStream(is);
			is.close();
			// Only names ending in ".9.png" are treated as nine-patch, using the bitmap's own
			// chunk and an empty padding Rect.
			if(filename.endsWith(".9.png")){
				// If decodeStream returns null, this dereference throws; the catch below handles
				// it and the method returns null.
				byte[] chunk = bt.getNinePatchChunk();
				ret = new NinePatchDrawable(bt, chunk, new Rect(), null);
			}else{
				// Every other file name becomes a plain BitmapDrawable.
				ret = new BitmapDrawable(bt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return ret;
	}
}
