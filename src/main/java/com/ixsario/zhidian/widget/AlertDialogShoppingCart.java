/*
 * Shows the shopping cart as a bottom dialog that lists the bought goods with the total and item
 * count, and leads on to choosing a delivery mode. The dialog, the list adapter and the total
 * views are static, so each showDialogShare replaces them and other code can reach the latest cart
 * through them. Row actions go through CartAdapter to the cart listener, and the delete text
 * clears the cart. Submit either opens SelectSendTypeActivity or shows AlertDialogSendType,
 * depending on FragmentShopGoods.isSendType.
 */
package com.ixsario.zhidian.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.CartAdapter;
import com.ixsario.zhidian.entity.GoodsStandard;
import com.ixsario.zhidian.entity.ShopGoodsEntity;
import com.ixsario.zhidian.fragment.FragmentShopGoods;
import com.ixsario.zhidian.ui.SelectSendTypeActivity;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.AlertDialogSendType.OnClickSendAlertDialogListener;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogShoppingCart {

	/**
	 * onClickCarAlertDialog is handed to CartAdapter for row events; clearCart is called by the
	 * delete text.
	 */
	public interface OnClickShoppingCartAlertDialogListener {
		public void onClickCarAlertDialog(int type,
				GoodsStandard goodsStandard, int num);

		public void clearCart();

	}

	private Activity context;
	private OnClickShoppingCartAlertDialogListener onClickAlertDialogListener;
	private OnClickSendAlertDialogListener onClickSendAlertDialogListener;

	/**
	 * These static fields are overwritten by every showDialogShare, so they hold only the most
	 * recent instance's views and adapter. They are null until a cart has been shown.
	 */
	public static Dialog dialog;

	public static CartAdapter djpsAdapter;

	private Button btn_send_type_action;// 提交订单
	private TextView tv_delete;
	private ImageView ivshopgoods1;
	public static TextView tv_send_type_money, tv_send_type_num;

	private ListView prlv_djps;

	private String totalMoney;

	private String totalNum;

	/**
	 * The constructor replaces this with the caller's list, and the adapter receives that same
	 * reference.
	 */
	public List<ShopGoodsEntity> buyGoods = new ArrayList<ShopGoodsEntity>();

	public AlertDialogShoppingCart(
			Activity context,
			OnClickShoppingCartAlertDialogListener onClickAlertDialogListener,
			List<ShopGoodsEntity> buyGoods, String totalMoney,
			String totalNum, OnClickSendAlertDialogListener onClickSendAlertDialogListener) {
		this.onClickAlertDialogListener = onClickAlertDialogListener;
		this.onClickSendAlertDialogListener = onClickSendAlertDialogListener;
		this.context = context;
		this.buyGoods = buyGoods;
		this.totalMoney = totalMoney;
		this.totalNum = totalNum;
	}

	public void showDialogShare() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_shoppingcart, null);

		prlv_djps = (ListView) view.findViewById(R.id.prlv_djps);
		tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		ivshopgoods1 = (ImageView) view.findViewById(R.id.ivshopgoods1);

		tv_send_type_money = (TextView) view
				.findViewById(R.id.tv_send_type_money);

		// totalMoney must parse as a double, since Double.parseDouble throws on null or
		// non-numeric text.
		tv_send_type_money.setText(Html.fromHtml("合计：￥<font color='#FFd543'>"
				+ Utils.doubleTwo(Double.parseDouble(totalMoney))+ "</font>"));
		tv_send_type_num = (TextView) view.findViewById(R.id.tv_send_type_num);
		tv_send_type_num.setText("共" + totalNum + "件");
		btn_send_type_action = (Button) view
				.findViewById(R.id.btn_send_type_action);

		// The third constructor argument is null; row events go to the cart listener.
		djpsAdapter = new CartAdapter(context, buyGoods, null,
				onClickAlertDialogListener);
		prlv_djps.setAdapter(djpsAdapter);

		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);

		dialog.setContentView(view, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.FILL_PARENT;// 设置宽度
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		setLayout();
		dialog.show();

	}

	private void setLayout() {

		ivshopgoods1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickAlertDialogListener.clearCart();
				dialog.dismiss();
			}
		});

		btn_send_type_action.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag and the totals are read from FragmentShopGoods statics at click time,
				// rather than from the totalMoney and totalNum passed to this constructor.
				if (FragmentShopGoods.isSendType) {
					context.startActivity(new Intent(context,
							SelectSendTypeActivity.class));
				} else {
					AlertDialogSendType dialogSendType = new AlertDialogSendType(context, onClickSendAlertDialogListener, FragmentShopGoods.totleMoey+"", FragmentShopGoods.totleNum+"");
					dialogSendType.showDialogShare();
				}
				// The cart dialog closes in both branches. The send-type dialog is a separate
				// Dialog and stays open.
				dialog.dismiss();
			}
		});

	}
}
