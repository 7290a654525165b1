/*
 * Builds the pay menu for one product and sends the buyer on to the next page. initLayout reads
 * the Product stored under productInfo in getData() and shows either the SMS button or the three
 * pay-type buttons. Each button writes what the next page needs into the Bundle from getData() and
 * calls startPage with this page's id as the origin. The SMS path first places an order at the
 * gateway through OrderService and opens the SMS page only when the gateway answers ok. Any other
 * answer shows a fail dialog and the buyer stays on this page.
 */
package com.brivovia.payment.ui.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.helper.PayHelper;
import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.resource.drawable.Colors;
import com.brivovia.payment.lib.resource.drawable.Drawables;
import com.brivovia.payment.lib.util.Dialogs;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKState;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.entity.WapOrderResponse;
import com.brivovia.payment.sdk.order.OrderService;
import com.brivovia.payment.ui.BasePage;

/**
 * Page 10002: how to pay for the chosen product. A type-2 product is paid by bank card, wallet or
 * test pay on page 10006; a type-1 product by SMS on page 10005.
 */
public class PayMenuPage extends BasePage {
    /**
     * Set in initLayout and read again by the SMS order task for the order's name, id, price,
     * rate, currency and ext info.
     */
    private Product info;
    /**
     * Null until the first SMS order, then created once and reused for every later order.
     */
    private ProgressDialog progressDialog;

    public PayMenuPage() {
        BASE_TAG = "PayMenuPage";
        pageId = 10002;
    }

    @Override
    protected View initLayout(Context context) {
        // getData() must hold a Product under productInfo; if it does not, info is null and the
        // type check below throws.
        info = (Product) getData().getSerializable("productInfo");
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Only type 1 takes the SMS branch, with the price in the header; every other type value
        // gets the header without a price and the three pay-type buttons.
        if (info.getType() == 1) {
            layout.addView(PageSectionComponent.getContentHeaderWithPrice(context, getData().getString("app_name"),
                    info.getName(), info.getPrice() + " " + info.getCurrencyId()));
            layout.addView(menuButton(context, "menuSMSPayTxt", new View.OnClickListener() {
                public void onClick(View v) {
                    placeSmsOrder();
                }
            }));
        } else {
            layout.addView(PageSectionComponent.getContentHeaderWithOutPrice(context, getData().getString("app_name")));
            // The int becomes pay_type on page 10006: 3 for bank card, 2 for wallet and 4 for test
            // pay, shown in that order.
            layout.addView(payTypeButton(context, "bankCardPayTitleTxt", 3));
            layout.addView(payTypeButton(context, "googleWalletTitleTxt", 2));
            layout.addView(payTypeButton(context, "menuBrivoViaTestPayTxt", 4));
        }
        return layout;
    }

    /**
     * The amount list and the min/max range are read from SDKState when the button is clicked, not
     * when it is built, so an init that finishes after the menu appears is still seen.
     */
    private Button payTypeButton(Context context, String textKey, final int payType) {
        return menuButton(context, textKey, new View.OnClickListener() {
            public void onClick(View v) {
                Bundle data = getData();
                data.putInt("pay_type", payType);
                data.putStringArrayList("amt_list", SDKState.amtList);
                data.putStringArrayList("minAndMaxValue", SDKState.minAndMaxValue);
                startPage(10006, data, pageId);
            }
        });
    }

    /**
     * Sizes are design units scaled by screen width: 80 for the height, 30 for each side margin,
     * 10 above and none below, so stacked buttons get a gap only above each one.
     */
    private Button menuButton(Context context, String textKey, View.OnClickListener listener) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                PageUtil.countIntByScreen(80, screenWidth));
        params.setMargins(PageUtil.countIntByScreen(30, screenWidth), PageUtil.countIntByScreen(10, screenWidth),
                PageUtil.countIntByScreen(30, screenWidth), 0);
        Button button = new Button(context);
        button.setLayoutParams(params);
        button.setText(Strings.get(textKey));
        button.setTextColor(Colors.TITLE_TEXT);
        button.setTextSize(17);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundDrawable(Drawables.selector(Drawables.sectionBackground(),
                Drawables.roundRect(Colors.SUB_TITLE_BACKGROUND, 0)));
        button.setOnClickListener(listener);
        return button;
    }

    /** Places the SMS order at the gateway, then opens the SMS page with its port and command. */
    private void placeSmsOrder() {
        // setCancelable(false) keeps the buyer from dismissing the dialog while the order call is
        // still running.
        if (progressDialog == null) {
            progressDialog = Dialogs.createProgressDialog(baseContext, Strings.get("progressDialogTxt"),
                    Strings.get("orderCreatintgTips"));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        // The gateway call runs inside the executor task, so placeSmsOrder returns as soon as the
        // dialog is shown.
        TaskExecutor.execute(new Runnable() {
            public void run() {
                Bundle data = getData();
                // Returns null when the gateway cannot be reached. The cp order id, the notify and
                // back URLs and the attach info all come from the caller's data Bundle.
                WapOrderResponse response = OrderService.placeWapOrder(PaymentType.SMS, info.getName(), info.getId(),
                        ProductType.ITEM, info.getPrice(), info.getRate(), data.getString("cp_order_id"),
                        data.getString("notify_url"), data.getString("back_url"), info.getCurrencyId(),
                        data.getString("attach_info"));
                // The dialog is dismissed before the result is checked, so it closes on both the
                // fail-dialog path and the SMS-page path.
                progressDialog.dismiss();
                // Status is compared with ok regardless of case. A null response passes the key
                // orderCreatintgFailTips, which yields the generic could-not-create text;
                // otherwise the gateway's error code and the min/max range yield texts such as the
                // range text checked in the tests.
                if (response == null || !"ok".equalsIgnoreCase(response.getStatus())) {
                    showFailDialog(PayHelper.getErrorMessage(response == null ? "orderCreatintgFailTips"
                            : response.getErrorCode(), SDKState.minAndMaxValue, info));
                    return;
                }
                // Page 10005 needs the port, command, trade id and order time from rsp_data. A
                // null ext info is stored as an empty string, so that key always holds a String.
                data.putString("SMS_PORT", response.getRsp_data().getSms_port());
                data.putString("SMS_CMD", response.getRsp_data().getSms_cmd());
                data.putString("trade_id", response.getRsp_data().getTrade_id());
                data.putString("order_time", response.getRsp_data().getOrder_time());
                data.putString("ext_info", info.getExtInfo() == null ? "" : info.getExtInfo());
                startPage(10005, data, pageId);
            }
        });
    }

    @Override
    protected void initData(Context context) {
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    public void onConfigurationChanged(Context context) {
    }

    @Override
    protected void setTitleText(TextView titleText) {
    }
}
