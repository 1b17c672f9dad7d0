/*
 * Shows one goods item whose id arrives in the intent extra "sGoodsId". A signed JSON request for
 * the detail fills in the prices, the activity info, a rotating image banner, up to three rows of
 * spec tags, the delivery-mode choice and an HTML description. That response then starts two more
 * requests, one for other goods from the same shop and one for the first comments. Every request
 * goes through HttpUtilHelper with an int tag, and successCallback branches on that tag. The tag
 * rows, the quantity box and the delivery buttons store the user's choices in fields, and the cart
 * and buy-now clicks read those fields. If the user taps collect while logged out,
 * isExecuteCollect makes onRestart reload the detail, and that reload then sends the collect
 * request.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.AllGoodsAdapter;
import com.ixsario.zhidian.adapter.UserCommentAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Comment;
import com.ixsario.zhidian.entity.Goods;
import com.ixsario.zhidian.entity.GoodsDetail;
import com.ixsario.zhidian.entity.GoodsStandard;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.AlertDialogShare;
import com.ixsario.zhidian.widget.InsideViewPager;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollGridView;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.ixsario.zhidian.widget.StopDoingDialog;
import com.ixsario.zhidian.widget.Tag;
import com.ixsario.zhidian.widget.TagListView;
import com.ixsario.zhidian.widget.TagView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for clicks, for share-dialog choices, for HTTP results and for the
 * closed-store dialog's close button, so all of these arrive on this activity.
 */
