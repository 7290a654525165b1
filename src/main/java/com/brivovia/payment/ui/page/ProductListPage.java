/*
 * Lists the products from SDKState.products, sorted by type, in a ListView under a header and a
 * caption, and opens page 10002 with the tapped product. initLayout creates productListView, which
 * initData and initListener both use, so it must run before them. ProductAdapter builds rows
 * through getProductItem and fills them by type: type 1 rows show the name and the price with its
 * currency, and every other type shows one left-aligned rate line.
 * setListViewHeightBasedOnChildren then fixes the list's height to the number of rows times one
 * row height.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.resource.drawable.Colors;
import com.brivovia.payment.lib.resource.drawable.Drawables;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.resource.drawable.Dimens;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKState;
import com.brivovia.payment.ui.BasePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductListPage extends BasePage{
	/**
	 * View ids given to the name and price TextViews so that ProductAdapter can find them in a
	 * reused row.
	 */
	private int produceNameCmpId = 10007001;
	private int productPriceCmpId = 10007002;
	private String TAG = "ProductListPage";
	
	/**
	 * Row height before countIntByScreen; getProductItem and setListViewHeightBasedOnChildren both
	 * use it, so the list height matches the rows.
	 */
	private int listViewItemHeight = 80;
	
	ListView productListView;
	
	/**
	 * Either SDKState.products itself or a new empty list, as set by initData.
	 */
	List<Product> listData;
	
	// 构造函数
	public ProductListPage(){
		BASE_TAG = TAG;
		// pageId is passed to startPage as the calling page when a product is chosen.
		pageId = 10001;
	}
	
	/**
	 * 创建ListView的ListItem布局
	 * */
	public LinearLayout getProductItem(Context context){
		//ListItem容器
		AbsListView.LayoutParams linearLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
		        AbsListView.LayoutParams.WRAP_CONTENT);
		
		// Builds one row: an outer vertical container with a fixed height, holding a horizontal
		// item with the name, the price and an arrow. The price view has weight 1, so it takes the
		// space between the name and the fixed-size arrow.
		LinearLayout productItem = new LinearLayout(context);
		productItem.setLayoutParams(linearLayoutParams);
		productItem.setOrientation(LinearLayout.VERTICAL);
		
		//商品行Item
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);		
		layoutParams.setMargins(0,PageUtil.countIntByScreen(3, screenWidth),0, PageUtil.countIntByScreen(3, screenWidth));
		LinearLayout item = new LinearLayout(context);
		item.setLayoutParams(layoutParams);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setBackgroundDrawable(Drawables.sectionBackground());	
		
		
		/**
		 * 商品名称
		 * */
		LinearLayout.LayoutParams paramName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);		
		paramName.setMargins(PageUtil.countIntByScreen(40, screenWidth),0, 0, 0);
		
		TextView productName = new TextView(context);
		// ProductAdapter.getView finds these views only through the ids set here.
		productName.setId(produceNameCmpId);
		productName.setLayoutParams(paramName);
		productName.setGravity(Gravity.CENTER_VERTICAL);
		productName.setTextSize(17);		
		productName.setTextColor(Colors.TITLE_TEXT);
		
		/**
		 * 商品价格
		 * */
		LinearLayout.LayoutParams paramPrice = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
		paramPrice.weight = 1;
		paramPrice.setMargins(PageUtil.countIntByScreen(40, screenWidth),0, 0, 0);
		TextView productPrice = new TextView(context);
		productPrice.setId(productPriceCmpId);
		productPrice.setLayoutParams(paramPrice);
		productPrice.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		productPrice.setTextSize(17);
		productPrice.setTextColor(Colors.PRIMARY);
		
		/**
		 * 箭头图片
		 * */
		LinearLayout.LayoutParams paramImage = new LinearLayout.LayoutParams(PageUtil.countIntByScreen(15, screenWidth),
				PageUtil.countIntByScreen(25, screenWidth));
		paramImage.setMargins(PageUtil.countIntByScreen(25, screenWidth),0, PageUtil.countIntByScreen(40, screenWidth), 0);
		
		ImageView productArrow = new ImageView(context);
		productArrow.setScaleType(ImageView.ScaleType.CENTER_CROP);
		productArrow.setImageDrawable(getDrawable(context,"uc.9game.rightarrow.png"));
		productArrow.setLayoutParams(paramImage);
		
		/*--add to container*/
		item.addView(productName);
		item.addView(productPrice);
		item.addView(productArrow);
		
		// The height goes on the params already attached to the row; it is the same value that
		// setListViewHeightBasedOnChildren adds for each row.
		linearLayoutParams.height = PageUtil.countIntByScreen(listViewItemHeight, screenWidth);
		productItem.addView(item);
		return productItem;
	}
	
	/**
	 * <pre>
	 * 功能描述：初始化数据，子类型实现
	 * @param context
	 * </pre>
	 */
	@Override
	protected void initData(Context context) {
		// When SDKState.products is not null, listData is that list itself, so the sort below reorders it in
		// place. A null becomes an empty list, and the adapter then has zero rows.
		listData = SDKState.products;
		if (listData == null) {
        	listData = new ArrayList<Product>();
        }
        // 数据排序
        Collections.sort(listData, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return ((Product) obj1).getType() - ((Product) obj2).getType();
            }
        });	
        
        ProductAdapter adapter = new ProductAdapter();        
		// productListView comes from initLayout; if initData ran first it would be null and this
		// call would throw.
		productListView.setAdapter(adapter);

        // The list height is fixed after the adapter is set, since the helper returns at once
        // while there is no adapter.
        setListViewHeightBasedOnChildren(productListView);
        
        productListView.scrollTo(0, 0);
	}

	/**
	 * <pre>
	 * 功能描述：创建布局，子类型实现
	 * @param context
	 * @return
	 * </pre>
	 */
	@Override
	protected View initLayout(Context context) {
        RelativeLayout.LayoutParams contentPageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        
        LinearLayout contentPageLayout = new LinearLayout(context);
        contentPageLayout.setLayoutParams(contentPageLayoutParams);	
        contentPageLayout.setOrientation(LinearLayout.VERTICAL);

        /*---------------------------------------
		  内容头部区域
		 -------------------------------------*/
        String softName = getData().getString("app_name");
        // Uses the templeRun string when the bundle has no app_name.
        View contentHeader = PageSectionComponent.getContentHeaderWithOutPrice(context,(softName==null)?Strings.get("templeRun"):softName) ;
        
        contentPageLayout.addView(contentHeader);
        
        /*---------------------------------------
		  备用ListViewHead部分
		 -------------------------------------*/
		LinearLayout.LayoutParams paramSub = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, PageUtil.countIntByScreen(60, screenWidth));
		paramSub.setMargins(0, PageUtil.countIntByScreen(Dimens.sectionTopMargin(screenWidth), screenWidth),
                0, PageUtil.countIntByScreen(5, screenWidth));
		
		TextView textSub = new TextView(context);
		textSub.setText(Strings.get("chooseItemTxt"));
		textSub.setLayoutParams(paramSub);
		textSub.setTextColor(Colors.TITLE_TEXT);
		textSub.setTextSize(17f);
		textSub.setPadding(PageUtil.countIntByScreen(40, screenWidth),0,0,0);
		textSub.setBackgroundColor(Colors.SUB_TITLE_BACKGROUND);
		textSub.setGravity(Gravity.CENTER_VERTICAL);
		
		contentPageLayout.addView(textSub);
		
		/*---------------------------------------
		  ListView部分
		 -------------------------------------*/
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

		productListView = new ListView(context);
		productListView.setLayoutParams(layoutParams);		
		productListView.setDivider(null);  
		contentPageLayout.addView(productListView);	
		
		/*----------------------------------------------------
		   page container
		----------------------------------------------------*/		
		return contentPageLayout; 
	}

	/**
	 * <pre>
	 * 功能描述：初始化事件，子类型实现
	 * @param context
	 * </pre>
	 */
	@Override
	protected void initListener(Context context) {
		// On a tap, logs the product id, where a logging failure only prints a stack trace, puts
		// the product into the data bundle under productInfo and starts page 10002 with this page
		// as the caller.
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){						
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			    try {
					Logger.logEvent(TAG, "Select Product",
					        "pid=" + listData.get(position).getId());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			    
				Bundle data = getData();
				data.putSerializable("productInfo", listData.get(position));
				startPage(10002,data,pageId);
			}
		});	
	}

	/**
	 * <pre>
	 * 功能描述：横竖屏切换响应，子类型实现
	 * @param context
	 * </pre>
	 */
	@Override
	public void onConfigurationChanged(Context context) {
	}
	
	/**
	 * Holds a row's two TextViews in the row's tag, so a reused row skips findViewById.
	 */
	class ViewHolder
	{
		TextView nameView;
        TextView priceView;
	}
	
	class ProductAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The row count follows listData, which initData never leaves null.
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position also serves as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is built only when the ListView offers no view to reuse.
			if (convertView == null) {				
				convertView = getProductItem(baseContext);
				
				holder = new ViewHolder();

				holder.nameView = convertView
						.findViewById(produceNameCmpId);
				holder.priceView = convertView
						.findViewById(productPriceCmpId);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		
			Product listItem = listData.get(position);
			
			// Example: a type 1 product with price 6 and currency X shows its name on the left and
			// "6 X" on the right; any other type hides the name and shows "1 X=10 Gold" on the
			// left, for rate 10 and name Gold.
			if (listItem.getType() == 1) { // 价格
				holder.nameView.setVisibility(View.VISIBLE);
				holder.priceView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else { // 左对齐
				holder.nameView.setVisibility(View.GONE);
				holder.priceView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}

			// The name is set even while hidden, so a reused row that later holds a type 1 product
			// shows the right text.
			holder.nameView.setText(listItem.getName());
			
			if (listData.get(position).getType() == 1) {
				holder.priceView.setText(listItem.getPrice() + " "
						+ listItem.getCurrencyId());
			} else {
				// 增加空格，调整间距
			    holder.priceView.setText("1 "
                        + listItem.getCurrencyId() + "=" + listItem.getRate()
                        + " " + listItem.getName());
			}

			return convertView;
		}
	}
	
	/**
	 * 动态设置listview的高度
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
	        // Gives the ListView a fixed height of one scaled row height per adapter item plus the
	        // dividers between them, so the list's height covers every row. Each row is created
	        // through getView and measured, but only the fixed row height is added. Example: 3
	        // items at 80, scaled to 120 each, give 360 before dividers.
	        ListAdapter listAdapter = listView.getAdapter();
	        if (listAdapter == null) {
	            return;
	        }
	        int totalHeight = 0;
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
	            View listItem = listAdapter.getView(i, null, listView);
	            listItem.measure(0, 0); // 计算子项View 的宽高
	            totalHeight += PageUtil.countIntByScreen(listViewItemHeight, screenWidth);
	        }

	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // n rows have n-1 dividers between them; e.g. 3 rows of 120 with a divider height of 2
	        // give 360 + 4 = 364.
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        listView.setLayoutParams(params);
	}
	
	@Override
	protected void setTitleText(TextView titleTextView) {
		titleTextView.setText(Strings.get("productListPageTitleTxt"));
	}



}
