/*
 * Shows the waiting screen after a payment: a header with a processing view and a tip text above a
 * row with a query button and a back-to-game button. On every start the page queues the order from
 * its data bundle, keyed by trade_id, in QueryQueues.paymentWallQueue and records itself as
 * SDKState.waitingPage, and onStop clears that field again. The query button queues the order
 * again on a TaskExecutor thread when no entry holds that trade_id. call() switches to the page id
 * in its first option when its second option matches trade_id and this page is current. initLayout
 * must run before onConfigurationChanged, which reuses bottom, bottomParams, tipsLayoutParams and
 * titleHeight.
 */
package com.brivovia.payment.ui.page;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovia.payment.lib.resource.drawable.Colors;
import com.brivovia.payment.sdk.order.notify.QueryQueues;
import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.resource.drawable.Drawables;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.sdk.SDKState;
import com.brivovia.payment.ui.BasePage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *<pre>
 * 类描述：订单查询界面
 * </pre>
 */
public class PaymentProcessPage extends BasePage{
    private final String Tag = "PaymentProcessPage";
    /**
     * The button row that getBottomPart builds; onConfigurationChanged changes its orientation and
     * height in place.
     */
    private LinearLayout bottom;
    /**
     * Measured height of the processing view, kept so onConfigurationChanged can rebuild the
     * header height without measuring that view again.
     */
    private int titleHeight = 0;
    /**
     * tipsLayoutParams sizes the header block and bottomParams the button row; both are created
     * while the layout is built and changed in place on rotation.
     */
    LinearLayout.LayoutParams tipsLayoutParams,bottomParams;
	public PaymentProcessPage() {
		BASE_TAG = Tag;
		// call() acts only while SDKState.currentPageId equals this page id, so other pages never react to it.
		pageId = 10003;
	}
	
	/**
	 * 往查询寄存器中添加将要查询的订单
	 */
	private void addToQueryStore(){
		// Builds a one-entry map from trade_id to a JSON record (isQuery false, orderId,
		// order_time, ext_info), adds it to the queue unless an entry already has that key, and
		// then marks this page as the waiting page. An exception anywhere in this block skips the
		// steps after it, including the waitingPage assignment, and is only logged.
		try {
            HashMap<String,JSONObject> t = new HashMap<String,JSONObject>();
            
            JSONObject obj = new JSONObject();
            obj.put("isQuery", false);
            obj.put("orderId",getData().getString("trade_id"));
            obj.put("order_time",getData().getString("order_time"));
            obj.put("ext_info",getData().getString("ext_info"));
            // The map key is the same trade_id as orderId, and it is this key that the duplicate
            // scan and the query button look up.
            t.put(getData().getString("trade_id"),obj);
            Logger.logDebug(Tag, "tradeId:" + getData().getString("trade_id")+" had add to store");
        	// An order already in the store, as on a start after a stop, is not added again.
        	boolean queued = false;
        	// Each queue entry is a map; a match in any entry sets queued, and the loop always
        	// runs to the end.
        	for (int i = 0; i < QueryQueues.paymentWallQueue.size(); i++) {
        		queued |= QueryQueues.paymentWallQueue.get(i).containsKey(getData().getString("trade_id"));
        	}
        	if (!queued) {
        		QueryQueues.paymentWallQueue.add(t);
        	}
        	// SDKState.waitingPage points at this page only while it is started, because onStop sets it back to
        	// null.
        	SDKState.waitingPage = PaymentProcessPage.this;
		} catch (Exception e1) {
			// The nested try logs the trade_id when it can be read again, and falls back to a
			// message without it if that read throws as well.
			try {
				Logger.logError(Tag, "order" + getData().getString("trade_id") +" add to query store come out an error, cause by："+e1.getMessage());
			} catch (Exception e2) {
				Logger.logError(Tag, "order add to query store come out an error, cause by："+e2.getMessage());
			}
		}   		
	}

	/**
	 * 组装最底部的两按钮部分【订单查询】，【返回游戏】
	 */
	private LinearLayout getBottomPart(Context context){
			// Builds the button row, keeps it in bottom and bottomParams for
			// onConfigurationChanged, and returns it. Each button's height is the larger of its
			// measured natural height and countIntByScreen(60, screenWidth), and the row's height
			// is then set to its own measured height.
			bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		    bottomParams.setMargins(PageUtil.countIntByScreen(30, screenWidth),PageUtil.countIntByScreen(20, screenWidth), PageUtil.countIntByScreen(30, screenWidth), 0);
	        bottom = new LinearLayout(context);
	        bottom.setLayoutParams(bottomParams);
		    // In landscape the buttons sit side by side, and in portrait they stack.
		    // onConfigurationChanged sets this again.
		    if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		    	bottom.setOrientation(LinearLayout.HORIZONTAL);
		    }else{
		    	bottom.setOrientation(LinearLayout.VERTICAL);
		    }
		    bottom.setGravity(Gravity.CENTER);
		    
