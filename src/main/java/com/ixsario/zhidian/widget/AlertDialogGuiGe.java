/*
 * Builds a bottom sheet where the user picks one value for each of up to three specification
 * attributes of a goods item, then reports the matching GoodsStandard. showDialogShare first runs
 * getTagValue, which turns the entity's goodsStandards into three de-duplicated tag lists. It then
 * inflates the layout, hides each attribute row whose list is empty, wires the listeners and shows
 * the dialog. Each tag click updates the selected title for its row and calls getGoodsStandrd,
 * which finds the standard whose three values equal the three selected titles. The tag lists, the
 * selected titles and goodsStandard are fields shared by these steps and by the button callbacks.
 */
package com.ixsario.zhidian.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.GoodsStandard;
import com.ixsario.zhidian.entity.ShopGoodsEntity;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.TagListView.OnTagClickListener;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogGuiGe {

	private Activity context;
	private OnClickAlertDialogListener onClickAlertDialogListener;
	private Dialog dialog;

	private Button btn_guige_cancel;// 取消
	private Button btn_guige_po;

	private RelativeLayout rl_dialog_guige_one; // 展示第一
	private RelativeLayout rl_dialog_guige_two; // 展示第二
	private RelativeLayout rl_dialog_guige_the; // 展示第三
	private TagListView tlv_one;// 展示第一
	private TagListView tlv_two;// 展示第二
	private TagListView tlv_the;// 展示第三
	private TextView tv1, tv2, tv3;

	/**
	 * Tags for each attribute. A list holds at most one tag per distinct non-empty value, and a
	 * tag's id is the index of the first standard that carries that value.
	 */
	private List<Tag> tag1 = new ArrayList<Tag>();
	private List<Tag> tag2 = new ArrayList<Tag>();
	private List<Tag> tag3 = new ArrayList<Tag>();

	/**
	 * The currently selected value for each attribute, which getGoodsStandrd compares against the
	 * standards' values. getTagValue does not reset them, so if the first standard has an empty
	 * value for an attribute, that row keeps whatever title it held before.
	 */
	private String strTagOne = "";
	private String strTagTwo = "";
	private String strTagThtree = "";

	/**
	 * The last standard matched by getGoodsStandrd. It stays null if no standard has matched yet,
	 * and keeps its old value when a later selection matches none.
	 */
	private GoodsStandard goodsStandard;// 规格信息
	private List<GoodsStandard> standardsLists = new ArrayList<GoodsStandard>();

	private ShopGoodsEntity shopGoodsEntity;

	public AlertDialogGuiGe(Activity context, ShopGoodsEntity mshopGoodsEntity,
			OnClickAlertDialogListener onClickAlertDialogListener) {
		this.context = context;
		this.onClickAlertDialogListener = onClickAlertDialogListener;
		shopGoodsEntity = mshopGoodsEntity;
	}

	/**
	 * getTagValue must run before the rows are filled, because each row's visibility and tags
	 * depend on the lists it builds.
	 */
	public void showDialogShare() {
		getTagValue();
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_guige, null);

		rl_dialog_guige_one = (RelativeLayout) view
				.findViewById(R.id.rl_dialog_guige_one);
		rl_dialog_guige_two = (RelativeLayout) view
				.findViewById(R.id.rl_dialog_guige_two);
		rl_dialog_guige_the = (RelativeLayout) view
				.findViewById(R.id.rl_dialog_guige_the);

		tv1 = (TextView) view.findViewById(R.id.tv1);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv3 = (TextView) view.findViewById(R.id.tv3);

		tlv_one = (TagListView) view.findViewById(R.id.tlv_one);
		tlv_two = (TagListView) view.findViewById(R.id.tlv_two);
		tlv_the = (TagListView) view.findViewById(R.id.tlv_the);
		btn_guige_cancel = (Button) view.findViewById(R.id.btn_guige_cancel);
		btn_guige_po = (Button) view.findViewById(R.id.btn_guige_po);
		// An empty row is hidden. A shown row takes its label from the first standard's attribute
		// name, which is safe because tags only exist when goodsStandards has entries.
		if (tag1 == null || tag1.size() == 0) {
			rl_dialog_guige_one.setVisibility(View.GONE);
		} else {
			tlv_one.setTags(tag1);
			rl_dialog_guige_one.setVisibility(View.VISIBLE);
			tv1.setText(shopGoodsEntity.goodsStandards.get(0).sStandardName1);
		}

		if (tag2 == null || tag2.size() == 0) {
			rl_dialog_guige_two.setVisibility(View.GONE);
		} else {
			tlv_two.setTags(tag2);
			rl_dialog_guige_two.setVisibility(View.VISIBLE);
			tv2.setText(shopGoodsEntity.goodsStandards.get(0).sStandardName2);

		}

		if (tag3 == null || tag3.size() == 0) {
			rl_dialog_guige_the.setVisibility(View.GONE);
		} else {
			tlv_the.setTags(tag3);
			rl_dialog_guige_the.setVisibility(View.VISIBLE);
			tv3.setText(shopGoodsEntity.goodsStandards.get(0).sStandardName3);
		}

		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);

		dialog.setContentView(view, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.FILL_PARENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		// Listeners are attached only after every view above has been looked up, because setLayout
		// dereferences them.
		setLayout();
		dialog.show();

	}

	private void setLayout() {

		btn_guige_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons dismiss first and then report the current goodsStandard, which may
				// be null: type 1 for btn_guige_cancel and type 2 for btn_guige_po.
				dialog.dismiss();
				onClickAlertDialogListener.onClickShareAlertDialog(1,
						goodsStandard);
			}
		});

		btn_guige_po.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onClickAlertDialogListener.onClickShareAlertDialog(2,
						goodsStandard);
			}
		});

		tlv_one.setOnTagClickListener(new OnTagClickListener() {

			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				// Selection is exclusive within a row. The tag whose id equals the clicked tag's
				// id is marked selected and its title recorded, and all others are cleared.
				// setTags then redraws the row and the standard is looked up again.
				for (int i = 0; i < tag1.size(); i++) {
					if (tag1.get(i).getId() == tag.getId()) {
						tag1.get(i).setSelect(true);
						strTagOne = tag1.get(i).getTitle();
					} else {
						tag1.get(i).setSelect(false);
					}
				}
				tlv_one.setTags(tag1);
				getGoodsStandrd();
			}
		});

		tlv_two.setOnTagClickListener(new OnTagClickListener() {

			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				for (int i = 0; i < tag2.size(); i++) {
					if (tag2.get(i).getId() == tag.getId()) {
						tag2.get(i).setSelect(true);
						strTagTwo = tag2.get(i).getTitle();
					} else {
						tag2.get(i).setSelect(false);
					}
				}
				tlv_two.setTags(tag2);
				getGoodsStandrd();
			}
		});

		tlv_the.setOnTagClickListener(new OnTagClickListener() {

			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				for (int i = 0; i < tag3.size(); i++) {
					if (tag3.get(i).getId() == tag.getId()) {
						tag3.get(i).setSelect(true);
						strTagThtree = tag3.get(i).getTitle();
					} else {
						tag3.get(i).setSelect(false);
					}
				}
				tlv_the.setTags(tag3);
				getGoodsStandrd();
			}
		});

	}

	/**
	 * Rebuilds the three tag lists from goodsStandards. For each index i it makes one tag per
	 * attribute with id i, selected only when i is 0. Index 0 adds its tag if the value is
	 * non-empty and records that value as the initial selection. Later indexes add a tag only if
	 * the value is non-empty and no tag already in the list has the same title. For example,
	 * value1 = red, blue, red and value2 = S, S, M give tag1 = red(id 0), blue(id 1) and tag2 =
	 * S(id 0), M(id 2).
	 */
	private void getTagValue() {
		tag1.clear();
		tag2.clear();
		tag3.clear();
		// standardsLists now refers to the entity's own list.
		standardsLists = shopGoodsEntity.goodsStandards;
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
				if (Utils.isEmpty(tag_one.getTitle())) {
					isHasOne = true;
				}
				for (int j = 0; j < tag1.size(); j++) {
					// equals is called on this standard's value1, so that value must not be null
					// once tag1 has entries.
					if (standardsLists.get(i).sStandardValue1.equals(tag1.get(j)
							.getTitle()) || Utils.isEmpty(tag1.get(j).getTitle())) {
						isHasOne = true;
					}
				}

				if (!isHasOne) {
					tag1.add(tag_one);
				}
			} else {
				if (!Utils.isEmpty(tag_one.getTitle())) {
					tag1.add(tag_one);
					strTagOne = tag_one.getTitle();
				}
			}

			if (i != 0) {
				boolean isHasTwo = false;
				if (Utils.isEmpty(tag_two.getTitle())) {
					isHasTwo = true;
				}
				for (int j = 0; j < tag2.size(); j++) {
					if (standardsLists.get(i).sStandardValue2.equals(tag2.get(j)
							.getTitle()) || Utils.isEmpty(tag2.get(j).getTitle())) {
						isHasTwo = true;
					}
				}
				if (!isHasTwo) {
					tag2.add(tag_two);
				}
			} else {
				if (!Utils.isEmpty(tag_two.getTitle())) {
					tag2.add(tag_two);
					strTagTwo = tag_two.getTitle();
				}
			}

			if (i != 0) {
				boolean isHasThree = false;
				if (Utils.isEmpty(tag_three.getTitle())) {
					isHasThree = true;
				}
				for (int j = 0; j < tag3.size(); j++) {
					if (standardsLists.get(i).sStandardValue3.equals(tag3.get(j)
							.getTitle()) || Utils.isEmpty(tag3.get(j).getTitle())) {
						isHasThree = true;
					}
				}
				if (!isHasThree) {
					tag3.add(tag_three);
				}
			} else {
				if (!Utils.isEmpty(tag_three.getTitle())) {
					tag3.add(tag_three);
					strTagThtree = tag_three.getTitle();
				}
			}
			// This runs on every pass, but the selected titles only change at i == 0. The match
			// found after the first pass is therefore the one that stands.
			getGoodsStandrd();
		}
	}

	/**
	 * A linear search for the first standard whose three values all equal the selected titles. If
	 * none matches, goodsStandard is left unchanged. Every value reached by the comparison must be
	 * non-null.
	 */
	private void getGoodsStandrd() {
		for (int i = 0; i < shopGoodsEntity.goodsStandards.size(); i++) {
			if (shopGoodsEntity.goodsStandards.get(i).sStandardValue1
					.equals(strTagOne)
					&& shopGoodsEntity.goodsStandards.get(i).sStandardValue2
							.equals(strTagTwo)
					&& shopGoodsEntity.goodsStandards.get(i).sStandardValue3
							.equals(strTagThtree)) {
				goodsStandard = shopGoodsEntity.goodsStandards.get(i);
				break;
			}
		}
	}

	/**
	 * type 1 is sent by the cancel button and 2 by the confirm button.
	 */
	public interface OnClickAlertDialogListener {
		public void onClickShareAlertDialog(int type, GoodsStandard goodsStandard);
	}
}
