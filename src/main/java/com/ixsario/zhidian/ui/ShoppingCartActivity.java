/*
 * Shows the signed-in user's shopping cart as two lists, split by each item's iSendType: 0 goes to
 * the ddxf list and 1 to the djps list. Two tabs choose which list, totals and select-all state
 * are on screen. Every server call goes through HttpUtilHelper with an integer tag, and
 * successCallback switches on that tag to apply the reply. A load rebuilds both lists, an edit
 * patches one row's quantity and the running totals, and a delete drops the checked rows; each
 * successful edit or delete then refetches the cart count for MainActivity's badge. Row taps
 * arrive from the adapters through the callback interfaces, and quantity changes are applied
 * locally only after the server confirms them, so the row and its old count are kept in fields
 * between request and reply.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.ShoppingCartAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.ShoppingCart;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******
* 购物车页面
********/
public class ShoppingCartActivity extends Activity implements View.OnClickListener,ShoppingCartAdapter.SelectGoodsCallback,ShoppingCartAdapter.ChangeGoodsCallback,ShoppingCartAdapter.InputGoodsCallback,HttpUtilHelper.HttpUtilHelperCallback,ShoppingCartAdapter.GoodsDetailCallback{

	@ViewInject(R.id.rl_select)
	private RelativeLayout rl_select;//全选、结算布局
	
	@ViewInject(R.id.cb_select_all)
	private CheckBox cb_select_all;//全选CheckBox

	@ViewInject(R.id.tv_select_count)
	private TextView tv_select_count;//商品选择总数

	@ViewInject(R.id.tv_total_price)
	private TextView tv_total_price;//选中商品总价格
	
	@ViewInject(R.id.ll_nodata_page)
	private LinearLayout ll_nodata_page;//没有数据页面
	
	@ViewInject(R.id.tv_shpping_cart_ddxf)
	private TextView tv_shpping_cart_ddxf;//当地下单
	
	@ViewInject(R.id.img_ddxf_bottom_line)
	private ImageView img_ddxf_bottom_line;//当地下单底部线
	
	@ViewInject(R.id.tv_shpping_cart_djps)
	private TextView tv_shpping_cart_djps;//顶级配送
	
	@ViewInject(R.id.img_djps_bottom_line)
	private ImageView img_djps_bottom_line;//顶级配送底部线
	
	@ViewInject(R.id.prlv_ddxf)
	private PullToRefreshListView prlv_ddxf;//当地下单拉取listview
	
	@ViewInject(R.id.prlv_djps)
	private PullToRefreshListView prlv_djps;//顶级配送拉取listview
	
	/**
	 * Scratch holder for each item parsed during a cart load; it is added to one of the two lists
	 * and then replaced by the next parsed item.
	 */
	private ShoppingCart shoppingCart;//购物车对象
	private List<ShoppingCart> ddxfShoppingList=new ArrayList<ShoppingCart>();//当地下单list
	private List<ShoppingCart> djpsShoppingList=new ArrayList<ShoppingCart>();//顶级配送list
	
	private ShoppingCartAdapter ddxfAdapter;//当地下单适配器
	private ShoppingCartAdapter djpsAdapter;//顶级配送适配器
	
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	
	/**
	 * Tags handed to doCommandHttpJson and passed back as the tag argument of successCallback,
	 * which uses them to tell the four kinds of reply apart.
	 */
	private static final int GET_SHOPPING_CART_DATA=0;//获取购物车列表
	private static final int EDIT_SHOPPING_CART_GOODS_COUNT=1;//购物车购买商品数量 
	private static final int DELETE_SHOPPING_CART_GOODS=2;//购物车删除商品
	private static final int GET_CART_COUNT=3;//购物车数量 
	
	/**
	 * For a +/- tap this holds the quantity the row had when tapped; for typed input it holds the
	 * new quantity. successCallback reads it, with editPosition and editFlag, once the edit
	 * succeeds.
	 */
	private int editCount;
	private int editPosition;//编辑位置
	
	/**
	 * Chooses which list every tap, row callback and server reply works on; only the two tab
	 * clicks change it.
	 */
	private int iSendType=0;//0：当地下单 1：顶级配送
	
	/**
	 * Running price totals of checked rows only. isChecked, select-all and edit replies update
	 * them, and reloads and deletes reset them to zero.
	 */
	private double ddxfAllPrice;//当地下单 价格
	private double djpsAllPrice;//顶级配送 价格
	
	/**
	 * Number of checked rows per list, compared with the list size to decide whether the
	 * select-all box shows as checked.
	 */
	private int ddxfSelectCount=0;//当地下单 选择商品数量
	private int djpsSelectCount=0;//顶级配送 选择商品数量
	
	/**
	 * Sum of iBuyNo over checked rows, the figure shown in tv_select_count.
	 */
	private int ddxfAllSelectCount=0;//当地下单 选择商品总数
	private int djpsAllSelectCount=0;//顶级配送 选择商品总数
	
	/**
	 * Scratch value shared by every pricing block: how many units of an item may still be bought
	 * at the activity price dPrice1.
	 */
	private int limit=0;
	