		    //【订单查询】
		    LinearLayout.LayoutParams queryLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,PageUtil.countIntByScreen(60, screenWidth));
		    queryLayoutParams.setMargins(PageUtil.countIntByScreen(4, screenWidth), PageUtil.countIntByScreen(4, screenWidth), PageUtil.countIntByScreen(4, screenWidth), PageUtil.countIntByScreen(4, screenWidth));
		    // Both buttons have FILL_PARENT width and weight 1, so in the horizontal row they
		    // share the width equally.
		    queryLayoutParams.weight = 1;
		    
		    Button queryBtn = new Button(context);
		    queryBtn.setLayoutParams(queryLayoutParams);
		    queryBtn.setText(Strings.get("enquiryBtnTxt"));
		    queryBtn.setBackgroundDrawable(Drawables.selector(
		    		Drawables.roundRect(0xff79bc1a, PageUtil.countIntByScreen(33, screenWidth)),
		    		Drawables.roundRect(0xff69a417, PageUtil.countIntByScreen(33, screenWidth))
		    ));
		    queryBtn.setTextColor(Color.WHITE);
		    queryBtn.setTextSize(18.5f);
		    
		    // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight gives the height the
		    // text and background need; the next lines keep it only when it beats the fixed
		    // height, e.g. a fixed 90 and a measured 70 give 90, while a measured 110 gives 110.
		    queryBtn.measure(0, 0);
			int queryWrapHeight = queryBtn.getMeasuredHeight();
			int queryFillHeight = PageUtil.countIntByScreen(60, screenWidth);
			queryLayoutParams.height = (queryWrapHeight<=queryFillHeight)?queryFillHeight:queryWrapHeight;	
			
		    queryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scans the queue off the UI thread and calls addToQueryStore only when no
					// entry's first key equals trade_id, ignoring case.
					TaskExecutor.execute(new Runnable(){

						@Override
						public void run() {
							String tid="";
							for (int i=0;i<QueryQueues.paymentWallQueue.size();i++) {
								// Only the first key of each entry is read; entries added by
								// addToQueryStore hold exactly one.
								String key = QueryQueues.paymentWallQueue.get(i).keySet().iterator().next();
								if(key.equalsIgnoreCase(getData().getString("trade_id"))){
									tid = key;
									break;
								}
							}
							
							// 不在查询队列中才加入
							if("".equalsIgnoreCase(tid)){
								addToQueryStore();
							}							
						}
						
					});
					
					// The toast appears on every click, whether or not the order had to be queued
					// again.
					Toast.makeText(baseContext, Strings.get("orderQueryingToast"), Toast.LENGTH_SHORT).show();
				}
			});
		
		    bottom.addView(queryBtn);
		    
		    //【返回游戏】
		    LinearLayout.LayoutParams backGameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,PageUtil.countIntByScreen(60, screenWidth));
		    backGameLayoutParams.weight = 1;
		    backGameLayoutParams.setMargins(PageUtil.countIntByScreen(4, screenWidth), PageUtil.countIntByScreen(4, screenWidth), PageUtil.countIntByScreen(4, screenWidth), PageUtil.countIntByScreen(4, screenWidth));
		    
	    	Button backGameBtn = new Button(context);
	    	backGameBtn.setText(Strings.get("backToGameBtnTxt"));
	    	backGameBtn.setBackgroundDrawable(Drawables.selector(
	    			Drawables.roundRect(Colors.PRIMARY, PageUtil.countIntByScreen(33, screenWidth)),
	    			Drawables.roundRect(0xffeb9307, PageUtil.countIntByScreen(33, screenWidth))
		    ));
	    	backGameBtn.setTextColor(Color.WHITE);
	    	backGameBtn.setTextSize(18.5f);
	    	backGameBtn.setLayoutParams(backGameLayoutParams);
	    	backGameBtn.measure(0, 0);
			int gameBackWrapHeight = backGameBtn.getMeasuredHeight();
			int gameBackFillHeight = PageUtil.countIntByScreen(60, screenWidth);
			backGameLayoutParams.height = (gameBackWrapHeight<=gameBackFillHeight)?gameBackFillHeight:gameBackWrapHeight;	
			
	    	backGameBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
		        	// Back-to-game passes false to exitSDK, while onBackPressed and
		        	// onCloseBtnClick pass true.
		        	exitSDK(false);
				}
			});
	    	bottom.addView(backGameBtn);
	    	// The row is measured after both buttons are added, so its height covers one button in
	    	// landscape and two stacked buttons with their margins in portrait.
	    	bottom.measure(0, 0);
	    	bottomParams.height = bottom.getMeasuredHeight();
	    	bottom.setLayoutParams(bottomParams);
		return bottom;
	}
	
	
	/**
	 * Builds the header section: an inner vertical block holding the processing view and a
	 * multi-line tip, with a fixed height equal to the measured processing view plus an icon
	 * allowance of countIntByScreen(180) in landscape or countIntByScreen(240) in portrait. It
	 * stores titleHeight and tipsLayoutParams so onConfigurationChanged can change that height in
	 * place.
	 */
	private LinearLayout getContentHeader(Context context){
		//主容器布局
		LinearLayout contentTip = new LinearLayout(context);
		contentTip.setOrientation(LinearLayout.VERTICAL);
		contentTip.setGravity(Gravity.CENTER);
		contentTip.setBackgroundDrawable(Drawables.sectionBackground());
		
		//处理中图标占用的高度
		int iconHeight = 0;
		if (baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			iconHeight = PageUtil.countIntByScreen(180, screenWidth);
		} else {
			iconHeight = PageUtil.countIntByScreen(240, screenWidth);
		}			
			
		View v = PageSectionComponent.getProcessingHeader(context);
		v.measure(0, 0);	
		titleHeight = v.getMeasuredHeight();
		
		// Example: a titleHeight of 100 and an allowance of 180 give a block 280 high, which the
		// header view and the tip text share.
		int totalHeight = titleHeight + iconHeight;
		
		tipsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,totalHeight);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(tipsLayoutParams);
		layout.setGravity(Gravity.CENTER);
		
		//处理中图标及文案
		layout.addView(v);
		
		//其它提示文字
		LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		progressLayoutParams.setMargins(PageUtil.countIntByScreen(25, screenWidth),0, PageUtil.countIntByScreen(25, screenWidth), 0);
		TextView tip= new TextView(context);
		tip.setLayoutParams(progressLayoutParams);
		tip.setSingleLine(false);
		tip.setText(Strings.get("progressContentTips"));
		tip.setTextColor(Colors.TITLE_TEXT);
		tip.setTextSize(17f);
		layout.addView(tip);
		
		contentTip.addView(layout);
		return contentTip;
	}
	

	@Override
	protected void initData(Context context) {
	}

	@Override
	protected View initLayout(Context context) {
        RelativeLayout.LayoutParams contentPageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        LinearLayout contentPageLayout = new LinearLayout(context);
        contentPageLayout.setLayoutParams(contentPageLayoutParams);	
        contentPageLayout.setGravity(Gravity.CENTER);
        contentPageLayout.setOrientation(LinearLayout.VERTICAL);
        
        //内容头部提示部分
        contentPageLayout.addView(getContentHeader(context));
        
        //底部两按钮操作区域
        contentPageLayout.addView(getBottomPart(context));      
		return contentPageLayout;
	}

	@Override
	protected void initListener(Context context) {
	}

	@Override
	public boolean onBackPressed() {
    	// Back closes the SDK with true and returns true; onCloseBtnClick does the same.
    	exitSDK(true);    
    	return true;
	}

	@Override
	public void onConfigurationChanged(Context context) {
		// Applies the header height rule of getContentHeader again with the stored titleHeight,
		// e.g. 100 plus the portrait allowance, then re-measures the button row so
		// bottomParams.height fits one row or two stacked buttons.
		int iconHeight = 0;
		if (baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			iconHeight = PageUtil.countIntByScreen(180, screenWidth);
		} else {
			iconHeight = PageUtil.countIntByScreen(240, screenWidth);
		}
        
		tipsLayoutParams.height = titleHeight + iconHeight;
		
		// The buttons follow the orientation, as in getBottomPart, whatever the change was.
		if(baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			bottom.setOrientation(LinearLayout.HORIZONTAL);
		}else{
			bottom.setOrientation(LinearLayout.VERTICAL);
		}
	
		bottom.measure(0, 0);
		bottomParams.height = bottom.getMeasuredHeight();
		
		// Setting the params again makes the row take its new height in the next layout pass.
		bottom.setLayoutParams(bottomParams);
	}

	@Override
	public boolean onCloseBtnClick() {
		exitSDK(true);    
		return true;
	}

	@Override
	public void call(Object... options) {
		// options[0] is the target page id as text and options[1] a trade id. The page switches
		// only when this page is current, the trade id matches this page's trade_id ignoring case,
		// and PageUtil reports the SDK activity in the foreground or else in the background;
		// startPage then gets the data bundle and this page id.
		if(options.length>0){
				int tempPageId = Integer.valueOf(options[0].toString());
				
				if(PageUtil.isSDKActivity(baseContext)){ //foreground
					if((SDKState.currentPageId == pageId) 
							&& getData().getString("trade_id").equalsIgnoreCase(options[1].toString())){
						startPage(tempPageId,getData(),pageId);					
					}
				}else{//background
					// Only the background branch catches exceptions, and it just prints them.
					try {
						if(PageUtil.isSDKActivityBackground(baseContext)){
							if((SDKState.currentPageId == pageId) 
						    	     && getData().getString("trade_id").equalsIgnoreCase(options[1].toString())){
							    	startPage(tempPageId,getData(),pageId);

							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
		}
	}

	@Override
	protected void setTitleText(TextView titleTextView) {
		titleTextView.setText(Strings.get("payProgressPageTitle"));
	}
	
    @Override
    public void onStart() {
        super.onStart();
        Logger.i(Tag ,"get in result query!");			
        // Queues the order and sets SDKState.waitingPage on every start, pairing with onStop clearing SDKState.waitingPage.
        addToQueryStore();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
       
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // SDKState.waitingPage is set again by addToQueryStore on the next start.
        SDKState.waitingPage = null;
    }


	Dialog dialog = null;

}