public class GoodsDetailActivity extends Activity implements View.OnClickListener,
		AlertDialogShare.OnClickAlertDialogListener, HttpUtilHelper.HttpUtilHelperCallback,
		StopDoingDialog.CloseClickListener {
	@ViewInject(R.id.wv_goods_detail)
	private WebView wv_goods_detail;
	@ViewInject(R.id.goods_detail_vp)
	private InsideViewPager goods_detail_vp;
	@ViewInject(R.id.tv_goods_detail_price)
	private TextView tv_goods_price;
	@ViewInject(R.id.tv_goods_detail_price_old)
	private TextView tv_goods_price_old;
	@ViewInject(R.id.tv_goods_detail_name)
	private TextView tv_goods_detail_name;
	@ViewInject(R.id.tv_goods_detail_active_time)
	private TextView tv_goods_detail_active_time;
	@ViewInject(R.id.view_line_active_time)
	private View view_line_active_time;
	@ViewInject(R.id.tv_goods_detail_xiangou)
	private TextView tv_goods_detail_xiangou;
	@ViewInject(R.id.view_line_xaingou)
	private View view_line_xaingou;
	@ViewInject(R.id.tv_goods_sale_count)
	private TextView tv_goods_sale_count;
	@ViewInject(R.id.tv_goods_detail_distance)
	private TextView tv_distance;
	@ViewInject(R.id.tv_goods_detail_manjian)
	private TextView tv_goods_detail_manjian;
	@ViewInject(R.id.img_goods_detail_chuxiao)
	private ImageView img_goods_detail_chuxiao;
	@ViewInject(R.id.tv_need_score)
	private TextView tv_need_score;
	@ViewInject(R.id.edit_goodsCount)
	private EditText edit_goodsCount;
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.tv_shop_address)
	private TextView tv_shop_address;
	@ViewInject(R.id.tv_comment_score)
	private TextView tv_comment_score;
	@ViewInject(R.id.rb_comment)
	private RatingBar rb_comment;
	@ViewInject(R.id.nsgv_other_goods)
	private NoScrollGridView nsgv_other_goods;
	@ViewInject(R.id.nslv_goods_comment)
	private NoScrollListView nslv_goods_comment;
	@ViewInject(R.id.tv_current_position)
	private TextView tv_current_position;
	@ViewInject(R.id.tv_current_total)
	private TextView tv_current_total;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.tv_standard_one)
	private TextView tv_standard_one;
	@ViewInject(R.id.tv_standard_two)
	private TextView tv_standard_two;
	@ViewInject(R.id.tv_standard_three)
	private TextView tv_standard_three;
	@ViewInject(R.id.tlv_one)
	private TagListView tlv_one;
	@ViewInject(R.id.tlv_two)
	private TagListView tlv_two;
	@ViewInject(R.id.tlv_three)
	private TagListView tlv_three;
	@ViewInject(R.id.view_line_standard_two)
	private View view_line_standard_two;
	@ViewInject(R.id.view_line_standard_three)
	private View view_line_standard_three;
	@ViewInject(R.id.tv_goods_ddxf)
	private TextView tv_goods_ddxf;
	@ViewInject(R.id.tv_goods_djps)
	private TextView tv_goods_djps;
	@ViewInject(R.id.tv_comment_count)
	private TextView tv_comment_count;// 商品评论总数量;
	@ViewInject(R.id.rl_goods_detail_vp)
	private RelativeLayout rl_goods_detail_vp;
	@ViewInject(R.id.img_goods_collect)
	private ImageView img_goods_collect;
	
	/**
	 * Both drawables are rebuilt by setDrawableLeft just before each use, so they always carry
	 * bounds when set on a TextView.
	 */
	private Drawable drawable_choose;
	private Drawable drawable_unChoose;
	private Goods goods;
	private Comment comment;
	/**
	 * Spec rows from the latest detail response, in server order. Row 0 is the default selection
	 * and also supplies the initial prices and row titles.
	 */
	private List<GoodsStandard> standardsLists = new ArrayList<GoodsStandard>();
	private GoodsDetail goodsDetail;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	private AllGoodsAdapter goodsAdapter;
	private UserCommentAdapter commentAdapter;
	private String sGoodsId;
	/**
	 * Recomputed on every cart or buy click from the three selected tag titles. It stays null when
	 * no spec row matches them.
	 */
	private String sGoodsStandardId;
	/**
	 * Set to 0 when tv_goods_ddxf is chosen and 1 when tv_goods_djps is chosen. It is sent
	 * unchanged to cart.add and to SubmitOrderActivity.
	 */
	private int iSendType;
	/**
	 * Titles of the selected tag in each of the three rows. They are compared with
	 * sStandardValue1, sStandardValue2 and sStandardValue3 to find a spec row.
	 */
	private String strTagOne;
	private String strTagTwo;
	private String strTagThree;
	/**
	 * Flipped only after a successful GOODS_COLLECT response, so the collect icon follows what the
	 * server accepted rather than the tap itself.
	 */
	private boolean isCollection;// 是否已收藏

	/**
	 * Values 1 to 3 are the share types that AlertDialogShare reports back. Values 4 to 8 are the
	 * tags handed to doCommandHttpJson, and successCallback receives them again to pick its
	 * branch.
	 */
	private final static int SHARE_QQ = 1;
	private final static int SHARE_WX = 2;
	private final static int SHARE_WX_FRIEND = 3;
	private final static int GOODS_COLLECT = 4;
	private final static int GET_GOODS_Detail = 5;
	private final static int GET_GOODS_LIST = 6;
	private final static int GET_GOODS_COMMENT = 7;
	private final static int ADD_SHOPPING_CART = 8;
	/**
	 * Filled from the comma-separated sGoodsMainFigure only while empty. A second detail response
	 * therefore neither rebuilds the pager nor starts another rotation thread.
	 */
	private ArrayList<String> bannerLists = new ArrayList<String>();
	private List<Goods> goodsLists = new ArrayList<Goods>();
	/**
	 * False while a finger is down or moving on the banner, which pauses the automatic page
	 * changes.
	 */
	private boolean isContinue = true;
	/**
	 * Written on the main thread in onDestroy and read in the banner thread's loop. The volatile
	 * keyword makes the write visible so the loop ends.
	 */
	private volatile boolean isDestroyed = false;
	private boolean isLook = false;
	/**
	 * Index of the next banner page to show. The banner thread and the page-change listener on the
	 * main thread both write it, hence the atomic type.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	/**
	 * Distinct values per spec column. Each tag's id is the index of the first spec row that had
	 * that value.
	 */
	private List<Tag> tagListOne = new ArrayList<Tag>();
	private List<Tag> tagListTwo = new ArrayList<Tag>();
	private List<Tag> tagListThree = new ArrayList<Tag>();
	private ArrayList<Comment> commentLists = new ArrayList<Comment>();
	/**
	 * Starts at 1. It is kept in step by the quantity box's watcher and by the plus and minus
	 * buttons, and it is the count sent when adding to the cart or buying.
	 */
	private int goodsCount = 1;
	private boolean isExecuteCollect = false;  //当用户进入页面，如果没有登录。当用户登录成功后，执行收藏
	private StopDoingDialog stopDoingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		// Injection must run before any @ViewInject field is touched; until then those fields are
		// null.
		ViewUtils.inject(this);
		stopDoingDialog = new StopDoingDialog(this, this);
		rl_goods_detail_vp.setFocusable(true);
		rl_goods_detail_vp.setFocusableInTouchMode(true);
		// This activity is the callback, so every response comes back to successCallback or
		// errorCallback.
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		tv_title_bar_title.setText("商品详情");
		sGoodsId = getIntent().getStringExtra("sGoodsId");
		// Strikes through the old price. That price is shown only for the discount activity and
		// hidden for the other ways.
		tv_goods_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_goods_price_old.setVisibility(View.VISIBLE);
		edit_goodsCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text that does not parse as an int, including empty text, returns early, so
				// goodsCount keeps its last value.
				try {
					Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					return;
				}
				if (goodsDetail != null && (goodsDetail.iActivityWay == 1 || goodsDetail.iActivityWay == 2)) {
					if(goodsDetail.iActivityLimit>0){
						// limit is the quota still left today. For example, with iActivityLimit 5
						// and iHasBuyNum 2 the limit is 3, and typing 4 gives iCount 1 and shows
						// the toast. Only the count exactly one past the quota triggers it, so
						// typing 10 stays silent.
						int limit = goodsDetail.iActivityLimit-goodsDetail.iHasBuyNum;
						if (!Utils.isEmpty(s.toString())) {
							int iCount = Integer.parseInt(s.toString())-limit;
							if(iCount==1&&limit>0){
								Utils.showToast(GoodsDetailActivity.this, "每天折扣菜品限购"
										+ goodsDetail.iActivityLimit + "份，超出"
										+ goodsDetail.iActivityLimit + "份恢复原价！");
							}
						}
					}
				}
				if (!Utils.isEmpty(s.toString())) {
					goodsCount = Integer.parseInt(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Tapping a picture in a comment opens ImagePagerActivity with all of that comment's
		// picture urls, starting at the tapped index.
		commentAdapter = new UserCommentAdapter(this,commentLists,new UserCommentAdapter.LookPictureCallback() {
			
			@Override
			public void lookClick(int position, int clickPosition, ArrayList<String> picLists) {
				Intent toImagePagerActivity = new Intent(GoodsDetailActivity.this,ImagePagerActivity.class);
				toImagePagerActivity.putStringArrayListExtra("image_urls", picLists);
                toImagePagerActivity.putExtra("image_index", clickPosition);
                startActivity(toImagePagerActivity);
				
			}
		});
		nslv_goods_comment.setAdapter(commentAdapter);

		goodsAdapter = new AllGoodsAdapter(this, goodsLists);
		nsgv_other_goods.setAdapter(goodsAdapter);
		// Opens a new instance of this same activity for the tapped goods, stacked on top of the
		// current one.
		nsgv_other_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(GoodsDetailActivity.this,GoodsDetailActivity.class).putExtra(
						"sGoodsId", goodsLists.get(position).sId));
			}
		});
		// First load of the detail. The user id and coordinates come from Utils at call time.
		goodsDetail(sGoodsId, Utils.getUserId(this), Utils.getLongitude(this),
				Utils.getLatitude(this));
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// isExecuteCollect is set only when collect was tapped while logged out. Returning from
		// login then reloads the detail, and the detail response sends the collect request.
		if(isExecuteCollect){
			goodsDetail(sGoodsId, Utils.getUserId(this), Utils.getLongitude(this),
					Utils.getLatitude(this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_into_shopping_cart:
			if (MyApplication.isLogin) {
				// Blank text or exactly "0" is refused with a toast. The count actually sent is
				// goodsCount, the last value parsed by the watcher or set by the buttons.
				if (Utils.isEmpty(edit_goodsCount.getText().toString().trim())) {
					Utils.showToast(this, "商品购买数量必须大于0");
				} else {
					if(edit_goodsCount.getText().toString().trim().equals("0")){
						Utils.showToast(this, "商品购买数量必须大于0");
					}else{
						// Picks the spec row whose three values equal the selected tags. If no row
						// matches, sGoodsStandardId is left null.
						sGoodsStandardId = null;
						for (int i = 0; i < standardsLists.size(); i++) {
							if (standardsLists.get(i).sStandardValue1.equals(strTagOne)
									&& standardsLists.get(i).sStandardValue2.equals(strTagTwo)
									&& standardsLists.get(i).sStandardValue3.equals(strTagThree)) {
								sGoodsStandardId = standardsLists.get(i).sId;
								break;
							}
						}
						// The server's message from ADD_SHOPPING_CART is shown as a toast in
						// successCallback.
						addShoppingCart(Utils.getUserId(this), sGoodsId, sGoodsStandardId,
								iSendType, goodsCount);
					}
				}
			} else {
				startActivity(new Intent(GoodsDetailActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.tv_buy_immediately:
			if (MyApplication.isLogin) {
				if (Utils.isEmpty(edit_goodsCount.getText().toString().trim())) {
					Utils.showToast(this, "商品购买数量必须大于0");
				} else {
					if(edit_goodsCount.getText().toString().trim().equals("0")){
						Utils.showToast(this, "商品购买数量必须大于0");
					}else{
						// Uses the same three-value match as the cart branch to pick the spec id.
						sGoodsStandardId = null;
						for (int i = 0; i < standardsLists.size(); i++) {
							if (standardsLists.get(i).sStandardValue1.equals(strTagOne)
									&& standardsLists.get(i).sStandardValue2.equals(strTagTwo)
									&& standardsLists.get(i).sStandardValue3.equals(strTagThree)) {
								sGoodsStandardId = standardsLists.get(i).sId;
								break;
							}
						}
						// Passes the spec id, the send type and the count, the count as a String,
						// to SubmitOrderActivity instead of calling the server here.
						startActivity(new Intent(this, SubmitOrderActivity.class)
							.putExtra("flag", "goods")
							.putExtra("sGoodsStandardId", sGoodsStandardId)
							.putExtra("iSendType", iSendType)
							.putExtra("goodsCount", goodsCount + ""));
					}
				}
			} else {
				startActivity(new Intent(GoodsDetailActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.img_goods_share:
			new AlertDialogShare(this).showDialogShare(this);
			break;
		case R.id.img_goods_collect:
			if(!MyApplication.isLogin){
				// Remembers the pending collect so that onRestart, after the login screen closes,
				// can carry it out.
				isExecuteCollect = true;
				startActivity(new Intent(GoodsDetailActivity.this,LoginActivity.class));
				return;
			}
			if (Utils.isEmpty(sGoodsId)) {
				Utils.showToast(this, "商品收藏失败!");
				return;
			} else {
				// The same request serves both collecting and uncollecting. The success branch
				// flips isCollection and the icon.
				goodsCollect(Utils.getUserId(this), sGoodsId);
			}
			break;
		case R.id.tv_goodsCount_jian:
			// The count never drops below 0. At 0 the box is simply rewritten as "0".
			if (goodsCount > 0) {
				goodsCount = goodsCount - 1;
			}
			edit_goodsCount.setText(goodsCount + "");
			// Keeps the cursor at the end of the box. The setText above also fires the watcher,
			// which parses and stores the same value again.
			edit_goodsCount.setSelection(edit_goodsCount.getText().length());
			break;
		case R.id.tv_goodsCount_jia:
			// Every branch adds one. Only for activity way 1 or 2 with a positive limit does the
			// quota toast appear, using the watcher's rule. For example, with 3 items left the
			// toast shows when the count goes from 3 to 4.
			if (goodsDetail != null && (goodsDetail.iActivityWay == 1 || goodsDetail.iActivityWay == 2)) {
				if(goodsDetail.iActivityLimit>0){
					int limit = goodsDetail.iActivityLimit-goodsDetail.iHasBuyNum;
					goodsCount = goodsCount + 1;
					if(goodsCount-limit==1&&limit>0){
						Utils.showToast(this, "每天折扣菜品限购"
								+ goodsDetail.iActivityLimit + "份，超出"
								+ goodsDetail.iActivityLimit + "份恢复原价！");
					}
					edit_goodsCount.setText(goodsCount + "");
					edit_goodsCount.setSelection(edit_goodsCount.getText().length());
				}else{
					goodsCount = goodsCount + 1;
					edit_goodsCount.setText(goodsCount + "");
					edit_goodsCount.setSelection(edit_goodsCount.getText().length());
				}
			} else {
				goodsCount = goodsCount + 1;
				edit_goodsCount.setText(goodsCount + "");
				edit_goodsCount.setSelection(edit_goodsCount.getText().length());
			}
			break;
		case R.id.tv_goods_ddxf:
			// setDrawableLeft must run first so both drawables exist with bounds before being
			// attached.
			setDrawableLeft();
			tv_goods_ddxf.setCompoundDrawables(drawable_choose, null, null,
					null);
			tv_goods_djps.setCompoundDrawables(drawable_unChoose, null, null,
					null);
			iSendType = 0;
			break;
		case R.id.tv_goods_djps:
			setDrawableLeft();
			tv_goods_ddxf.setCompoundDrawables(drawable_unChoose, null, null,
					null);
			tv_goods_djps.setCompoundDrawables(drawable_choose, null, null,
					null);
			iSendType = 1;
			break;
		case R.id.rl_shop_info:
			// goodsDetail stays null until the detail response is parsed, so the shop links ignore
			// taps before then.
			if (goodsDetail == null) break;
			startActivity(new Intent(this, ShopActivity.class).putExtra(
					"sBusinessId", goodsDetail.sBusinessId));
			break;
		case R.id.rl_goods_comment:
			startActivity(new Intent(this, GoodsCommentActivity.class).putExtra(
					"sGoodsId", sGoodsId));
			break;
		case R.id.rl_other_goods:
			if (goodsDetail == null) break;
			startActivity(new Intent(this, ShopActivity.class).putExtra(
					"sBusinessId", goodsDetail.sBusinessId));
			break;
		case R.id.ll_zxkf:
			if (goodsDetail == null) break;
			startActivity(new Intent(this,ConsultationActivity.class).putExtra("sBusinessId", goodsDetail.sBusinessId));
			break;
		default:
			break;
		}
	}

	/**
	 * 设置左边的按钮图标
	 */
	private void setDrawableLeft() {
		// Reloads both drawables on each call, so callers never see an unbounded or null instance.
		drawable_choose = getResources().getDrawable(R.drawable.img_choose);
		drawable_unChoose = getResources()
				.getDrawable(R.drawable.img_unchoose);
		// 这一步必须要做,否则不会显示
		drawable_choose.setBounds(0, 0, drawable_choose.getMinimumWidth(),
				drawable_choose.getMinimumHeight());
		drawable_unChoose.setBounds(0, 0,
				drawable_unChoose.getMinimumWidth(),
				drawable_unChoose.getMinimumHeight());
	}

	private void initViewPager() {
		// Builds one full-size, centre-cropped ImageView per banner url. Glide loads each url and
		// falls back to img_default_w if a load fails.
		List<View> advPics = new ArrayList<View>();
		advPics.clear();
		for (int i = 0; i < bannerLists.size(); i++) {
			ImageView img = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(layoutParams);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(this).load(bannerLists.get(i))
					.error(R.drawable.img_default_w).into(img);
			advPics.add(img);
		}
		// Resets the page counter to "1" of n, where n is the number of pages built.
		tv_current_position.setText("1");
		tv_current_total.setText(advPics.size() + "");
		goods_detail_vp.setAdapter(new AdvAdapter(advPics));
		goods_detail_vp.setOnPageChangeListener(new GuidePageChangeListener());
		// Returns false so the pager still receives the gesture. The listener only pauses rotation
		// during a drag and resumes it on up or any other action, such as cancel.
		goods_detail_vp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// Until onDestroy, and while not paused, the thread posts the current index to viewHandler
		// and then advances and sleeps in whatOption.
		new Thread(new Runnable() {
			public void run() {
				while (!isDestroyed) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}

		}).start();
	}

	/**
	 * Created on the main thread, so setCurrentItem runs on the UI thread even though the index
	 * comes from the background thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			goods_detail_vp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Advances and wraps the index, then waits 1.5 s. With 3 banners, 2 becomes 3, which is above
	 * 2, so 3 is subtracted and the index returns to 0. An interrupted sleep is ignored.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > bannerLists.size() - 1) {
			what.getAndAdd(-bannerLists.size());
		}
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * onPageSelected copies the selected position into what, so rotation continues from a page the
	 * user swiped to, and it shows position + 1 in the counter.
	 */
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			what.getAndSet(position);
			tv_current_position.setText(position + 1 + "");
		}
	}

	/**
	 * Serves prebuilt views. instantiateItem adds the view for a position to the container and
	 * returns the view itself as the key, which is why isViewFromObject compares by identity.
	 * saveState returns null, so no pager state is kept.
	 */
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			views.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Reads goodsDetail.sGoodsName, so the detail response must already have set goodsDetail.
	 * SHARE_WX passes 0, meaning chat session, and SHARE_WX_FRIEND passes 1, meaning timeline, to
	 * wechatShare.
	 */
	@Override
	public void onClickShareAlertDialog(int type) {
		switch (type) {
		case SHARE_QQ:
			qqShare(goodsDetail.sGoodsName, "欢迎光临悦购!",
					"http://www.store-app.example/Html/Share.html");
			break;
		case SHARE_WX:
			wechatShare(0, goodsDetail.sGoodsName, "欢迎光临悦购!",
					"http://www.store-app.example/Html/Share.html");
			break;
		case SHARE_WX_FRIEND:
			wechatShare(1, goodsDetail.sGoodsName, "欢迎光临悦购!",
					"http://www.store-app.example/Html/Share.html");
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the three tag rows. A click marks the clicked tag selected by id, clears the others
	 * and stores its title. It then finds the spec row matching all three current titles and shows
	 * that row's price. If no row matches, the price shown stays as it was.
	 */
	private void initTag() {
		tlv_one.setTags(tagListOne);
		tlv_one.setOnTagClickListener(new TagListView.OnTagClickListener() {

			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				for (int i = 0; i < tagListOne.size(); i++) {
					if (tagListOne.get(i).getId() == tag.getId()) {
						tagListOne.get(i).setSelect(true);
						strTagOne = tagListOne.get(i).getTitle();
					} else {
						tagListOne.get(i).setSelect(false);
					}
				}
				// Setting the same list again redraws the row so the new selection becomes
				// visible.
				tlv_one.setTags(tagListOne);
				for (int i = 0; i < standardsLists.size(); i++) {
					if (standardsLists.get(i).sStandardValue1.equals(strTagOne)
							&& standardsLists.get(i).sStandardValue2
									.equals(strTagTwo)
							&& standardsLists.get(i).sStandardValue3
									.equals(strTagThree)) {
						// Price by activity way. Way 0 shows dPrice, way 1 shows dPrice1 with
						// dPrice as the struck old price, and way 2 shows dPrice and, in this row
						// only, the "满 dPrice1 减 dPrice2" label. goodsDetail is non-null here
						// because initTag runs only after that check.
						if (goodsDetail.iActivityWay == 0) {
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice));
						} else if (goodsDetail.iActivityWay == 1) {// 菜品折扣
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice1));
							tv_goods_price_old.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice));
						} else if (goodsDetail.iActivityWay == 2) {// 满减
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice));
							tv_goods_detail_manjian.setVisibility(View.VISIBLE);
							tv_goods_detail_manjian.setText("满"
									+ standardsLists.get(i).dPrice1 + "减"
									+ standardsLists.get(i).dPrice2);
						}
						break;
					}
				}
			}
		});
		// Same as row one but for the second value. In way 2 only the price changes, and the
		// full-reduction label keeps its earlier text.
		tlv_two.setTags(tagListTwo);
		tlv_two.setOnTagClickListener(new TagListView.OnTagClickListener() {

			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				for (int i = 0; i < tagListTwo.size(); i++) {
					if (tagListTwo.get(i).getId() == tag.getId()) {
						tagListTwo.get(i).setSelect(true);
						strTagTwo = tagListTwo.get(i).getTitle();
					} else {
						tagListTwo.get(i).setSelect(false);
					}
				}
				tlv_two.setTags(tagListTwo);
				for (int i = 0; i < standardsLists.size(); i++) {
					if (standardsLists.get(i).sStandardValue1.equals(strTagOne)
							&& standardsLists.get(i).sStandardValue2
									.equals(strTagTwo)
							&& standardsLists.get(i).sStandardValue3
									.equals(strTagThree)) {
						if (goodsDetail.iActivityWay == 0) {
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice));
						} else if (goodsDetail.iActivityWay == 1) {// 菜品折扣
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice1));
							tv_goods_price_old.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice));
						} else if (goodsDetail.iActivityWay == 2) {// 满减
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice));
						}
						break;
					}
				}
			}
		});
		// Same as row two but for the third value.
		tlv_three.setTags(tagListThree);
		tlv_three.setOnTagClickListener(new TagListView.OnTagClickListener() {

			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				for (int i = 0; i < tagListThree.size(); i++) {
					if (tagListThree.get(i).getId() == tag.getId()) {
						tagListThree.get(i).setSelect(true);
						strTagThree = tagListThree.get(i).getTitle();
					} else {
						tagListThree.get(i).setSelect(false);
					}
				}
				tlv_three.setTags(tagListThree);
				for (int i = 0; i < standardsLists.size(); i++) {
					if (standardsLists.get(i).sStandardValue1.equals(strTagOne)
							&& standardsLists.get(i).sStandardValue2
									.equals(strTagTwo)
							&& standardsLists.get(i).sStandardValue3
									.equals(strTagThree)) {
						if (goodsDetail.iActivityWay == 0) {
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice));
						} else if (goodsDetail.iActivityWay == 1) {// 菜品折扣
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice1));
							tv_goods_price_old.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice));
						} else if (goodsDetail.iActivityWay == 2) {// 满减
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(i).dPrice));
						}
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Shows a non-cancelable dialog with the store logo and the ordering hours from the detail
	 * data. If any key is missing, the exception is swallowed and no dialog appears. Closing the
	 * dialog reaches closeActivity.
	 */
	private void bIsClose(JSONObject object){
		try {
			stopDoingDialog.builder()
			.setImage(object.getString("sStoreLogo"))
			.setMsg("营业时间：\t"+object.getString("sOrderStartTime")+"-"+object.getString("sOrderEndTime"))
			.setCancelable(false).show();
		} catch (Exception e) {
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		// Dismissed first for every tag, because each request showed the same dialog.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// A non-zero code shows the message and hands off to Utils.intentLogin whatever the
			// tag. isSuccess is then checked separately inside each branch.
			if (code == 0) {
				switch (tag) {
				case GOODS_COLLECT:
					Utils.showToast(this, object.getString("message"));
					if(UtilJSONHelper.isSuccess(result)){
						if (isCollection) {
							img_goods_collect.setImageResource(R.drawable.img_collect);
							isCollection = false;
						} else {
							img_goods_collect.setImageResource(R.drawable.img_collected);
							isCollection = true;
						}
					}
					break;
				case GET_GOODS_Detail:
					if (UtilJSONHelper.isSuccess(result)) {
						// "data" is read as a string and parsed again into its own object.
						JSONObject dataObject = new JSONObject(object.getString("data"));
						boolean isClose = dataObject.getBoolean("bIsClosed");
						// For a closed store only the dialog is shown. Nothing else on the page is
						// filled in and no further requests are made.
						if(isClose){
							bIsClose(dataObject);
							return;
						}
						
						isCollection = dataObject.getBoolean("isCollection");
						if (isCollection) {
							img_goods_collect.setImageResource(R.drawable.img_collected);
						} else {
							img_goods_collect.setImageResource(R.drawable.img_collect);
							// Sends the collect left pending from the logged-out tap, but only if
							// the goods is not already collected. The flag is cleared first so the
							// request goes out once.
							if(isExecuteCollect){
								isExecuteCollect = false;
								goodsCollect(Utils.getUserId(this), sGoodsId);
							}
						}
						
						goodsDetail = UtilJSONHelper.getSingleBean(
								dataObject.getString("goods"),
								GoodsDetail.class);
						if (goodsDetail == null) {
							Utils.showToast(this, "商品详情获取失败！");
							return;
						}
						// Rebuilds the spec list from scratch so a reload does not duplicate rows.
						JSONArray standardArray = new JSONArray(dataObject.getString("standard"));
						standardsLists.clear();
						GoodsStandard goodsStandard;
						for (int i = 0; i < standardArray.length(); i++) {
							goodsStandard = UtilJSONHelper.getSingleBean(standardArray.getJSONObject(i)
									.toString(), GoodsStandard.class);
							standardsLists.add(goodsStandard);
						}
						if (bannerLists.size() == 0
								&& !Utils.isEmpty(goodsDetail.sGoodsMainFigure)) {
							String[] strPic = goodsDetail.sGoodsMainFigure
									.split(",");
							bannerLists.clear();
							for (int i = 0; i < strPic.length; i++) {
								bannerLists.add(strPic[i]);
							}
							initViewPager();
						}

						// Initial prices from spec row 0; the switch below overwrites them by
						// activity way. This and the following get(0) calls need at least one spec
						// row.
						tv_goods_price.setText("¥"
								+ Utils.doubleTwo(standardsLists.get(0).dPrice1));
						tv_goods_price_old.setText("¥"
								+ Utils.doubleTwo(standardsLists.get(0).dPrice));
						tv_goods_detail_name.setText(goodsDetail.sGoodsName);
						tv_distance.setText(goodsDetail.distance+ "km ");
						if (goodsDetail.iActivityWay == 1
								|| goodsDetail.iActivityWay == 2) {
							if(goodsDetail.iActivityLimit>0){
								tv_goods_detail_xiangou.setText("每人限购："
										+ goodsDetail.iActivityLimit);
							}else{
								tv_goods_detail_xiangou.setText("每人限购："
										+ "不限购");
							}
							
							// With a limit of zero the quantity box becomes "0". The watcher then
							// sets goodsCount to 0, so the cart and buy clicks refuse until the
							// user raises it.
							if(goodsDetail.iActivityLimit==0){
								edit_goodsCount.setText("0");
							}
							// Drops the last three characters of each time string. For example,
							// "12:30:45" becomes "12:30".
							String startTime = goodsDetail.dActivityStartTime.substring(0,goodsDetail.dActivityStartTime.length()-3);
							String endtTime = goodsDetail.dActivityEndTime.substring(0, goodsDetail.dActivityEndTime.length()-3);
							tv_goods_detail_active_time.setText("活动时间："+ startTime+"~"+endtTime);
						} else {
							tv_goods_detail_xiangou.setVisibility(View.GONE);
							view_line_xaingou.setVisibility(View.GONE);
							tv_goods_detail_active_time
									.setVisibility(View.GONE);
							view_line_active_time.setVisibility(View.GONE);
						}

						tv_goods_sale_count.setText("已售：" + goodsDetail.iSaleNumber + "件");
						switch (goodsDetail.iActivityWay) {
						case 0:// 正常
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(0).dPrice));
							// The points price is the shown price times 25. For example, 3.2 gives
							// 80, which is then passed to Utils.doubleTwo.
							tv_need_score.setText("积分购买:"
									+ Utils.doubleTwo((standardsLists.get(0).dPrice * 25)));
							tv_goods_price_old.setVisibility(View.INVISIBLE);
							img_goods_detail_chuxiao.setVisibility(View.GONE);
							tv_goods_detail_manjian.setVisibility(View.GONE);
							break;
						case 1:// 菜品折扣
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(0).dPrice1));
							tv_goods_price_old.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(0).dPrice));
							tv_need_score.setText("积分购买:"
									+ Utils.doubleTwo((standardsLists.get(0).dPrice1 * 25)));
							img_goods_detail_chuxiao.setVisibility(View.VISIBLE);
							tv_goods_detail_manjian.setVisibility(View.INVISIBLE);
							break;
						case 2:// 满减
							tv_goods_price.setText("¥"
									+ Utils.doubleTwo(standardsLists.get(0).dPrice));
							tv_need_score.setText("积分购买:"
									+ Utils.doubleTwo((standardsLists.get(0).dPrice * 25)));
							tv_goods_price_old.setVisibility(View.INVISIBLE);
							img_goods_detail_chuxiao.setVisibility(View.INVISIBLE);
							tv_goods_detail_manjian.setVisibility(View.VISIBLE);
							tv_goods_detail_manjian.setText("满"
									+ standardsLists.get(0).dPrice1 + "减"
									+ standardsLists.get(0).dPrice2);
							break;
						default:
							break;
						}
						tv_standard_one.setText(standardsLists.get(0).sStandardName1);
						tv_standard_two.setText(standardsLists.get(0).sStandardName2);
						tv_standard_three
								.setText(standardsLists.get(0).sStandardName3);

						// Builds one tag per column for every spec row, with id set to the row
						// index, but adds a tag only if its title is not already in that list. For
						// example, rows (L, hot), (L, mild) and (S, hot) give row one tags L with
						// id 0 and S with id 2, and row two tags hot with id 0 and mild with id 1.
						// Ids stay unique within each list, which the click handlers rely on.
						tagListOne.clear();
						tagListTwo.clear();
						tagListThree.clear();
						for (int i = 0; i < standardsLists.size(); i++) {
							Tag tag_one = new Tag();
							Tag tag_two = new Tag();
							Tag tag_three = new Tag();

							tag_one.setId(i);
							tag_two.setId(i);
							tag_three.setId(i);

							if (i == 0) {
								tag_one.setSelect(true);
								tag_two.setSelect(true);
								tag_three.setSelect(true);
							} else {
								tag_one.setSelect(false);
								tag_two.setSelect(false);
								tag_three.setSelect(false);
							}
							tag_one.setChecked(true);
							tag_two.setChecked(true);
							tag_three.setChecked(true);

							tag_one.setTitle(standardsLists.get(i).sStandardValue1);
							tag_two.setTitle(standardsLists.get(i).sStandardValue2);
							tag_three.setTitle(standardsLists.get(i).sStandardValue3);

							if (i != 0) {
								boolean isHasOne = false;
								for (int j = 0; j < tagListOne.size(); j++) {
									if (standardsLists.get(i).sStandardValue1
											.equals(tagListOne.get(j).getTitle())) {
										isHasOne = true;
									}
								}
								if (!isHasOne) {
									tagListOne.add(tag_one);
								}
							} else {
								tagListOne.add(tag_one);
							}

							if (i != 0) {
								boolean isHasTwo = false;
								for (int j = 0; j < tagListTwo.size(); j++) {
									if (standardsLists.get(i).sStandardValue2
											.equals(tagListTwo.get(j).getTitle())) {
										isHasTwo = true;
									}
								}
								if (!isHasTwo) {
									tagListTwo.add(tag_two);
								}
							} else {
								tagListTwo.add(tag_two);
							}
							if (i != 0) {
								boolean isHasThree = false;
								for (int j = 0; j < tagListThree.size(); j++) {
									if (standardsLists.get(i).sStandardValue3
											.equals(tagListThree.get(j)
													.getTitle())) {
										isHasThree = true;
									}
								}
								if (!isHasThree) {
									tagListThree.add(tag_three);
								}
							} else {
								tagListThree.add(tag_three);
							}
						}
						// The initial selection is row 0's values, matching the tags marked
						// selected above.
						strTagOne = standardsLists.get(0).sStandardValue1;
						strTagTwo = standardsLists.get(0).sStandardValue2;
						strTagThree = standardsLists.get(0).sStandardValue3;
						// An empty value in row 0 hides that tag row and its divider. Row one is
						// always shown.
						if (Utils.isEmpty(strTagTwo)) {
							tlv_two.setVisibility(View.GONE);
							view_line_standard_two.setVisibility(View.GONE);
						}
						if (Utils.isEmpty(strTagThree)) {
							tlv_three.setVisibility(View.GONE);
							view_line_standard_three.setVisibility(View.GONE);
						}
						initTag();
						// When both modes are offered, both buttons show and ddxf starts selected.
						// With only one, only that one shows, with its type. When neither is
						// offered, both show with type 0 and no icons.
						if (goodsDetail.bIsInDoor && goodsDetail.bIsSend) {
							tv_goods_ddxf.setVisibility(View.VISIBLE);
							tv_goods_djps.setVisibility(View.VISIBLE);
							iSendType = 0;
							setDrawableLeft();
							tv_goods_ddxf.setCompoundDrawables(drawable_choose,
									null, null, null);
							tv_goods_djps.setCompoundDrawables(
									drawable_unChoose, null, null, null);
						} else if(goodsDetail.bIsInDoor && !goodsDetail.bIsSend){
							tv_goods_ddxf.setVisibility(View.VISIBLE);
							tv_goods_djps.setVisibility(View.GONE);
							iSendType = 0;
						}else if(!goodsDetail.bIsInDoor && goodsDetail.bIsSend){
							tv_goods_ddxf.setVisibility(View.GONE);
							tv_goods_djps.setVisibility(View.VISIBLE);
							iSendType = 1;
							setDrawableLeft();
							tv_goods_djps.setCompoundDrawables(drawable_choose,
									null, null, null);
						}else if(!goodsDetail.bIsInDoor && !goodsDetail.bIsSend){
							tv_goods_ddxf.setVisibility(View.VISIBLE);
							tv_goods_djps.setVisibility(View.VISIBLE);
							iSendType = 0;
						}
						tv_shop_name.setText(goodsDetail.sStoreName);
						tv_shop_address.setText(goodsDetail.sAddress);
						tv_comment_score.setText(goodsDetail.iScore + "分");
						// The rating bar gets iScore rounded up.
						rb_comment.setRating((float) Math.ceil(goodsDetail.iScore));
						wv_goods_detail.setBackgroundResource(R.color.page_bg);
						// Clears the WebView background so the page background shows through
						// behind the HTML description.
						wv_goods_detail.setBackgroundColor(Color.argb(0, 0, 0, 0));
						wv_goods_detail.loadDataWithBaseURL(null,Utils.getNewContent(goodsDetail.sGoodsDetail),"text/html", "UTF-8", null);
						
						// These requests run only after the detail arrives, because the list needs
						// sBusinessId. The current goods is excluded from it.
						getGoodsList(Utils.getLongitude(this),
								Utils.getLatitude(this),
								goodsDetail.sBusinessId, sGoodsId);
						goodsComment(sGoodsId);
					} else {
						// A failed detail response closes the page after the toast.
						Utils.showToast(this, object.getString("message"));
						finish();
					}
					break;
				case GET_GOODS_LIST:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject dataObject = new JSONObject(object.getString("data"));
						JSONArray dataArray = new JSONArray(dataObject.getString("data"));
						goodsLists.clear();
						for (int i = 0; i < dataArray.length(); i++) {
							// Reuses the goods field as a temporary for each parsed item; the
							// adapter reads goodsLists.
							goods = UtilJSONHelper.getSingleBean(dataArray.getJSONObject(i).toString(), Goods.class);
							goodsLists.add(goods);
						}
						goodsAdapter.notifyDataSetChanged();
					}
					break;
				case GET_GOODS_COMMENT:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject dataObject = new JSONObject(object.getString("data"));
						String tatal = dataObject.getString("total");
						tv_comment_count.setText("评价(" + tatal + ")");
						JSONArray dataArray = new JSONArray(dataObject.getString("data"));
						commentLists.clear();
						for (int i = 0; i < dataArray.length(); i++) {
							comment = UtilJSONHelper.getSingleBean(dataArray.getJSONObject(i).toString(), Comment.class);
							// Comment images come as one comma-separated string. Splitting it
							// fills picLists, which the picture callback later opens.
							if (!Utils.isEmpty(comment.sCommentImg)) {
								String[] strPic = comment.sCommentImg.split(",");
								for (int j = 0; j < strPic.length; j++) {
									comment.picLists.add(strPic[j]);
								}
							}
							commentLists.add(comment);
						}
						commentAdapter.notifyDataSetChanged();
					}
					break;
				case ADD_SHOPPING_CART:
					Utils.showToast(this, object.getString("message"));
					break;
				default:
					break;
				}
			} else {
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		// Any failed request ends here with the same toast, whichever tag it carried.
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}

	/**
	 * Every request follows the same pattern. It builds JSON with method, appkey, timestamp and a
	 * 10-character noncestr plus its own fields. Utils.setSign turns the whole JSON into the body,
	 * the loading dialog is shown, and the tag routes the reply. An exception is only logged.
	 */
	private void goodsDetail(String sGoodsId, String sMemberId, String lng,
			String lat) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "goods.detail");
			object.put("appkey", "YOUR_APPKEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sGoodsId", sGoodsId);
			object.put("sMemberId", sMemberId);
			object.put("lng", lng);
			object.put("lat", lat);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_GOODS_Detail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for page 1 with 4 rows of this shop's goods, sorted by iSaleNumber descending, with
	 * empty keyword, category and county, and leaving out sNotSearchGoodsId.
	 */
	private void getGoodsList(String lng, String lat, String sBusinessId,
			String sNotSearchGoodsId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "goods.query.list");
			object.put("appkey", "YOUR_APPKEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));

			JSONObject paramObject = new JSONObject();
			paramObject.put("rows", 4);
			paramObject.put("page", 1);
			paramObject.put("sort", "iSaleNumber");
			paramObject.put("order", "desc");
			paramObject.put("keyword", "");
			object.put("param", paramObject);

			object.put("sCategoryID", "");
			object.put("CountyID", "");
			object.put("lng", lng);
			object.put("lat", lat);
			object.put("sBusinessId", sBusinessId);
			object.put("sNotSearchGoodsId", sNotSearchGoodsId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_GOODS_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for page 1 with 2 rows of comments. The total count in the reply fills the comment
	 * header.
	 */
	private void goodsComment(String sGoodsID) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "goods.comment.list");
			object.put("appkey", "YOUR_APPKEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));

			JSONObject paramObject = new JSONObject();
			paramObject.put("rows", 2);
			paramObject.put("page", 1);
			object.put("param", paramObject);

			object.put("sGoodsID", sGoodsID);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_GOODS_COMMENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same method call both collects and uncollects. The new state is taken from the success
	 * branch, not assumed here.
	 */
	private void goodsCollect(String loginmemberId, String sGoodsId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.collection.goods");
			object.put("appkey", "YOUR_APPKEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sGoodsId", sGoodsId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GOODS_COLLECT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addShoppingCart(String loginmemberId, String sGoodsId,
			String sGoodsStandard, int iSendType, int iBuyNo) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "cart.add");
			object.put("appkey", "YOUR_APPKEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sGoodsId", sGoodsId);
			// sGoodsStandard may be null when no spec row matched. The org.json put with a null
			// value removes the key instead of storing null.
			object.put("sGoodsStandard", sGoodsStandard);
			object.put("iSendType", iSendType);
			object.put("iBuyNo", iBuyNo);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, ADD_SHOPPING_CART);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to super; no request code is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A flag of 0 sends to a chat session and any other value to the timeline. The thumbnail is
	 * decoded from share_logo, and the transaction is the current time in milliseconds.
	 */
	private void wechatShare(int flag, String title, String content, String url) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_logo);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		MyApplication.api.sendReq(req);
	}

	/**
	 * Shares through the ShareSDK QQ platform, using the same url for both title and site. The
	 * listener reports success, failure or cancel with a toast.
	 */
	private void qqShare(String title, String content, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setText(content);
		sp.setImageUrl("http://www.store-app.example/Content/logo.png");
		sp.setSiteUrl(url);

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Toast.makeText(GoodsDetailActivity.this, "分享失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Toast.makeText(GoodsDetailActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Toast.makeText(GoodsDetailActivity.this, "取消分享",
						Toast.LENGTH_SHORT).show();
			}
		});
		qq.share(sp);
	}

	@Override
	protected void onDestroy() {
		// Ends the banner loop and drops queued page messages, so viewHandler does not move the
		// pager after destroy. The thread may still finish its current sleep first.
		isDestroyed = true;
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void closeActivity() {
		finish();
	}
}