	/**
	 * The touch listener sets this so that only a real tap on the select-all box changes every
	 * row; setChecked calls from code leave it false, and the listener then skips the bulk change.
	 */
	private boolean isClickSelctAll=false;//是否点击了全选
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	/**
	 * Comma-joined CartIds of checked rows, e.g. "12,15", sent as ids by the delete request; an
	 * empty string means nothing is selected for deletion.
	 */
	private String ddxfIds="";//当地下单ID集合
	private String djpsIds="";//顶级配送ID集合
	/**
	 * 1 = add one, 2 = remove one, 3 = typed quantity; tells the edit reply which adjustment to
	 * apply.
	 */
	private int editFlag=1;//编辑标识
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		MyApplication.addActivity(this);
		initView();
	}

	/**
	* @return void
	*
	* @Description: 初始化控件
	*/
	private void initView() {
		// Fills the @ViewInject fields; it has to run before any of those views is used below.
		ViewUtils.inject(this);
		// The helper gets this activity as its callback target, so replies come back through
		// successCallback or errorCallback.
		utilHelper=new HttpUtilHelper(this, this);
		dialog=new LoadingDialog(this);
		
		// Returning false lets the touch carry on to the CheckBox, so it still toggles; the only
		// effect is to mark the coming check change as made by the user.
		cb_select_all.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isClickSelctAll=true;
				return false;
			}
		});
		//全选事件监听
		cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			/*** 
			 *@param isChecked(当选中时为选中状态)~
			 */
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Only the list on screen is affected; a select-all tap on the djps tab leaves
				// ddxf selection untouched.
				if(iSendType==0)//当地下单
				{
					if(isClickSelctAll)
					{
						for(int i=0;i<ddxfShoppingList.size();i++)
						{
							ddxfShoppingList.get(i).isChecked=isChecked;
						}
						ddxfAdapter.notifyDataSetChanged();
						//获取选中的商品
						if(isChecked)
						{
							// Every row has just been checked, so the selected-row count is the
							// list size and the loop below sums every row.
							ddxfSelectCount=ddxfShoppingList.size();
							ddxfAllSelectCount=0;
							ddxfAllPrice=0;
							ddxfIds="";
							for(int i=0;i<ddxfShoppingList.size();i++)
							{
								if(ddxfShoppingList.get(i).isChecked)
								{
									ddxfAllSelectCount+=ddxfShoppingList.get(i).iBuyNo;
									
									// Pricing rule used throughout: the first limit units cost
									// dPrice1 and the rest cost dPrice. Example: iActivityLimit 3
									// and iHasBuyNum 1 give limit 2; with iBuyNo 5, dPrice1 8 and
									// dPrice 10 the row adds 2*8 + 3*10 = 46. If there is no
									// activity limit, or none is left, limit is 0 and every unit
									// costs dPrice.
									limit=0;
									if(ddxfShoppingList.get(i).iActivityLimit>0)
									{
										limit=ddxfShoppingList.get(i).iActivityLimit-ddxfShoppingList.get(i).iHasBuyNum;
									}
									if(limit<0)
									{
										limit=0;
									}
									
									//判断购买数量是否大于活动商品购买数量
									if(limit>0)
									{
										if(ddxfShoppingList.get(i).iBuyNo>limit)
										{
											ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(i).dPrice1)*limit+Double.parseDouble(ddxfShoppingList.get(i).dPrice)*(ddxfShoppingList.get(i).iBuyNo-limit);
										}
										else
										{
											ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(i).dPrice1)*ddxfShoppingList.get(i).iBuyNo;
										}
									}
									else
									{
										ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(i).dPrice)*ddxfShoppingList.get(i).iBuyNo;
									}
								}
								// The ids are taken from every row here, because all rows were
								// just checked.
								ddxfIds+=ddxfShoppingList.get(i).CartId+",";
							}
							// Drops the trailing comma; an empty list leaves the string empty.
							if(ddxfIds.length()>0)
							{
								ddxfIds=ddxfIds.substring(0,ddxfIds.length()-1);
							}
						}
						else 
						{
							// Unchecking all clears every total and the id string, so a delete tap
							// then reports that nothing is selected.
							ddxfSelectCount=0;
							ddxfAllSelectCount=0;
							ddxfAllPrice=0;
							ddxfIds="";
						}
						tv_select_count.setText(ddxfAllSelectCount+"");
						tv_total_price.setText("¥"+Utils.doubleTwo(ddxfAllPrice));
					}
				}
				else if(iSendType==1)//顶级配送
				{
					if(isClickSelctAll)
					{
						for(int i=0;i<djpsShoppingList.size();i++)
						{
							djpsShoppingList.get(i).isChecked=isChecked;
						}
						djpsAdapter.notifyDataSetChanged();
						//获取选中的商品
						if(isChecked)
						{
							djpsSelectCount=djpsShoppingList.size();
							djpsAllSelectCount=0;
							djpsAllPrice=0;
							djpsIds="";
							for(int i=0;i<djpsShoppingList.size();i++)
							{
								if(djpsShoppingList.get(i).isChecked)
								{
									djpsAllSelectCount+=djpsShoppingList.get(i).iBuyNo;
									
									limit=0;
									if(djpsShoppingList.get(i).iActivityLimit>0)
									{
										limit=djpsShoppingList.get(i).iActivityLimit-djpsShoppingList.get(i).iHasBuyNum;
									}
									if(limit<0)
									{
										limit=0;
									}
									
									//判断购买数量是否大于活动商品购买数量
									if(limit>0)
									{
										if(djpsShoppingList.get(i).iBuyNo>limit)
										{
											djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(i).dPrice1)*limit+Double.parseDouble(djpsShoppingList.get(i).dPrice)*(djpsShoppingList.get(i).iBuyNo-limit);
										}
										else
										{
											djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(i).dPrice1)*djpsShoppingList.get(i).iBuyNo;
										}
									}
									else
									{
										djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(i).dPrice)*djpsShoppingList.get(i).iBuyNo;
									}
								}
								djpsIds+=djpsShoppingList.get(i).CartId+",";
							}
							if(djpsIds.length()>0)
							{
								djpsIds=djpsIds.substring(0,djpsIds.length()-1);
							}
						}
						else 
						{
							djpsSelectCount=0;
							djpsAllSelectCount=0;
							djpsAllPrice=0;
							djpsIds="";
						}
					}
					// These two label updates sit outside the isClickSelctAll test, so on the djps
					// tab even a setChecked from code rewrites the labels with the current djps
					// totals.
					tv_select_count.setText(""+djpsAllSelectCount);
					tv_total_price.setText("¥"+Utils.doubleTwo(djpsAllPrice));
				}
				// Cleared so that the next setChecked from code is not taken for a tap.
				isClickSelctAll=false;
			}
		});
		
		// Each adapter gets this activity for all four callbacks and is built on the same list
		// object this class edits, so changing a list and calling notifyDataSetChanged redraws its
		// rows.
		ddxfAdapter=new ShoppingCartAdapter(ShoppingCartActivity.this, ddxfShoppingList, this,this,this,this);
		prlv_ddxf.setAdapter(ddxfAdapter);
		
		djpsAdapter=new ShoppingCartAdapter(ShoppingCartActivity.this, djpsShoppingList, this,this,this,this);
		prlv_djps.setAdapter(djpsAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cart each time the screen comes back to the foreground; the reload also
		// drops any selection made earlier.
		getShoppingCart(Utils.getUserId(this));

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Builds the checked CartIds for the current tab fresh from the rows instead of using
		// ddxfIds/djpsIds. Example: checked rows with CartId 7 and 9 give "7,9".
		case R.id.tv_submit://结算
			String ids="";
			if(iSendType==0)//当地下单
			{
				for(int i=0;i<ddxfShoppingList.size();i++)
				{
					if(ddxfShoppingList.get(i).isChecked)
					{
						ids+=ddxfShoppingList.get(i).CartId+",";
					}
				}
				// With nothing checked, a toast is shown and checkout does not start.
				if(ids.length()==0)
				{
					Utils.showToast(this, "没有勾选结算商品！");
					return ;
				}
				else
				{
					ids=ids.substring(0,ids.length()-1);
				}
			}
			else if(iSendType==1)//顶级配送
			{
				for(int i=0;i<djpsShoppingList.size();i++)
				{
					if(djpsShoppingList.get(i).isChecked)
					{
						ids+=djpsShoppingList.get(i).CartId+",";
					}
				}
				if(ids.length()==0)
				{
					Utils.showToast(this, "没有勾选结算商品！");
					return ;
				}
				else
				{
					ids=ids.substring(0,ids.length()-1);
				}
			}
			// SubmitOrderActivity receives the joined ids, the current tab type and the flag
			// "ShoppingCart".
			startActivity(new Intent(ShoppingCartActivity.this, SubmitOrderActivity.class).putExtra("flag", "ShoppingCart").putExtra("ids", ids).putExtra("iSendType", iSendType));
			break;
		case R.id.rl_goods_ddxf://当地下单
			// A tab switch changes only visibility, colours and labels; each list keeps its own
			// selection and totals, so switching back shows them again.
			iSendType=0;
			if(ddxfShoppingList.size()==0)
			{
				ll_nodata_page.setVisibility(View.VISIBLE);
				rl_select.setVisibility(View.INVISIBLE);
			}
			else 
			{
				ll_nodata_page.setVisibility(View.INVISIBLE);
				rl_select.setVisibility(View.VISIBLE);
			}
			// The chosen tab's text uses 0xffffb319 and the other tab's 0xff333333; the underline
			// image follows the chosen tab.
			tv_shpping_cart_ddxf.setTextColor(0xffffb319);
			tv_shpping_cart_djps.setTextColor(0xff333333);
			img_ddxf_bottom_line.setVisibility(View.VISIBLE);
			img_djps_bottom_line.setVisibility(View.INVISIBLE);
			
			prlv_ddxf.setVisibility(View.VISIBLE);
			prlv_djps.setVisibility(View.GONE);
			
			// The select-all box mirrors this list: checked only when every row is checked,
			// unchecked for an empty list. isClickSelctAll is false here, so the listener leaves
			// the rows alone.
			if(ddxfShoppingList.size()>0)
			{
				if(ddxfSelectCount==ddxfShoppingList.size())
				{
					cb_select_all.setChecked(true);
				}
				else 
				{
					cb_select_all.setChecked(false);
				}
			}
			else 
			{
				cb_select_all.setChecked(false);
			}
			tv_select_count.setText(ddxfAllSelectCount+"");
			tv_total_price.setText("¥"+Utils.doubleTwo(ddxfAllPrice));
			break;
		case R.id.rl_goods_djps://顶级配送
			iSendType=1;
			if(djpsShoppingList.size()==0)
			{
				ll_nodata_page.setVisibility(View.VISIBLE);
				rl_select.setVisibility(View.INVISIBLE);
			}
			else 
			{
				ll_nodata_page.setVisibility(View.INVISIBLE);
				rl_select.setVisibility(View.VISIBLE);
			}
			
			tv_shpping_cart_ddxf.setTextColor(0xff333333);
			tv_shpping_cart_djps.setTextColor(0xffffb319);
			img_ddxf_bottom_line.setVisibility(View.INVISIBLE);
			img_djps_bottom_line.setVisibility(View.VISIBLE);
			prlv_ddxf.setVisibility(View.GONE);
			prlv_djps.setVisibility(View.VISIBLE);
			
			if(djpsShoppingList.size()>0)
			{
				if(djpsSelectCount==djpsShoppingList.size())
				{
					cb_select_all.setChecked(true);
				}
				else 
				{
					cb_select_all.setChecked(false);
				}
			}
			else 
			{
				cb_select_all.setChecked(false);
			}
			tv_select_count.setText(djpsAllSelectCount+"");
			tv_total_price.setText("¥"+Utils.doubleTwo(djpsAllPrice));
			break;
		case R.id.tv_delete://商品删除
			if(iSendType==0)//当地下单
			{
				// Relies on the id string that isChecked and select-all keep in step with the
				// checked rows.
				if(Utils.isEmpty(ddxfIds))
				{
					Utils.showToast(this, "请选中需要删除的商品！");
					return ;
				}
				
				deleteShoppingCart(Utils.getUserId(this), ddxfIds);
			}
			else if(iSendType==1)//顶级配送
			{
				if(Utils.isEmpty(djpsIds))
				{
					Utils.showToast(this, "请选中需要删除的商品！");
					return ;
				}
				deleteShoppingCart(Utils.getUserId(this), djpsIds);
			}
			
			break;
		case R.id.tv_goto_shopping://跳转到逛逛
			// Writes MainActivity's static tab views directly: the second tab label and icon are
			// highlighted, the rest are dimmed, and the tab host moves to index 1.
			MainActivity.tv_home_page.setTextColor(0xffaaaaaa);
			MainActivity.tv_all_goods.setTextColor(0xffffbb33);
			MainActivity.tv_shopping_cart.setTextColor(0xffaaaaaa);
			MainActivity.tv_user_center.setTextColor(0xffaaaaaa);
			MainActivity.tv_main_gxfw.setTextColor(0xffaaaaaa);

			MainActivity.iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);
			MainActivity.img_home_page.setImageResource(R.drawable.img_home_noselect);
			MainActivity.img_all_goods.setImageResource(R.drawable.img_all_goods_select);
			MainActivity.img_shopping_cart.setImageResource(R.drawable.img_shopping_cart_noselect);
			MainActivity.img_user_center.setImageResource(R.drawable.img_user_center_noselect);
			MainActivity.tabHost.setCurrentTab(1);
			break;
		default:
			break;
		}
	}
	
	/**
	* @return void
	*
	* @Description: 增加商品
	*/
	@Override
	public void addGoods(int position, int count) {
		// Records which row changed and its current count, then asks the server for count+1; the
		// row itself changes only when the EDIT reply arrives.
		editFlag=1;
		editPosition=position;
		editCount=count;
		if(iSendType==0)
		{
			editShoppingCart(Utils.getUserId(this), ddxfShoppingList.get(position).CartId, count+1);
		}
		else if(iSendType==1)
		{
			editShoppingCart(Utils.getUserId(this), djpsShoppingList.get(position).CartId, count+1);
		}
	}

	/**
	* @return void
	*
	* @Description: 减少商品
	*/
	@Override
	public void reduceGoods(int position, int count) {
		// A request is sent only while the row's iBuyNo is above 1, so this path never takes a
		// quantity below 1; the edit fields are still set when no request goes out.
		editFlag=2;
		editPosition=position;
		editCount=count;
		if(iSendType==0)
		{
			if(ddxfShoppingList.get(position).iBuyNo>1)
			{
				editShoppingCart(Utils.getUserId(this), ddxfShoppingList.get(position).CartId, count-1);
			}
		}
		else if(iSendType==1)
		{
			if(djpsShoppingList.get(position).iBuyNo>1)
			{
				editShoppingCart(Utils.getUserId(this), djpsShoppingList.get(position).CartId, count-1);
			}
		}
	}

	/**
	* @return void
	*
	* @Description: 直接输入商品购买数量
	*/
	@Override
	public void InputGoods(int position, int goodsCount) {
		// The typed quantity goes to the server as it is, and editCount keeps that new value for
		// the reply.
		editPosition=position;
		editCount=goodsCount;
		editFlag=3;
		if(iSendType==0)
		{
			editShoppingCart(Utils.getUserId(this), ddxfShoppingList.get(position).CartId, goodsCount);
		}
		else if(iSendType==1)
		{
			editShoppingCart(Utils.getUserId(this), djpsShoppingList.get(position).CartId, goodsCount);
		}
		
	}

	/**
	* @return void
	*
	* @Description: 商品的选择事件
	*/
	@Override
	public void isChecked(int position,boolean isChecked) {
		// A row tap is never a select-all tap; keeping the flag false stops the setChecked below
		// from re-checking or unchecking every row.
		isClickSelctAll=false;
		if(iSendType==0)//当地下单商品点击事件
		{
			ddxfShoppingList.get(position).isChecked=isChecked;
			ddxfAdapter.notifyDataSetChanged();
			// Checking adds this row's units and price to the running totals by the pricing rule;
			// unchecking subtracts the amount worked out from the same fields, so a check followed
			// by an uncheck leaves the totals where they were.
			if(isChecked)
			{
				ddxfSelectCount++;
				ddxfAllSelectCount+=ddxfShoppingList.get(position).iBuyNo;
				
				limit=0;
				if(ddxfShoppingList.get(position).iActivityLimit>0)
				{
					limit=ddxfShoppingList.get(position).iActivityLimit-ddxfShoppingList.get(position).iHasBuyNum;
				}
				if(limit<0)
				{
					limit=0;
				}
				
				//判断购买数量是否大于活动商品购买数量
				if(limit>0)
				{
					if(ddxfShoppingList.get(position).iBuyNo>limit)
					{
						ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(position).dPrice1)*limit+Double.parseDouble(ddxfShoppingList.get(position).dPrice)*(ddxfShoppingList.get(position).iBuyNo-limit);
					}
					else
					{
						ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(position).dPrice1)*ddxfShoppingList.get(position).iBuyNo;
					}
				}
				else
				{
					ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(position).dPrice)*ddxfShoppingList.get(position).iBuyNo;
				}
				
			}
			else 
			{
				ddxfSelectCount--;
				ddxfAllSelectCount-=ddxfShoppingList.get(position).iBuyNo;
				
				limit=0;
				if(ddxfShoppingList.get(position).iActivityLimit>0)
				{
					limit=ddxfShoppingList.get(position).iActivityLimit-ddxfShoppingList.get(position).iHasBuyNum;
				}
				if(limit<0)
				{
					limit=0;
				}
				
				//判断购买数量是否大于活动商品购买数量
				if(limit>0)
				{
					if(ddxfShoppingList.get(position).iBuyNo>limit)
					{
						ddxfAllPrice-=Double.parseDouble(ddxfShoppingList.get(position).dPrice1)*limit+Double.parseDouble(ddxfShoppingList.get(position).dPrice)*(ddxfShoppingList.get(position).iBuyNo-limit);
					}
					else
					{
						ddxfAllPrice-=Double.parseDouble(ddxfShoppingList.get(position).dPrice1)*ddxfShoppingList.get(position).iBuyNo;
					}
				}
				else
				{
					ddxfAllPrice-=Double.parseDouble(ddxfShoppingList.get(position).dPrice)*ddxfShoppingList.get(position).iBuyNo;
				}
				
			}
			//全选按钮是否选中效果
			if(ddxfSelectCount==ddxfShoppingList.size())
			{
				cb_select_all.setChecked(true);
			}
			else 
			{
				cb_select_all.setChecked(false);
			}
			
			// The id string is rebuilt from scratch after every tap, so it always lists the
			// checked rows in list order.
			ddxfIds="";
			for(int i=0;i<ddxfShoppingList.size();i++)
			{
				if(ddxfShoppingList.get(i).isChecked)
				{
					ddxfIds+=ddxfShoppingList.get(i).CartId+",";
				}
			}
			if(ddxfIds.length()>0)
			{
				ddxfIds=ddxfIds.substring(0,ddxfIds.length()-1);
			}
			tv_select_count.setText(ddxfAllSelectCount+"");
			tv_total_price.setText("¥"+Utils.doubleTwo(ddxfAllPrice));
		}
		else if(iSendType==1)//顶级配送商品点击事件
		{
			// Same steps as the ddxf branch, applied to the djps list and its totals.
			djpsShoppingList.get(position).isChecked=isChecked;
			djpsAdapter.notifyDataSetChanged();
			if(isChecked)
			{
				djpsSelectCount++;
				djpsAllSelectCount+=djpsShoppingList.get(position).iBuyNo;
				
				limit=0;
				if(djpsShoppingList.get(position).iActivityLimit>0)
				{
					limit=djpsShoppingList.get(position).iActivityLimit-djpsShoppingList.get(position).iHasBuyNum;
				}
				if(limit<0)
				{
					limit=0;
				}
				
				//判断购买数量是否大于活动商品购买数量
				if(limit>0)
				{
					if(djpsShoppingList.get(position).iBuyNo>limit)
					{
						djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(position).dPrice1)*limit+Double.parseDouble(djpsShoppingList.get(position).dPrice)*(djpsShoppingList.get(position).iBuyNo-limit);
					}
					else
					{
						djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(position).dPrice1)*djpsShoppingList.get(position).iBuyNo;
					}
				}
				else
				{
					djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(position).dPrice)*djpsShoppingList.get(position).iBuyNo;
				}
				
				
			}
			else 
			{
				djpsSelectCount--;
				djpsAllSelectCount-=djpsShoppingList.get(position).iBuyNo;
				
				limit=0;
				if(djpsShoppingList.get(position).iActivityLimit>0)
				{
					limit=djpsShoppingList.get(position).iActivityLimit-djpsShoppingList.get(position).iHasBuyNum;
				}
				if(limit<0)
				{
					limit=0;
				}
				
				//判断购买数量是否大于活动商品购买数量
				if(limit>0)
				{
					if(djpsShoppingList.get(position).iBuyNo>limit)
					{
						djpsAllPrice-=Double.parseDouble(djpsShoppingList.get(position).dPrice1)*limit+Double.parseDouble(djpsShoppingList.get(position).dPrice)*(djpsShoppingList.get(position).iBuyNo-limit);
					}
					else
					{
						djpsAllPrice-=Double.parseDouble(djpsShoppingList.get(position).dPrice1)*djpsShoppingList.get(position).iBuyNo;
					}
				}
				else
				{
					djpsAllPrice-=Double.parseDouble(djpsShoppingList.get(position).dPrice)*djpsShoppingList.get(position).iBuyNo;
				}
			}
			//全选按钮是否选中效果
			if(djpsSelectCount==djpsShoppingList.size())
			{
				cb_select_all.setChecked(true);
			}
			else 
			{
				cb_select_all.setChecked(false);
			}
			
			djpsIds="";
			for(int i=0;i<djpsShoppingList.size();i++)
			{
				if(djpsShoppingList.get(i).isChecked)
				{
					djpsIds+=djpsShoppingList.get(i).CartId+",";
				}
			}
			if(djpsIds.length()>0)
			{
				djpsIds=djpsIds.substring(0,djpsIds.length()-1);
			}
			
			tv_select_count.setText(djpsAllSelectCount+"");
			tv_total_price.setText("¥"+Utils.doubleTwo(djpsAllPrice));
		}
	}

	/**
	* @return void
	*
	* @Description: http请求异步解析数据
	*/
	@Override
	public void successCallback(int tag, String result) {
		// Dismisses the loading dialog on every reply, including replies to requests that never
		// showed it.
		dialog.dismiss();
		try {
			JSONObject object=new JSONObject(result);
			
			int code=object.getInt("code");
			if(code==0)
			{
				JSONArray dataArray;
				JSONObject jsonObject;
				switch (tag) {
				case GET_SHOPPING_CART_DATA://得到购物车数据
					// Besides code 0, the reply also has to pass UtilJSONHelper.isSuccess before
					// the lists are replaced.
					if(UtilJSONHelper.isSuccess(result))
					{
						// A full reload drops all selection state; the box is unchecked from code,
						// so the listener does not touch rows.
						cb_select_all.setChecked(false);
						ddxfIds="";
						djpsIds="";
						ddxfShoppingList.clear();
						djpsShoppingList.clear();
						
						ddxfAllPrice=0;
						djpsAllPrice=0;
						ddxfAllSelectCount=0;
						djpsAllSelectCount=0;
						
						ddxfSelectCount=0;
						djpsSelectCount=0;
						
						dataArray=new JSONArray(object.getString("data"));
						for(int i=0;i<dataArray.length();i++)
						{
							jsonObject=dataArray.getJSONObject(i);
							
							shoppingCart=UtilJSONHelper.getSingleBean(jsonObject.toString(), ShoppingCart.class);
							// Items whose iSendType is neither 0 nor 1 go into neither list.
							if(shoppingCart.iSendType==0)
							{
								ddxfShoppingList.add(shoppingCart);
							}
							else if(shoppingCart.iSendType==1)
							{
								djpsShoppingList.add(shoppingCart);
							}
						}
						ddxfAdapter.notifyDataSetChanged();
						djpsAdapter.notifyDataSetChanged();
						if(iSendType==0)//当地下单
						{
							if(ddxfShoppingList.size()==0)
							{
								ll_nodata_page.setVisibility(View.VISIBLE);
								rl_select.setVisibility(View.INVISIBLE);
							}
							else 
							{
								ll_nodata_page.setVisibility(View.INVISIBLE);
								rl_select.setVisibility(View.VISIBLE);
								// When the current list has rows, the other tab's list view is
								// hidden.
								prlv_djps.setVisibility(View.INVISIBLE);
							}
							
							tv_select_count.setText(ddxfAllSelectCount+"");
							tv_total_price.setText("¥"+Utils.doubleTwo(ddxfAllPrice));
						}
						else if(iSendType==1)//顶级配送
						{
							if(djpsShoppingList.size()==0)
							{
								ll_nodata_page.setVisibility(View.VISIBLE);
								rl_select.setVisibility(View.INVISIBLE);
							}
							else 
							{
								ll_nodata_page.setVisibility(View.INVISIBLE);
								rl_select.setVisibility(View.VISIBLE);
								prlv_ddxf.setVisibility(View.INVISIBLE);
							}
							
							tv_select_count.setText(djpsAllSelectCount+"");
							tv_total_price.setText("¥"+Utils.doubleTwo(djpsAllPrice));
						}
					}
					break;
				case EDIT_SHOPPING_CART_GOODS_COUNT://编辑
					if(UtilJSONHelper.isSuccess(result))
					{
						if(editFlag==1)//增加
						{
							if(iSendType==0)//当地下单
							{
								// iBuyNo becomes old count + 1 before pricing, so the test below
								// looks at the new quantity. With limit 2, going from 2 to 3 gives
								// 3 > 2 and adds dPrice, while going from 1 to 2 adds dPrice1.
								ddxfShoppingList.get(editPosition).iBuyNo=editCount+1;
								ddxfAdapter.notifyDataSetChanged();
								
								if(ddxfShoppingList.get(editPosition).isChecked)
								{
									ddxfAllSelectCount+=1;
									
									// The limit here is the plain difference; when it is 0 or
									// negative, the added unit is charged at dPrice.
									limit=ddxfShoppingList.get(editPosition).iActivityLimit-ddxfShoppingList.get(editPosition).iHasBuyNum;
									
									//购买数量大于活动限购
									if(limit>0)
									{
										if(ddxfShoppingList.get(editPosition).iBuyNo>limit)
										{
											ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(editPosition).dPrice);
										}
										else 
										{
											ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(editPosition).dPrice1);
										}
									}
									else
									{
										ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(editPosition).dPrice);
									}
									
								}
								tv_select_count.setText(ddxfAllSelectCount+"");
								tv_total_price.setText("¥"+Utils.doubleTwo(ddxfAllPrice));
							}
							else if(iSendType==1)//顶级配送
							{
								djpsShoppingList.get(editPosition).iBuyNo=editCount+1;
								djpsAdapter.notifyDataSetChanged();
								
								if(djpsShoppingList.get(editPosition).isChecked)
								{
									djpsAllSelectCount+=1;
									
									limit=djpsShoppingList.get(editPosition).iActivityLimit-djpsShoppingList.get(editPosition).iHasBuyNum;
									//购买数量大于活动限购
									if(limit>0)
									{
										if(djpsShoppingList.get(editPosition).iBuyNo>limit)
										{
											djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(editPosition).dPrice);
										}
										else 
										{
											djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(editPosition).dPrice1);
										}
										
									}
									else
									{
										djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(editPosition).dPrice);
									}
									
								}
								tv_select_count.setText(djpsAllSelectCount+"");
								tv_total_price.setText("¥"+Utils.doubleTwo(djpsAllPrice));
							}
						}
						else if(editFlag==2)//减少
						{
							if(iSendType==0)//当地下单
							{
								// Totals change only when the row is checked and still holds more
								// than one unit.
								if(ddxfShoppingList.get(editPosition).isChecked)
								{
									if(ddxfShoppingList.get(editPosition).iBuyNo>1)
									{
										ddxfAllSelectCount-=1;
										
										limit=0;
										if(ddxfShoppingList.get(editPosition).iActivityLimit>0)
										{
											limit=ddxfShoppingList.get(editPosition).iActivityLimit-ddxfShoppingList.get(editPosition).iHasBuyNum;
										}
										
										//购买数量大于活动限购
										if(limit>0)
										{
											// iBuyNo still holds the old quantity here, so the
											// unit removed is the highest one. With limit 2, going
											// from 3 to 2 subtracts dPrice, and going from 2 to 1
											// subtracts dPrice1.
											if(ddxfShoppingList.get(editPosition).iBuyNo>limit)
											{
												ddxfAllPrice-=Double.parseDouble(ddxfShoppingList.get(editPosition).dPrice);
											}
											else 
											{
												ddxfAllPrice-=Double.parseDouble(ddxfShoppingList.get(editPosition).dPrice1);
											}
											
										}
										else
										{
											ddxfAllPrice-=Double.parseDouble(ddxfShoppingList.get(editPosition).dPrice);
										}
									}
								}
								
								// The new quantity is written only after the price adjustment,
								// which depends on the old one.
								ddxfShoppingList.get(editPosition).iBuyNo=editCount-1;
								ddxfAdapter.notifyDataSetChanged();
								tv_select_count.setText(ddxfAllSelectCount+"");
								tv_total_price.setText("¥"+Utils.doubleTwo(ddxfAllPrice));
							}
							else if(iSendType==1)//顶级配送
							{
								if(djpsShoppingList.get(editPosition).isChecked)
								{
									if(djpsShoppingList.get(editPosition).iBuyNo>1)
									{
										djpsAllSelectCount-=1;
										
										limit=djpsShoppingList.get(editPosition).iActivityLimit-djpsShoppingList.get(editPosition).iHasBuyNum;
										//购买数量大于活动限购
										if(limit>0)
										{
											if(djpsShoppingList.get(editPosition).iBuyNo>limit)
											{
												djpsAllPrice-=Double.parseDouble(djpsShoppingList.get(editPosition).dPrice);
											}
											else 
											{
												djpsAllPrice-=Double.parseDouble(djpsShoppingList.get(editPosition).dPrice1);
											}
											
										}
										else
										{
											djpsAllPrice-=Double.parseDouble(djpsShoppingList.get(editPosition).dPrice);
										}
									}
								}
								
								djpsShoppingList.get(editPosition).iBuyNo=editCount-1;
								djpsAdapter.notifyDataSetChanged();
								tv_select_count.setText(djpsAllSelectCount+"");
								tv_total_price.setText("¥"+Utils.doubleTwo(djpsAllPrice));
							}
						}
						else if(editFlag==3)//直接输入数量
						{
							if(iSendType==0)//当地下单
							{
								// A typed quantity can jump by any amount, so instead of adjusting
								// by the difference the totals are recomputed over every checked
								// row; an unchecked row only gets its new quantity.
								ddxfShoppingList.get(editPosition).iBuyNo=editCount;
								if(ddxfShoppingList.get(editPosition).isChecked)
								{
									ddxfAllSelectCount=0;
									ddxfAllPrice=0;
									for(int i=0;i<ddxfShoppingList.size();i++)
									{
										if(ddxfShoppingList.get(i).isChecked)
										{
											ddxfAllSelectCount+=ddxfShoppingList.get(i).iBuyNo;
											
											limit=0;
											if(ddxfShoppingList.get(i).iActivityLimit>0)
											{
												limit=ddxfShoppingList.get(i).iActivityLimit-ddxfShoppingList.get(i).iHasBuyNum;
											}
											if(limit<0)
											{
												limit=0;
											}
											
											//判断购买数量是否大于活动商品购买数量
											if(limit>0)
											{
												if(ddxfShoppingList.get(i).iBuyNo>limit)
												{
													ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(i).dPrice1)*limit+Double.parseDouble(ddxfShoppingList.get(i).dPrice)*(ddxfShoppingList.get(i).iBuyNo-limit);
												}
												else
												{
													ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(i).dPrice1)*ddxfShoppingList.get(i).iBuyNo;
												}
											}
											else
											{
												ddxfAllPrice+=Double.parseDouble(ddxfShoppingList.get(i).dPrice)*ddxfShoppingList.get(i).iBuyNo;
											}
										}
									}
									
									tv_select_count.setText(ddxfAllSelectCount+"");
									tv_total_price.setText("¥"+Utils.doubleTwo(ddxfAllPrice));
								}
							}
							else if(iSendType==1)//顶级配送
							{
								djpsShoppingList.get(editPosition).iBuyNo=editCount;
								if(djpsShoppingList.get(editPosition).isChecked)
								{
									djpsAllSelectCount=0;
									djpsAllPrice=0;
									for(int i=0;i<djpsShoppingList.size();i++)
									{
										if(djpsShoppingList.get(i).isChecked)
										{
											djpsAllSelectCount+=djpsShoppingList.get(i).iBuyNo;
											
											limit=0;
											if(djpsShoppingList.get(i).iActivityLimit>0)
											{
												limit=djpsShoppingList.get(i).iActivityLimit-djpsShoppingList.get(i).iHasBuyNum;
											}
											if(limit<0)
											{
												limit=0;
											}
											
											//判断购买数量是否大于活动商品购买数量
											if(limit>0)
											{
												if(djpsShoppingList.get(i).iBuyNo>limit)
												{
													djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(i).dPrice1)*limit+Double.parseDouble(djpsShoppingList.get(i).dPrice)*(djpsShoppingList.get(i).iBuyNo-limit);
												}
												else
												{
													djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(i).dPrice1)*djpsShoppingList.get(i).iBuyNo;
												}
											}
											else
											{
												djpsAllPrice+=Double.parseDouble(djpsShoppingList.get(i).dPrice)*djpsShoppingList.get(i).iBuyNo;
											}
										}
									}
									tv_select_count.setText(djpsAllSelectCount+"");
									tv_total_price.setText("¥"+Utils.doubleTwo(djpsAllPrice));
								}
							}
						}
						
						// After a confirmed edit the badge count on MainActivity is refreshed,
						// provided a user id is stored.
						if(!Utils.isEmpty(Utils.getUserId(this)))
						{
							getCartCount(Utils.getUserId(this));
						}
					}
					else 
					{
						// The reply carried code 0 but failed isSuccess; its message is shown and
						// the row keeps its old quantity.
						Utils.showToast(this,object.getString("message"));
					}
					break;
				case DELETE_SHOPPING_CART_GOODS://删除
					if(UtilJSONHelper.isSuccess(result))
					{
						if(iSendType==0)//当地下单
						{
							// The loop steps back after each removal because the next row has
							// shifted into the same index. Example: [A checked, B checked, C]
							// removes A at index 0; B moves to 0 and is removed on the recheck,
							// leaving [C].
							for(int i=0;i<ddxfShoppingList.size();i++)
							{
								if(ddxfShoppingList.get(i).isChecked)
								{
									ddxfShoppingList.remove(i);
									ddxfSelectCount--;
									i--;
								}
							}
							if(ddxfShoppingList.size()==0)
							{
								cb_select_all.setChecked(false);
							}
							ddxfAdapter.notifyDataSetChanged();
							// Only checked rows were removed, so every row left is unchecked and
							// zero totals match the screen.
							ddxfAllSelectCount=0;
							ddxfAllPrice=0;
							ddxfIds="";
							tv_select_count.setText(ddxfAllSelectCount+"");
							tv_total_price.setText("¥"+Utils.doubleTwo(ddxfAllPrice));
							if(ddxfShoppingList.size()==0)
							{
								ll_nodata_page.setVisibility(View.VISIBLE);
								rl_select.setVisibility(View.INVISIBLE);
							}
							else 
							{
								ll_nodata_page.setVisibility(View.GONE);
								rl_select.setVisibility(View.VISIBLE);
							}
						}
						else if(iSendType==1)//顶级配送
						{
							for(int i=0;i<djpsShoppingList.size();i++)
							{
								if(djpsShoppingList.get(i).isChecked)
								{
									djpsShoppingList.remove(i);
									djpsSelectCount--;
									i--;
								}
							}
							if(djpsShoppingList.size()==0)
							{
								cb_select_all.setChecked(false);
							}
							
							djpsAdapter.notifyDataSetChanged();
							djpsAllSelectCount=0;
							djpsAllPrice=0;
							djpsIds="";
							tv_select_count.setText(djpsAllSelectCount+"");
							tv_total_price.setText("¥"+Utils.doubleTwo(djpsAllPrice));
							if(djpsShoppingList.size()==0)
							{
								ll_nodata_page.setVisibility(View.VISIBLE);
								rl_select.setVisibility(View.INVISIBLE);
							}
							else 
							{
								ll_nodata_page.setVisibility(View.GONE);
								rl_select.setVisibility(View.VISIBLE);
							}
						}
						
						//更改底部购物车数量
						if(!Utils.isEmpty(Utils.getUserId(this)))
						{
							getCartCount(Utils.getUserId(this));
						}
					}
					break;
				case GET_CART_COUNT:
					// The count sits in the reply's data object under iCount.
					jsonObject=new JSONObject(object.getString("data"));
					int iCount=jsonObject.getInt("iCount");
					
					if(iCount>0)
					{
						MainActivity.tv_shopping_cart_count.setVisibility(View.VISIBLE);
						
						// The badge shows counts from 1 to 99 as they are and 100 or more as "99";
						// a count of 0 or less hides it.
						if(iCount>0 && iCount<100)
						{
							MainActivity.tv_shopping_cart_count.setText(iCount+"");
						}
						else if(iCount>=100)
						{
							MainActivity.tv_shopping_cart_count.setText("99");
						}
					}
					else 
					{
						MainActivity.tv_shopping_cart_count.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
				}
			}
			else 
			{
				// A non-zero code on any tag shows the server message and opens the login screen.
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			// Parse failures are only printed; the screen keeps its current state.
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		// On a failed request only the dialog is dismissed; lists, totals and the pending edit
		// fields stay as they are.
		dialog.dismiss();
	}
	
	/**
	* @return void
	*
	* @Description: 获取购物车列表
	*/
	private void getShoppingCart(String loginmemberId)
	{
		try {
			// Every request is built the same way: a JSON object with method, appkey, timestamp, a
			// 10-character noncestr and the user id. The whole string is passed through
			// Utils.setSign, and the result is sent as the UTF-8 body.
			RequestParams params=new RequestParams("UTF-8");
			JSONObject object=new JSONObject();
			
			object.put("method", "cart.get.data");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			
			object.put("loginmemberId", loginmemberId);
			
			String strSignString=object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),"UTF-8"));
			params.setContentType("applicatin/json");
			// The dialog is shown for loads and deletes only; edits and count queries run without
			// it.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_SHOPPING_CART_DATA);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	* @return void
	*
	* @Description: 编辑商品数量
	*/
	private void editShoppingCart(String loginmemberId,String sCartId,int iBuyNo)
	{
		try {
			RequestParams params=new RequestParams("UTF-8");
			JSONObject object=new JSONObject();
			
			object.put("method", "cart.edit");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			
			object.put("loginmemberId", loginmemberId);
			object.put("sCartId", sCartId);
			// The server receives the target quantity itself, not a change of plus or minus one.
			object.put("iBuyNo", iBuyNo);
			
			String strSignString=object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),"UTF-8"));
			params.setContentType("applicatin/json");
			
			utilHelper.doCommandHttpJson(params, EDIT_SHOPPING_CART_GOODS_COUNT);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	* @return void
	*
	* @Description: 删除购物车商品
	*/
	private void deleteShoppingCart(String loginmemberId,String ids)
	{
		try {
			RequestParams params=new RequestParams("UTF-8");
			JSONObject object=new JSONObject();
			
			object.put("method", "cart.delete");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			
			object.put("loginmemberId", loginmemberId);
			// ids is the comma-joined CartId string, e.g. "12,15".
			object.put("ids", ids);
			
			String strSignString=object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, DELETE_SHOPPING_CART_GOODS);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	* @return void
	*
	* @Description: 获取购物车数量
	*/
	private void getCartCount(String loginmemberId)
	{
		try {
			RequestParams params=new RequestParams("UTF-8");
			JSONObject object=new JSONObject();
			
			object.put("method", "cart.get.count");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			
			object.put("loginmemberId", loginmemberId);
			
			String strSignString=object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),"UTF-8"));
			params.setContentType("applicatin/json");
			// The reply is handled in the GET_CART_COUNT branch, which updates MainActivity's
			// badge.
			utilHelper.doCommandHttpJson(params, GET_CART_COUNT);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		// The first back press shows a toast and records the time; a second press within 2000 ms
		// finishes the activity. Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and
		// 2500 ms show the toast again. A back press is always consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
		{
			//连续点击退出程序
			if(System.currentTimeMillis()-exitTime>2000)
			{
				Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitTime=System.currentTimeMillis();
			}
			else
			{
				this.finish();
			}
			return flag;
		}
		else 
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	* @return void
	*
	* @Description: 跳转到商品详情页
	*/
	@Override
	public void goodsDetail(int position) {
		// Opens the detail page for the tapped row of the list currently on screen, passing its
		// sGoodsId.
		if(iSendType==0)
		{
			startActivity(new Intent(ShoppingCartActivity.this, GoodsDetailActivity.class).putExtra("sGoodsId", ddxfShoppingList.get(position).sGoodsId));
		}
		else if(iSendType==1)
		{
			startActivity(new Intent(ShoppingCartActivity.this, GoodsDetailActivity.class).putExtra("sGoodsId", djpsShoppingList.get(position).sGoodsId));
		}
		
	}
}
