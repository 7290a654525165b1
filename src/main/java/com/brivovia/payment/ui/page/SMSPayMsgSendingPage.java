/*
 * Asks the user to send a prepared payment SMS: a tips section and two buttons are built, and one
 * button sends the SMS on a background task using SMS_PORT and SMS_CMD from the page's data
 * bundle. SendReceiver gets the send-status broadcast, checks it against the latest token, logs
 * the outcome and posts a code to handlerResult. On the handler's thread the progress dialog is
 * dismissed and either page 10003 opens or a failure dialog appears. Receivers are registered in
 * onStart and removed in onStop or onDestroy, so results only arrive while the page is started.
 * onConfigurationChanged reuses layout params built by initLayout, so it must run after
 * initLayout.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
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

import java.util.UUID;

import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.resource.drawable.Colors;
import com.brivovia.payment.lib.resource.drawable.Drawables;
import com.brivovia.payment.lib.helper.PayHelper;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.util.Dialogs;
import com.brivovia.payment.lib.util.SmsSender;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.ui.BasePage;

public class SMSPayMsgSendingPage extends BasePage{
	private static String Tag = SMSPayMsgSendingPage.class.getSimpleName();
	LinearLayout.LayoutParams smsRootParams;
	LinearLayout.LayoutParams bottomParams;
	/**
	 * Measured title height from getSMSTips, cached so onConfigurationChanged can rebuild the
	 * section height without measuring the title again.
	 */
	private int titleHeight = 0;

	private LinearLayout bottom;
	private ProgressDialog progressDialog;
	private Dialog smsSendFailDialog;


	/**
	 * True from onStart until unRegistReceiver runs; onStop and onDestroy both unregister, and
	 * this flag keeps the second call from unregistering again.
	 */
	private boolean registReceiver = false;

	private static final String SEND_TOKEN_EXTRA = "sendToken";
	/**
	 * Written on the TaskExecutor thread and read in SendReceiver.onReceive, hence volatile; each
	 * send overwrites it, so only a broadcast carrying the newest token is handled.
	 */
	private volatile String sendToken;

	public SMSPayMsgSendingPage() {
		super();
		BASE_TAG=Tag;
		pageId=10005;
	}

	@Override
	protected View initLayout(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout contentRoot = new LinearLayout(context);
		contentRoot.setLayoutParams(params);
		contentRoot.setGravity(Gravity.CENTER);
		contentRoot.setOrientation(LinearLayout.VERTICAL);

		if(getData()!=null){
		}
		contentRoot.addView(getSMSTips(context));
		contentRoot.addView(getBottomPart(context));

		return contentRoot;
	}

	@Override
	protected void initData(Context context) {

	}

	/**
	 * Each button has weight 1, so in landscape (horizontal) they split the row width equally, and
	 * in portrait they stack.
	 */
	private LinearLayout getBottomPart(Context context){
		bottomParams = new LinearLayout.LayoutParams(
				 LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		bottomParams.setMargins(
				PageUtil.countIntByScreen(30, screenWidth),
				PageUtil.countIntByScreen(20, screenWidth),
				PageUtil.countIntByScreen(30, screenWidth),
				PageUtil.countIntByScreen(20, screenWidth));

		bottom = new LinearLayout(context);
		bottom.setLayoutParams(bottomParams);
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setGravity(Gravity.CENTER);

		if(context.getResources().getConfiguration().orientation ==
			Configuration.ORIENTATION_LANDSCAPE){
		  bottom.setOrientation(LinearLayout.HORIZONTAL);
		}else{
			bottom.setOrientation(LinearLayout.VERTICAL);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			    LayoutParams.FILL_PARENT,PageUtil.countIntByScreen(60, screenWidth));
		params.setMargins(
				PageUtil.countIntByScreen(4, screenWidth),
				PageUtil.countIntByScreen(4, screenWidth),
				PageUtil.countIntByScreen(4, screenWidth),
				PageUtil.countIntByScreen(4, screenWidth));
		params.weight=1;

		Button btn = new Button(context);
		btn.setLayoutParams(params);
		btn.setText(Strings.get("sendForMeBtnTxt"));
		btn.setBackgroundDrawable(Drawables.selector(
				Drawables.roundRect(0xff79bc1a,
					PageUtil.countIntByScreen(33, screenWidth)),
				Drawables.roundRect(0xff69a417,
					PageUtil.countIntByScreen(33, screenWidth))));
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(18.5f);

		// measure(0, 0) uses UNSPECIFIED specs, giving the button's natural height; the larger of
		// that and the scaled 60 is used so the text is never clipped, e.g. natural 110 against
		// scaled 90 gives 110.
		btn.measure(0, 0);
		int btnHeightTmp = btn.getMeasuredHeight();
		int btnHeightRealy = PageUtil.countIntByScreen(60, screenWidth);
		params.height = btnHeightTmp > btnHeightRealy ? btnHeightTmp
				: btnHeightRealy;
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendSMS();
			}
		});

		bottom.addView(btn);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
			    LayoutParams.FILL_PARENT,PageUtil.countIntByScreen(60, screenWidth));
		params2.weight=1;
		params2.setMargins(
				PageUtil.countIntByScreen(4, screenWidth),
				PageUtil.countIntByScreen(4, screenWidth),
				PageUtil.countIntByScreen(4, screenWidth),
				PageUtil.countIntByScreen(4, screenWidth));

		Button btn2= new Button(context);
		btn2.setText(Strings.get("hadSentbtnTxt"));
		btn2.setBackgroundDrawable(Drawables.selector(
				Drawables.roundRect(Colors.PRIMARY,
						PageUtil.countIntByScreen(33, screenWidth)),
				Drawables.roundRect(0xffeb9307,
						PageUtil.countIntByScreen(33, screenWidth))));
		btn2.setTextColor(Color.WHITE);
		btn2.setTextSize(18.5f);
		btn2.setLayoutParams(params2);

		// The second button reuses the first button's measured height, so both buttons always have
		// the same height.
		params2.height = btnHeightTmp > btnHeightRealy ? btnHeightTmp
				: btnHeightRealy;

		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitSDK(false);
			}
		});

		bottom.addView(btn2);
		
		// The row's height is fixed to its measured size after both buttons are added;
		// onConfigurationChanged repeats this after switching orientation.
		bottom.measure(0, 0);
		bottomParams.height = bottom.getMeasuredHeight();
		bottom.setLayoutParams(bottomParams);
		return bottom;
	}

	private View getSMSTips(Context context){
		// The text area is 240 in portrait and 180 in landscape before scaling by screenWidth;
		// adding the title's measured height gives a fixed section height.
		int txtHeight = 240;
		if(baseContext.getResources().getConfiguration().orientation ==
			Configuration.ORIENTATION_LANDSCAPE){
		   txtHeight=180;
		}
		
		View txtTitle = PageSectionComponent.getContentHeaderWithIcon(context,
				Strings.get("sendSMSTitle"), getDrawable(context, "uc.9game.smile.png"));
		// Measured before it is added so its height can go into totalHeight.
		txtTitle.measure(0, 0);
		titleHeight = txtTitle.getMeasuredHeight();
		txtHeight = PageUtil.countIntByScreen(txtHeight,screenWidth);
		int totalHeight = txtHeight+titleHeight;
		
		smsRootParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,totalHeight);
	
		LinearLayout contentRoot = new LinearLayout(context);
		contentRoot.setLayoutParams(smsRootParams);
		contentRoot.setGravity(Gravity.CENTER);
		contentRoot.setOrientation(LinearLayout.VERTICAL);
		contentRoot.setBackgroundDrawable(Drawables.sectionBackground());
		contentRoot.addView(txtTitle);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(PageUtil.countIntByScreen(40, screenWidth),
				0,
				PageUtil.countIntByScreen(40, screenWidth),
				0);
		TextView smsTips = new TextView(context);
		smsTips.setText(Strings.get("smsReSendTips"));
		smsTips.setTextColor(Colors.TITLE_TEXT);
		smsTips.setTextSize(17);
		smsTips.setGravity(Gravity.CENTER);
		smsTips.setLayoutParams(params);
		contentRoot.addView(smsTips);

		return contentRoot;
	}

	@Override
	protected void initListener(Context context) {

	}
 
	/**
	 * The progress dialog is created once, reused and not cancelable; only handlerResult dismisses
	 * it, on success or failure.
	 */
	private void sendSMS(){
		if(progressDialog==null){
			progressDialog=Dialogs.createProgressDialog(baseContext, Strings.get(
						"progressDialogTxt"), 
			        Strings.get("orderCreatintgTips"));
			progressDialog.setCancelable(false);
		}
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// A fresh random token per send is stored before the PendingIntent is built, so
				// the broadcast for this send can be matched in SendReceiver.
				String token = UUID.randomUUID().toString();
				sendToken = token;
				Intent sendIntent = new Intent(SMSPayMsgSendingPageSMSSendAction);
				sendIntent.putExtra(SEND_TOKEN_EXTRA, token);
				// With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent for the
				// same action gets its extras replaced by this token.
				PendingIntent sendPI = PendingIntent.getBroadcast(baseContext, 0, 
						sendIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				Intent deliverIntent = new Intent(SMSPayMsgSendingPageSMSDeliverAction);
				PendingIntent deliverPI = PendingIntent.getBroadcast(baseContext,0,
							deliverIntent,0);
				try{
					SmsSender.send(getData().getString("SMS_PORT"), 
								getData().getString("SMS_CMD"), 
									sendPI, deliverPI);
				}catch(Exception ex){
					Logger.logEvent(Tag, "Send SMS", "oid=" + getData().getString("trade_id") 
							+ "&desc=SMS Fail for API Crash:" + (ex.getMessage() == null ? "" :
							ex.getMessage()));
					handlerResult.sendEmptyMessage(SMS_DELIVER_FAIL);
				}

				// Written whether the send call succeeded or threw.
				PageUtil.writeSMSSendingLog(baseContext);
			}
		});
		
	}

	@Override
	protected void setTitleText(TextView title) {

	}
    
	/**
	 * Repeats the height rule of getSMSTips with the cached titleHeight, then updates the button
	 * row's orientation and height; smsRootParams and bottom must already exist from initLayout or
	 * this throws.
	 */
	@Override
	public void onConfigurationChanged(Context context) {
		int txtHeight = 240;
		if(baseContext.getResources().getConfiguration().orientation ==
			Configuration.ORIENTATION_LANDSCAPE){
		   txtHeight=180;
	    }
		txtHeight = PageUtil.countIntByScreen(txtHeight,screenWidth);
        smsRootParams.height = txtHeight+titleHeight;

		if(baseContext.getResources().getConfiguration().orientation ==
			Configuration.ORIENTATION_LANDSCAPE){
          bottom.setOrientation(LinearLayout.HORIZONTAL);
		}else{
          bottom.setOrientation(LinearLayout.VERTICAL);
		}
		bottom.measure(0, 0);
		bottomParams.height = bottom.getMeasuredHeight();
		bottom.setLayoutParams(bottomParams);

	}
    
	/**
	 * Message codes exchanged between the send paths and handlerResult.
	 */
	private final int SMS_DELIVER_SUCCESS=10;
	private final int SMS_DELIVER_FAIL=11;
	
	/**
	 * Made with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the page, and handleMessage runs there even when posted from the background task
	 * or a receiver.
	 */
	Handler handlerResult = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case SMS_DELIVER_SUCCESS:{
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// The page's own data bundle, holding trade_id, order_time and ext_info, is
					// handed to page 10003 with this page's id.
					Bundle bundle = getData();
					bundle.putString("trade_id",
							getData().getString("trade_id"));
					bundle.putString("order_time",
							getData().getString("order_time"));
					bundle.putString("ext_info", 
							getData().getString("ext_info"));
					startPage(10003, bundle, pageId);
				}break;
				case SMS_DELIVER_FAIL:{
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					showSmsSendFailDialog();
				}break;
			}
		};
	};
	
    /**
     * Ignores broadcasts whose token is missing or stale; RESULT_OK posts success, and every other
     * result code is logged by type and then posts failure. Each log call is wrapped so that a
     * logging error, such as null data, still lets the handler post go out.
     */
    class SendReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			 String token = sendToken;
			 if(token==null || intent==null
					 || !token.equals(intent.getStringExtra(SEND_TOKEN_EXTRA))){
				 return;
			 }
			 boolean isSysCall=false;
			 switch (getResultCode()){
				case Activity.RESULT_OK:{
					try{
						Logger.logEvent(Tag, "Send SMS", "oid=" + getData().getString("trade_id") 
								+ "&retries=Try Again&rs=Succ&desc=User Pressed Try Again Btn[start to processPage]");
					}catch(Exception ex){
						ex.printStackTrace();
					}
					handlerResult.sendEmptyMessage(SMS_DELIVER_SUCCESS);
					isSysCall=true;
				};break;
				case android.telephony.gsm.SmsManager.RESULT_ERROR_GENERIC_FAILURE: {
					try {
						String errCode;
						// The errorCode extra may be absent; then a fixed text is logged in its
						// place.
						if(intent.hasExtra("errorCode")){
							errCode=String.valueOf(intent.getIntExtra("errorCode", 0));
						}else{
							errCode="Unknown error. No 'errorCode' field.";
						}
						Logger.logEvent(Tag, "Send SMS", "oid=" + getData().getString("trade_id") 
								+ "&retries=Try Again&rs=Fail&desc=can not send SMS[Generic failure actions(" + errCode + ")]");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				};break;
				case android.telephony.gsm.SmsManager.RESULT_ERROR_RADIO_OFF: {
					try {
						Logger.logEvent(Tag, "Send SMS", "oid=" + getData().getString("trade_id") 
								+ "&retries=Try Again&rs=Fail&desc=can not send SMS[Radio off failure actions]");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				};break;
				case android.telephony.gsm.SmsManager.RESULT_ERROR_NULL_PDU: {
					try {
						Logger.logEvent(Tag, "Send SMS", "oid=" + getData().getString("trade_id") 
								+ "&retries=Try Again&rs=Fail&desc=can not send SMS[Null PDU failure actions]");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				};break;
				default:{
					try {
						Logger.logEvent(Tag, "Send SMS", "oid=" + getData().getString("trade_id") 
								+ "&retries=Try Again&rs=Fail&desc=can not send SMS[Unknow]");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				};break;
		     }
			 // isSysCall is set only on RESULT_OK, so every other branch ends in the failure
			 // dialog.
			 if(!isSysCall){
				 handlerResult.sendEmptyMessage(SMS_DELIVER_FAIL);
			 }
			
		}
    	
    }
    
    /**
     * Registered alongside SendReceiver but does nothing, so delivery reports never change the
     * page.
     */
    class DeliverReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
    }
    
	SendReceiver send;
	DeliverReceiver deliver;
	
	public static String SMSPayMsgSendingPageSMSSendAction="SMSPayMsgSendingPageSMSSendAction";
	public static String SMSPayMsgSendingPageSMSDeliverAction="SMSPayMsgSendingPageSMSDeliverAction";
	
	/**
	 * Unregisters both receivers only when both exist; any exception, such as a receiver not
	 * registered, is logged and the flag is cleared regardless.
	 */
	private void unRegistReceiver(){
		if(registReceiver){
			try{
				if(send!=null&&deliver!=null){
					baseContext.unregisterReceiver(send);
					baseContext.unregisterReceiver(deliver);
				}
				
			}catch(Exception ex){
				Logger.i(Tag, "cant no unregister boardcast");
				ex.printStackTrace();
			}
			registReceiver=false;
		}
	}
	
	/**
	 * New receiver instances are made on every start, paired with the unregister in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		send = new SendReceiver();
		deliver = new DeliverReceiver();
    	baseContext.registerReceiver(send, new IntentFilter(SMSPayMsgSendingPageSMSSendAction));
    	baseContext.registerReceiver(deliver, new IntentFilter(SMSPayMsgSendingPageSMSDeliverAction));
    	registReceiver=true;
	}

	@Override
	public void onStop() {
		super.onStop();
		unRegistReceiver();
	}
    
	@Override
	public void onDestroy() {
		unRegistReceiver();
		super.onDestroy();
	}
    
	/**
	 * Consumes the back press and exits with true, while the "had sent" button exits with false.
	 */
	@Override
	public boolean onBackPressed() {
		exitSDK(true);
		return true;
	}
	
	/**
	 * The dialog is built lazily once and reused; its OK callback dismisses it, and the isShowing
	 * check keeps repeated failures from showing it twice.
	 */
	private void showSmsSendFailDialog(){
		if(smsSendFailDialog==null){
			smsSendFailDialog = PayHelper.createTipDialog(baseContext, 
					            screenWidth, Strings.get("tips"), 
					              Strings.get("smsSendFailTips"),
					              Strings.get("OkBtnTxt"), new ABSCallBack() {
							@Override
							public void call(Object... params) {
								smsSendFailDialog.dismiss();
							}
						  });
		}
		if(!smsSendFailDialog.isShowing()){
			smsSendFailDialog.show();
		}
	}
}
