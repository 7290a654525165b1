/*
 * Builds a purchase page for one product taken from the page data: a header and, for type 2
 * products, an amount section with preset amount buttons and a decimal input, followed by a buy
 * button. Clicking buy checks the entered amount against an optional min/max range, then places an
 * order on a background task through OrderService. The worker stores the reply in the shared
 * response field and posts a message to the handler. The handler dismisses the progress dialog and
 * either shows a failure dialog or opens page 10009 with the order details. The preset buttons and
 * the input keep each other in sync through the selectBtn flag.
 */
package com.brivovia.payment.ui.page;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.helper.PayHelper;
import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.resource.drawable.Colors;
import com.brivovia.payment.lib.resource.drawable.Dimens;
import com.brivovia.payment.lib.resource.drawable.Drawables;
import com.brivovia.payment.lib.util.Dialogs;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.order.OrderService;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.entity.WapOrderResponse;
import com.brivovia.payment.ui.BasePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PaymentWallPayPage extends BasePage {
    /**
     * Last order reply; the background order task writes it, and the handler reads it after the
     * success message has been posted.
     */
    WapOrderResponse response;
    private LinearLayout btnSectionContainer;
    /**
     * Count of preset amount buttons after zero entries are removed; setSelectedBackgroud loops
     * over exactly this many ids.
     */
    private int btnNum;
    /**
     * Each preset button's id is this base plus its index in the sorted list, so the button at
     * index 0 has id 1000000 and the one at index 2 has 1000002.
     */
    private static int buttonIdBase = 1000000;
    /**
     * Set just before a preset button writes its amount into the input, so the resulting text
     * change keeps that highlight instead of clearing all of them.
     */
    private boolean selectBtn = false;
    private ArrayList<String> amt_list;
    private Dialog choosePriceDialog;
    private Dialog moneyInvalidDialog;
    /**
     * Optional range from the page data as strings: index 0 is the minimum and index 1 the
     * maximum; empty when the data has none.
     */
    private ArrayList<String> minAndMaxValue;
    private EditText moneyInput;
    private ProgressDialog progressDialog;
    /**
     * Range text such as "(1-100)", shown in the input hint and appended to the invalid-amount
     * message; empty when no range is given.
     */
    private String moneyRegion;
    private Product info;
    private String Tag = "PaymentWallPayPage";

    /**
     * Message codes for the handler; a failure message carries an error key or code in obj.
     */
    private final int ORDER_CREATE_FAIL = 5;
    private final int PAYMENT_WALL_ORDER_CREATE_SUCCESS = 6;
    /**
     * Values of the pay_type extra; they pick both the title key and the PaymentType sent with the
     * order.
     */
    private final int GOOGLEWALLET_PAY_TYPE = 2;
    private final int BANKCARD_PAY_TYPE = 3;
    private final int NINEGAMETEST_PAY_TYPE = 4;

    /**
     * String key chosen in setTitleText and reused as pay_title for the next page.
     */
    private String title = "";

    /**
     * Handler() binds to the looper of the thread that constructs the page, so results posted by
     * the worker run there and can touch views and dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ORDER_CREATE_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // obj is either a fixed string key, when no reply came back, or the reply's
                    // error code; both go through PayHelper.getErrorMessage.
                    showOrderCreateFailDialog(msg.obj.toString());
                    break;
                case PAYMENT_WALL_ORDER_CREATE_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The order details are added to the same bundle this page received, so page
                    // 10009 also gets the product and payment extras.
                    Bundle data = getData();
                    data.putString("pay_title", Strings.get(title));
                    data.putString("order_time", response.getRsp_data().getOrder_time());
                    data.putString("ext_info", info.getExtInfo() == null ? "" : info.getExtInfo());
                    data.putString("pay_url", response.getRsp_data().getPay_url());
                    data.putString("trade_id", response.getRsp_data().getTrade_id());
                    // Passing pageId makes this page the parent of the one it opens.
                    startPage(10009, data, pageId);
                    break;

                default:
                    break;
            }
        }
    };


    public PaymentWallPayPage() {
        BASE_TAG = "PaymentWallPayPage";
        // Page ids route navigation: this page opens 10009 and treats a parent of 10002 specially.
        pageId = 10006;
    }

    @Override
    protected View initLayout(Context context) {
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mainContent = new LinearLayout(context);
        mainContent.setLayoutParams(contentParams);
        mainContent.setGravity(Gravity.CENTER);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        Bundle data = getData();
        if (data != null) {
            info = (Product) data.getSerializable("productInfo");
            // The product is required; without it layout building stops with a RuntimeException.
            if (info == null) {
                throw new RuntimeException("No Product Selected");
            }
            // Type 1 has a fixed price, shown as price, space, currency, e.g. "9.99 USD". Type 2
            // lets the user pick the amount, so its header leaves the price out.
            if (info.getType() == 1) {
                mainContent.addView(
                        PageSectionComponent.getContentHeaderWithPrice(context, data.getString("app_name"), info.getName(), info.getPrice() + " " + info.getCurrencyId()));
            }
            if (info.getType() == 2) {
                mainContent.addView(PageSectionComponent.getContentHeaderWithOutPrice(context, data.getString("app_name")));
            }
        }
        // The input section is built for every type, since it creates moneyInput, and is shown for type 2.
        View inputSection = mobileInputSection(context);
        if (info.getType() == 2) {
            mainContent.addView(inputSection);
        }
        mainContent.addView(getBottomPart(context));
        return mainContent;
    }

    private LinearLayout getBottomPart(Context context) {
        LayoutParams billingLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        int billwayMarginH = PageUtil.countIntByScreen(30, screenWidth);
        int billwayMarginV = PageUtil.countIntByScreen(10, screenWidth);
        int billwayMarginButtom = PageUtil.countIntByScreen(15, screenWidth);
        billingLayoutParam.setMargins(billwayMarginH, billwayMarginV, billwayMarginH, billwayMarginButtom);

        LinearLayout bottomPart = new LinearLayout(context);
        bottomPart.setLayoutParams(billingLayoutParam);
        bottomPart.setOrientation(LinearLayout.VERTICAL);
        bottomPart.setGravity(Gravity.CENTER);

        LayoutParams billbuyBtnLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int buyBtnMargin = PageUtil.countIntByScreen(10, screenWidth);
        billbuyBtnLayoutParam.setMargins(0, buyBtnMargin, 0, 0);
        Button buyBtn = new Button(context);
        buyBtn.setText(Strings.get("buyBtnTxt"));
        buyBtn.setBackgroundDrawable(Drawables.selector(
                Drawables.roundRect(Colors.PRIMARY, PageUtil.countIntByScreen(33, screenWidth)),
                Drawables.roundRect(0xffeb9307, PageUtil.countIntByScreen(33, screenWidth))
        ));
        buyBtn.setTextColor(Color.WHITE);
        buyBtn.setTextSize(18.5f);
        buyBtn.setLayoutParams(billbuyBtnLayoutParam);
        // The button is set to 80% of the screen width. measure(0, 0) then gives the height its
        // text needs, and the larger of that and the scaled 60 units is used. The button grows
        // with its text but is never shorter than the standard height.
        buyBtn.setWidth((int) (screenWidth * 0.8));
        buyBtn.measure(0, 0);
        int btnHeight = buyBtn.getMeasuredHeight();
        int btnStandardHeight = PageUtil.countIntByScreen(60, screenWidth);
        billbuyBtnLayoutParam.height = btnHeight > btnStandardHeight ? btnHeight : btnStandardHeight;
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // An empty input means no amount was chosen, so the click only prompts the user to
                // choose one and places no order.
                if (moneyInput.getText() != null && !"".equalsIgnoreCase(moneyInput.getText().toString())) {
                    String ammount = moneyInput.getText().toString();
                    // An amount that does not parse stays invalid; a missing range accepts any number.
                    boolean isRegionInvalid = true;
                    try {
                        // Parsing before clearing the flag means text that is not a number leaves
                        // it true and is refused.
                        Double.valueOf(ammount);
                        isRegionInvalid = false;
                        String min = minAndMaxValue.get(0);
                        String max = minAndMaxValue.get(1);
                        // With a range of 1 to 100, "150" is above the maximum and "0.5" below the
                        // minimum, so both are refused. The bounds themselves pass because only
                        // strict comparisons fail.
                        if (Double.valueOf(ammount).compareTo(Double.valueOf(max)) > 0 ||
                                Double.valueOf(ammount).compareTo(Double.valueOf(min)) < 0) {
                            isRegionInvalid = true;
                        }
                    } catch (Exception ex) {
                    }

                    if (isRegionInvalid) {
                        showMoneyInvalidDialog();
                        return;
                    } else {
                        // The checked amount replaces the product price, so both the order request
                        // and the PayHelper error lookup receive the entered value.
                        info.setPrice(ammount);
                    }

                    // The progress dialog is created once and reused. It cannot be cancelled, so
                    // it stays up until the handler dismisses it on either result.
                    if (progressDialog == null) {
                        progressDialog = Dialogs.createProgressDialog(baseContext, Strings.get("progressDialogTxt"), Strings.get("orderCreatintgTips"));
                        progressDialog.setCancelable(false);
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                    // The order request runs off the UI thread and reports back only through
                    // handler messages and the response field.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String cp_order_id = getData().getString("cp_order_id");
                            String notify_url = getData().getString("notify_url");
                            String back_url = getData().getString("back_url");
                            String attach_info = getData().getString("attach_info");
                            String pyamentTypeName = "";
                            // pay_type picks the PaymentType by name: 3 gives PAYMENTWALL, 2
                            // GOOGLEWALLET and 4 NINEGAMETEST, each logged with its own pt code.
                            if (getData().getInt("pay_type") == BANKCARD_PAY_TYPE) {
                                pyamentTypeName = PaymentType.PAYMENTWALL.name();
                                Logger.logEvent(Tag, "Select Type", "pt=301");
                            }
                            if (getData().getInt("pay_type") == GOOGLEWALLET_PAY_TYPE) {
                                Logger.logEvent(Tag, "Select Type", "pt=201");
                                pyamentTypeName = PaymentType.GOOGLEWALLET.name();
                            }
                            if (getData().getInt("pay_type") == NINEGAMETEST_PAY_TYPE) {
                                Logger.logEvent(Tag, "Select Type", "pt=401");
                                pyamentTypeName = PaymentType.NINEGAMETEST.name();
                            }
                            // The product type number is turned into text for
                            // ProductType.stringToValue, e.g. type 2 becomes "2".
                            response = OrderService.placeWapOrder(PaymentType.valueOf(pyamentTypeName), info.getName(), info.getId(), ProductType.stringToValue(Integer.toString(info.getType())),
                                    info.getPrice(), info.getRate(), cp_order_id, notify_url, back_url, info.getCurrencyId(), attach_info);

                            // A null reply is reported with a fixed string key instead of an error
                            // code.
                            if (response == null) {
                                Message order_create_fail = new Message();
                                order_create_fail.what = ORDER_CREATE_FAIL;
                                order_create_fail.obj = "orderCreatintgFailTips";
                                handler.sendMessage(order_create_fail);
                                // Logging comes after the message is sent and is wrapped, so an
                                // exception while logging cannot stop the dialog from updating.
                                try {
                                    Logger.logEvent(Tag, "Place Order", "pt=301&rs=Fail&desc=Network Error Or Other Unknow Reason");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // Any status other than "ok", compared ignoring case, counts as
                                // failure and forwards the server error code.
                                if (!response.getStatus().equalsIgnoreCase("ok")) {
                                    Message order_create_fail = new Message();
                                    order_create_fail.what = ORDER_CREATE_FAIL;
                                    order_create_fail.obj = response.getErrorCode();

                                    handler.sendMessage(order_create_fail);
                                    try {
                                        String er = PayHelper.getErrorMessage(response.getErrorCode(), minAndMaxValue, info);
                                        Logger.logEvent(Tag, "Place Order", "pt=301&rs=Fail&desc=" + er);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    try {
                                        Logger.logEvent(Tag, "Place Order", "pt=301&rs=Succ&desc=" + response.getRsp_data().getTrade_id());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Only this path leads to the success handler, which reads
                                    // rsp_data from response.
                                    handler.sendEmptyMessage(PAYMENT_WALL_ORDER_CREATE_SUCCESS);
                                }
                            }
                        }
                    });
                } else {
                    showSelectPriceDialog();
                }

            }
        });
        bottomPart.addView(buyBtn);
        return bottomPart;
    }

    /**
     * All page data is read while the layout is built, so nothing is loaded here.
     */
    @Override
    protected void initData(Context context) {
    }

    @Override
    protected void initListener(Context context) {
        // Needs moneyInput to exist already; mobileInputSection creates it while the layout is
        // built.
        moneyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // A change caused by a preset button consumes the flag and keeps that button
                // highlighted. A change typed by the user clears every highlight, because -1
                // matches no button id.
                if (selectBtn) {
                    selectBtn = false;
                } else {
                    setSelectedBackgroud(btnSectionContainer, -1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString();
                // Keeps at most two digits after the point. For "12.345" the point is at 2 and the
                // length is 6, so 6 - 2 = 4 and everything from index 5 on is deleted, leaving
                // "12.34".
                if (ss.indexOf(('.')) != -1 && (ss.length() - ss.indexOf(('.'))) >= 3) {
                    s.delete(ss.indexOf(('.')) + 3, ss.length());
                }
            }
        });
    }

    private View getChooseAmountSection(final Context context) {
        LayoutParams numGroupParam = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        numGroupParam.setMargins(0, PageUtil.countIntByScreen(15, screenWidth), 0, PageUtil.countIntByScreen(15, screenWidth));
        btnSectionContainer = new LinearLayout(context);
        btnSectionContainer.setLayoutParams(numGroupParam);
        btnSectionContainer.setOrientation(LinearLayout.VERTICAL);

        LayoutParams rowParam = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rowParam.setMargins(0, PageUtil.countIntByScreen(5, screenWidth), 0, PageUtil.countIntByScreen(5, screenWidth));

        amt_list = new ArrayList<String>();
        if (getData().getStringArrayList("amt_list") != null) {
            amt_list.addAll(getData().getStringArrayList("amt_list"));
        }
        //Remove 0.00
        for (int j = 0; j < amt_list.size(); j++) {
            // Decrementing j after a removal rechecks the entry that shifted into its place, so
            // ["0", "0.00", "5"] leaves ["5"]. Each entry must parse as a number, because
            // Double.valueOf throws otherwise.
            if (Double.valueOf(amt_list.get(j)) == 0) {
                amt_list.remove(j--);
            }
        }

        // Sorts by numeric value, not text, so "10" comes after "5"; the raw Comparator casts each
        // element to String.
        Collections.sort(amt_list, new Comparator() {
            public int compareAmounts(String a, String b) {
                return Double.valueOf(a).compareTo(Double.valueOf(b));
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareAmounts((String) lhs, (String) rhs);
            }
        });
        btnNum = amt_list.size();
        // three buttons per row
        int rowNum = 0;
        // Rounds up: 7 amounts need 3 rows, and the last row holds one button and two blanks.
        if (btnNum % 3 != 0) {
            rowNum = btnNum / 3 + 1;
        } else {
            rowNum = btnNum / 3;
        }
        for (int i = 0; i < rowNum; i++) {
            LinearLayout aRow = new LinearLayout(context);
            aRow.setLayoutParams(rowParam);
            aRow.setOrientation(LinearLayout.HORIZONTAL);
            // Each cell has weight 1, and missing cells are filled with empty layouts using the
            // same params. Buttons in a short last row therefore keep a third of the row width.
            for (int j = 0; j < 3; j++) {
                LayoutParams numParam = new LayoutParams(LayoutParams.FILL_PARENT, PageUtil.countIntByScreen(60, screenWidth));
                numParam.setMargins(3, 0, 3, 0);
                numParam.weight = 1.0f;
                if (i * 3 + j < btnNum) {
                    if (Double.valueOf(amt_list.get(i * 3 + j)) != 0) {
                        Button numBtn = new Button(context);
                        numBtn.setId(buttonIdBase + (i * 3 + j));
                        numBtn.setLayoutParams(numParam);
                        numBtn.setText("" + amt_list.get(i * 3 + j));
                        numBtn.setBackgroundDrawable(
                                Drawables.bordered(Colors.BACKGROUND, 0xffffa412, 2, 4)
                        );
                        numBtn.setTextColor(0xffffa412);
                        numBtn.setTextSize(17);
                        numBtn.setGravity(Gravity.CENTER);
                        numBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The clicked button's id selects it, and setSelectedBackgroud
                                // copies its label into the input.
                                setSelectedBackgroud(btnSectionContainer, arg0.getId());
                            }
                        });
                        aRow.addView(numBtn);
                    }
                } else {
                    LinearLayout blank = new LinearLayout(context);
                    blank.setLayoutParams(numParam);
                    aRow.addView(blank);
                }
            }
            btnSectionContainer.addView(aRow);
        }
        return btnSectionContainer;
    }

    private View getChooseAmountTitle(Context context) {
        LayoutParams titleParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView moneyTitle = new TextView(context);
        moneyTitle.setText(Strings.get("chooseAmountTitle") + "(" + info.getCurrencyId() + ")");
        moneyTitle.setTextSize(17);
        moneyTitle.setTextColor(Colors.TITLE_TEXT);
        moneyTitle.setLayoutParams(titleParam);
        return moneyTitle;
    }

    private View getRateMsg(Context context) {
        LayoutParams titleParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView moneyTitle = new TextView(context);
        // Shows the rate as plain text: currency "USD", rate 100 and name "Coins" give "1USD =
        // 100Coins".
        moneyTitle.setText("1" + info.getCurrencyId() + " = " + info.getRate() + info.getName());
        moneyTitle.setTextSize(17);
        moneyTitle.setTextColor(Colors.PRIMARY);
        moneyTitle.setLayoutParams(titleParam);
        return moneyTitle;
    }

    private LinearLayout mobileInputSection(Context context) {
        LayoutParams billingLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        int billwayMarginH = PageUtil.countIntByScreen(Dimens.sectionTopMargin(screenWidth), screenWidth);
        int billwayMarginV = PageUtil.countIntByScreen(10, screenWidth);
        billingLayoutParam.setMargins(0, billwayMarginH, 0, billwayMarginV);
        LinearLayout electroOrderSection = new LinearLayout(context);
        electroOrderSection.setLayoutParams(billingLayoutParam);
        electroOrderSection.setGravity(Gravity.CENTER_VERTICAL);
        electroOrderSection.setOrientation(LinearLayout.VERTICAL);
        electroOrderSection.setBackgroundDrawable(Drawables.sectionBackground());
        int marginH = PageUtil.countIntByScreen(30, screenWidth);
        LayoutParams sectionLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        sectionLayout.setMargins(marginH, PageUtil.countIntByScreen(15, screenWidth), marginH, PageUtil.countIntByScreen(15, screenWidth));

        LinearLayout mobileInputSectionInner = new LinearLayout(context);
        mobileInputSectionInner.setOrientation(LinearLayout.VERTICAL);
        mobileInputSectionInner.setLayoutParams(sectionLayout);
        // This method reads info, so initLayout must load the product before calling it.
        if (info == null) {
            throw new RuntimeException("No Product Selected");
        }
        // The amount grid, and further down the input title and field, are attached only for type
        // 2. For other types the input is still created but not attached.
        if (info.getType() == 2) {
            mobileInputSectionInner.addView(getChooseAmountTitle(context));
            mobileInputSectionInner.addView(getRateMsg(context));

            View gv = getChooseAmountSection(context);
            mobileInputSectionInner.addView(gv);
        }


        LayoutParams titleParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView moneyTitle = new TextView(context);
        moneyTitle.setText(Strings.get("amountInputTitleTxt") + "(" + info.getCurrencyId() + ")");
        moneyTitle.setTextSize(17);
        moneyTitle.setTextColor(Colors.TITLE_TEXT);
        moneyTitle.setLayoutParams(titleParam);

        LayoutParams moneyInputParam = new LayoutParams(LayoutParams.FILL_PARENT, PageUtil.countIntByScreen(70, screenWidth));
        moneyInput = new EditText(context);
        moneyInputParam.setMargins(0, PageUtil.countIntByScreen(15, screenWidth), 0, 0);
        moneyInput.setLayoutParams(moneyInputParam);
        moneyInput.setBackgroundDrawable(
                Drawables.bordered(Colors.BACKGROUND, Colors.INPUT_TEXT, 2, 4)
        );
        moneyInput.setHintTextColor(
                Colors.INPUT_TEXT
        );
        moneyInput.setTextSize(17);
        moneyInput.setTextColor(Colors.INPUT_TEXT);

        // A fresh list is filled on each build. When it is not empty it must hold at least two
        // entries, because index 1 is read for the hint.
        minAndMaxValue = new ArrayList<String>();
        if (getData().getStringArrayList("minAndMaxValue") != null) {
            minAndMaxValue.addAll(getData().getStringArrayList("minAndMaxValue"));
        }
        if (minAndMaxValue.size() > 0) {
            moneyRegion = "(" + minAndMaxValue.get(0) + "-" + minAndMaxValue.get(1) + ")";
            moneyInput.setHint(Strings.get("orderInputHint") + moneyRegion);
        } else {
            moneyRegion = "";
            moneyInput.setHint(Strings.get("orderInputHint"));
        }
        moneyInput.setPadding(PageUtil.countIntByScreen(20, screenWidth), 0, 0, 0);
        moneyInput.setGravity(Gravity.CENTER_VERTICAL);

        // only digits and the decimal point are accepted
        moneyInput.setKeyListener(new NumberKeyListener() {

            // Reports a decimal number type to the keyboard. More than one point can still be
            // typed; such text fails to parse at purchase and shows the invalid-amount dialog.
            @Override
            public int getInputType() {
                return InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }

            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.'};
            }
        });


        if (info.getType() == 2) {
            mobileInputSectionInner.addView(moneyTitle);
            mobileInputSectionInner.addView(moneyInput);
        }

        electroOrderSection.addView(mobileInputSectionInner);
        return electroOrderSection;
    }

    /**
     * Walks every preset button id, giving the one equal to imgSrc the filled style and the others
     * the outline style. selectBtn is set before setText because setText calls the TextWatcher at
     * once, and the watcher must see the flag.
     */
    private void setSelectedBackgroud(View container, int imgSrc) {
        for (int i = 0; i < btnNum; i++) {
            int btnId = buttonIdBase + i;
            Button btn = container.findViewById(btnId);
            if (btnId == imgSrc) {
                selectBtn = true;
                btn.setBackgroundDrawable(
                        Drawables.bordered(0xffffa412, 0xffffa412, 2, 4)
                );
                btn.setTextColor(Colors.BACKGROUND);
                moneyInput.setText("" + btn.getText());
            } else {
                btn.setBackgroundDrawable(
                        Drawables.bordered(Colors.BACKGROUND, 0xffffa412, 2, 4)
                );
                btn.setTextColor(0xffffa412);
            }
        }
    }

    /**
     * 当前金额不在区间
     */
    private void showMoneyInvalidDialog() {
        // Built once and reused, so its message keeps the moneyRegion text from when the dialog
        // was first created.
        if (moneyInvalidDialog == null) {
            moneyInvalidDialog = PayHelper
                    .createTipDialog(
                            baseContext,
                            screenWidth,
                            Strings.get("tips"),
                            Strings.get("moneyInvalidTips") + moneyRegion,
                            Strings.get("OkBtnTxt"),
                            new ABSCallBack() {
                                @Override
                                public void call(Object... params) {
                                    moneyInvalidDialog.dismiss();
                                }
                            });
        }
        if (!moneyInvalidDialog.isShowing()) {
            moneyInvalidDialog.show();
        }
    }

    private void showOrderCreateFailDialog(String errorCode) {
        // PayHelper derives the failure text from the code, the range and the product, then
        // showFailDialog shows it.
        showFailDialog(PayHelper.getErrorMessage(errorCode, minAndMaxValue, info));
    }

    private void showSelectPriceDialog() {
        // Created on first use and reused; its OK callback only dismisses it.
        if (choosePriceDialog == null) {
            choosePriceDialog = PayHelper
                    .createTipDialog(
                            baseContext,
                            screenWidth,
                            Strings.get("tips"),
                            Strings.get("amountSelectTips"),
                            Strings.get("OkBtnTxt"),
                            new ABSCallBack() {
                                @Override
                                public void call(Object... param) {
                                    choosePriceDialog.dismiss();
                                }
                            });
        }
        if (!choosePriceDialog.isShowing()) {
            choosePriceDialog.show();
        }
    }

    @Override
    protected void setLogoLayout(LinearLayout topLayout) {
        // With parent page 10002 the default top layout is kept; with any other parent it is
        // replaced by a back image.
        if (parentPage != 10002) {
            topLayout.removeAllViews();
            topLayout.addView(getTitleBackImage(baseContext));
        }
    }

    @Override
    protected void setTitleText(TextView titleTxt) {
        // The title key depends on pay_type; any value other than 2, 3 or 4 leaves title at its
        // initial value. The key is also passed on as pay_title when an order succeeds.
        if (getData().getInt("pay_type") == BANKCARD_PAY_TYPE) {
            title = "bankCardPayTitleTxt";
        }
        if (getData().getInt("pay_type") == GOOGLEWALLET_PAY_TYPE) {
            title = "googleWalletTitleTxt";
        }
        if (getData().getInt("pay_type") == NINEGAMETEST_PAY_TYPE) {
            title = "menuBrivoViaTestPayTxt";
        }
        titleTxt.setText(Strings.get(title));
    }

    @Override
    public boolean onBackPressed() {
        // When the parent is 10002, back returns true without the base handling; otherwise the
        // base class decides.
        if (parentPage == 10002)
            return true;
        else
            return super.onBackPressed();
    }

    /**
     * Configuration changes are ignored here, so the layout is not rebuilt.
     */
    @Override
    public void onConfigurationChanged(Context context) {
    }
}
