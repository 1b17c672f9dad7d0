/*
 * Exercises the address book: the manager list, the add and edit form, the default and delete
 * actions, and the picker used when submitting an order. Screens load from the server
 * asynchronously, so after each change the test pauses and resumes the owning screen, which makes
 * it reload, then waits for the expected rows. Server state is read back through call to confirm
 * order, default flags and deletion. The picker writes its choice into SubmitOrderActivity's
 * static fields, which are reset first so the checks see only this pick.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.rows;
import static com.ixsario.zhidian.TestSupport.shownRow;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.type;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Addresses: list, add, edit, delete, set default, pick one. */
@RunWith(RobolectricTestRunner.class)
public class MyAddressManagerActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		awaitServer();
	}

	/**
	 * The member's address list as the server orders it; the checks below show the default coming
	 * first.
	 */
	private static JSONArray addresses(String memberId) throws Exception {
		return call("member.address.get.list", "loginmemberId", memberId).getJSONObject("data").getJSONArray("addressList");
	}

	/** Fills the address form and saves it; waits until the screen closes. */
	private static void save(AddAddressActivity form, String name, String phone, String detail) {
		type(form, R.id.edit_contact_name, name);
		type(form, R.id.edit_contact_phone, phone);
		type(form, R.id.edit_detail_address, detail);
		form.findViewById(R.id.tv_save_address).performClick();
		// The form closes only after the save has been answered, so waiting for it means the
		// server already holds the change.
		waitFor(form::isFinishing);
	}

	@Test
	public void memberAddsEditsDefaultsDeletesAndPicksAddresses() throws Exception {
		String memberId = loginNewMember();
		// the located address that fills a new address's area
		MyApplication.locationProvence = "四川省";
		MyApplication.locationCity = "广安市";
		MyApplication.locationDistrict = "广安区";
		MyApplication.locationStreet = "";

		ActivityController<MyAddressManagerActivity> controller = Robolectric.buildActivity(MyAddressManagerActivity.class).setup();
		MyAddressManagerActivity manager = controller.get();
		ListView list = manager.findViewById(R.id.nslv_address_manager);
		// A new member starts with no addresses.
		waitFor(() -> rows(list) == 0);

		// add: the first address becomes the default
		manager.findViewById(R.id.rl_address_manager_add).performClick();
		Intent toAdd = shadowOf(manager).getNextStartedActivity();
		assertEquals("添加地址", toAdd.getStringExtra("title"));
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, toAdd).setup().get();
		assertEquals("四川省广安市广安区", text(add, R.id.tv_area));
		save(add, "张三", "13900001111", "建设路18号");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming makes the manager reload, so the new address shows.
		controller.pause().resume();
		waitFor(() -> rows(list) == 1);
		View first = shownRow(list, 0);
		assertEquals("张三", text(first, R.id.tv_address_manager_name));
		// The row joins area and street detail into one line.
		assertEquals("四川省广安市广安区建设路18号", text(first, R.id.tv_address_manager_content));
		assertEquals("默认地址", text(first, R.id.tv_address_manager_set_default));

		// a second address, then edit it
		manager.findViewById(R.id.rl_address_manager_add).performClick();
		save(Robolectric.buildActivity(AddAddressActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get(),
				"李四", "13900002222", "滨河路2号");
		controller.pause().resume();
		waitFor(() -> rows(list) == 2);
		// The second address is not made default, so its row offers 设为默认.
		assertEquals("设为默认", text(shownRow(list, 1), R.id.tv_address_manager_set_default));
		shownRow(list, 1).findViewById(R.id.tv_address_manager_edit).performClick();
		Intent toEdit = shadowOf(manager).getNextStartedActivity();
		assertEquals("编辑地址", toEdit.getStringExtra("title"));
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, toEdit).setup().get();
		EditText name = edit.findViewById(R.id.edit_contact_name);
		// The edit form fills its fields from a load after opening, so the test waits for the name
		// before checking the rest.
		waitFor(() -> "李四".equals(name.getText().toString()));
		assertEquals("滨河路2号", text(edit, R.id.edit_detail_address));
		save(edit, "李四四", "13900002222", "滨河路22号");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		waitFor(() -> "李四四".equals(text(shownRow(list, 1), R.id.tv_address_manager_name)));

		// set the second as default: it moves to the top; then delete the first one
		shownRow(list, 1).findViewById(R.id.tv_address_manager_set_default).performClick();
		// The new default moves to the top of the list, swapping the two rows.
		waitFor(() -> "李四四".equals(text(shownRow(list, 0), R.id.tv_address_manager_name)));
		assertEquals("默认地址", text(shownRow(list, 0), R.id.tv_address_manager_set_default));
		assertEquals("设为默认", text(shownRow(list, 1), R.id.tv_address_manager_set_default));
		JSONArray server = addresses(memberId);
		assertTrue(server.getJSONObject(0).getBoolean("bIsDefault"));
		assertFalse(server.getJSONObject(1).getBoolean("bIsDefault"));
		// After the switch the server lists the new default first, so index 0 is the edited
		// address and index 1 the first one added.
		String secondId = server.getJSONObject(0).getString("sId");
		String firstId = server.getJSONObject(1).getString("sId");
		// Deletes the first-added address, now in the second row.
		shownRow(list, 1).findViewById(R.id.tv_address_manager_delete).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(secondId, addresses(memberId).getJSONObject(0).getString("sId"));

		// pick one for an order (as SubmitOrderActivity opens the picker): the default comes chosen;
		// a new address added from the picker shows on return, and tapping it chooses it
		SubmitOrderActivity.address = null;
		// Reset so the checks after confirm see only this pick.
		SubmitOrderActivity.isSelectedAddress = false;
		ActivityController<SelectAddressActivity> pickController = Robolectric
				.buildActivity(SelectAddressActivity.class, new Intent().putExtra("type", 0)).setup();
		SelectAddressActivity pick = pickController.get();
		ListView choices = pick.findViewById(R.id.nslv_address_list);
		// One address is left after the delete.
		waitFor(() -> rows(choices) == 1);
		pick.findViewById(R.id.tv_add_new_address).performClick();
		save(Robolectric.buildActivity(AddAddressActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get(),
				"王五", "13900003333", "人民路3号");
		pickController.pause().resume();
		waitFor(() -> rows(choices) == 2);
		// The picker row joins name and phone with four spaces.
		assertEquals("王五    13900003333", text(shownRow(choices, 1), R.id.tv_address_name_phone));
		assertEquals(View.VISIBLE, shownRow(choices, 0).findViewById(R.id.tv_default_address).getVisibility());
		// Clicking position 1 chooses the address just added, not the default that came chosen.
		choices.performItemClick(shownRow(choices, 1), 1, 1);
		pick.findViewById(R.id.tv_select_address_confirm).performClick();
		assertTrue(pick.isFinishing());
		assertTrue(SubmitOrderActivity.isSelectedAddress);
		assertEquals("王五", SubmitOrderActivity.address.sName);
		assertEquals("人民路3号", SubmitOrderActivity.address.sAddress);
		// The deleted address is gone: the single lookup answers with no address object, so
		// optJSONObject returns null.
		assertNull(call("member.address.get.single", "loginmemberId", memberId, "sId", firstId).getJSONObject("data").optJSONObject("address"));
	}

	@Test
	public void anIncompleteFormIsRefusedOnTheScreen() throws Exception {
		loginNewMember();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, new Intent().putExtra("title", "添加地址")).setup().get();
		type(add, R.id.edit_contact_name, "赵六");
		// Only the name is filled, so saving is refused with a toast and the form stays open.
		add.findViewById(R.id.tv_save_address).performClick();
		assertEquals("请完善地址信息", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
