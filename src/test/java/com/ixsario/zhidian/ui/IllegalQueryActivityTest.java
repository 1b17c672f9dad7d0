/*
 * Tests the traffic-violation query: choosing a city, filling plate, frame number, engine number
 * and image code, and reading the result screen. Before each test the shared city list in
 * MyApplication.provinceEntities is emptied and the query screen built, then the test waits until
 * the screen's own load puts two entries back, since searches rely on that list. search fills the
 * fields, taps search, waits out the loading dialog and returns the intent the screen started, or
 * null when the screen or the server refused.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.type;
import static com.ixsario.zhidian.TestSupport.visibleText;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.CodeUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The traffic-violation query: pick a city, enter the car, see the results. */
@RunWith(RobolectricTestRunner.class)
public class IllegalQueryActivityTest {

	/**
	 * Kept as fields so a test can pause and resume the query screen around the city picker and
	 * run several searches on one screen.
	 */
	private ActivityController<IllegalQueryActivity> controller;
	private IllegalQueryActivity query;

	@Before
	public void openQuery() throws Exception {
		awaitServer();
		// Clearing first makes the wait below prove that this screen loaded the cities, not that
		// an earlier test left them.
		MyApplication.provinceEntities.clear();
		// as the user centre and the home page start it
		controller = Robolectric.buildActivity(IllegalQueryActivity.class, new Intent()).setup();
		query = controller.get();
		waitFor(() -> MyApplication.provinceEntities.size() == 2);
	}

	@Test
	public void pickedCityAndCarShowThatCarsRecordsThere() throws Exception {
		// the default city is 广安; the user picks 成都 instead
		assertEquals("广安", text(query, R.id.tv_illegal_query_city_content));
		query.findViewById(R.id.rl_illegal_query_city).performClick();
		Intent toCities = started(query, CityActivity.class);
		// The query screen is paused while the city screen is in front and resumed after, and the
		// chosen city shows once it resumes.
		controller.pause();
		CityActivity cities = Robolectric.buildActivity(CityActivity.class, toCities).setup().get();
		ListView list = cities.findViewById(R.id.lv_city);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("成都", text(list.getAdapter().getView(0, null, list), R.id.tv_city_province));
		// Picking the first entry, 成都, closes the city screen; the query screen then shows that
		// city and its province 四川.
		list.performItemClick(null, 0, 0);
		assertTrue(cities.isFinishing());
		controller.resume();
		assertEquals("成都", text(query, R.id.tv_illegal_query_city_content));
		assertEquals("四川", text(query, R.id.tv_illegal_query_province_content));

		Intent toResult = search("川X12345", "123456", "654321", CodeUtils.getInstance().getCode());
		assertEquals(IllegalQueryResultActivity.class.getName(), toResult.getComponent().getClassName());
		IllegalQueryResultActivity result = Robolectric.buildActivity(IllegalQueryResultActivity.class, toResult).setup().get();
		ListView records = result.findViewById(R.id.lv_illegal);
		// of the car's three records, one was in 成都
		JSONArray onServer = call("member.searchcarviolation", "city", "SC_CD", "hphm", "川X12345", "classno", "123456",
				"engineno", "654321").getJSONObject("data").getJSONArray("lists");
		// Asked for city SC_CD, the server returns that one record, and the result list shows the
		// same count.
		assertEquals(1, onServer.length());
		assertEquals(1, records.getAdapter().getCount());
		View row = records.getAdapter().getView(0, null, records);
		assertEquals("川X12345", text(row, R.id.rl_hphm));
		assertEquals("未处理", text(row, R.id.rl_handled));
		assertEquals("成都市武侯区人民南路四段", text(row, R.id.rl_area));
		assertEquals("机动车不按规定使用灯光的", text(row, R.id.rl_act));
		assertEquals("2026-09-20 10:05:00", text(row, R.id.rl_date));
		assertEquals("¥50", text(row, R.id.rl_money));
		assertEquals("1", text(row, R.id.rl_fen));
		// With a record present the no-record view stays hidden.
		assertEquals(View.GONE, result.findViewById(R.id.rl_illegall_null).getVisibility());
	}

	@Test
	public void wrongImageCodeOrNumbersAreRefusedACleanCarShowsNoRecords() throws Exception {
		// a wrong image code: refused on the phone, with a new picture
		String code = CodeUtils.getInstance().getCode();
		// Appending a character makes the image code wrong: nothing is started, and the screen
		// draws a new code, so the current one differs.
		assertNull(search("川X12345", "123456", "654321", code + "x"));
		assertEquals("图形码错误", ShadowToast.getTextOfLatestToast());
		assertNotEquals(code, CodeUtils.getInstance().getCode());

		// the frame number's last six don't match the car's: the server refuses
		ShadowToast.reset();
		assertNull(search("川X12345", "123457", "654321", CodeUtils.getInstance().getCode()));
		assertEquals("车辆信息不正确", ShadowToast.getTextOfLatestToast());

		// a car with no records in 广安: the result screen says so
		Intent toResult = search("川A88888", "000001", "000001", CodeUtils.getInstance().getCode());
		assertEquals(IllegalQueryResultActivity.class.getName(), toResult.getComponent().getClassName());
		IllegalQueryResultActivity result = Robolectric.buildActivity(IllegalQueryResultActivity.class, toResult).setup().get();
		assertEquals(View.VISIBLE, result.findViewById(R.id.rl_illegall_null).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.lv_illegal).getVisibility());
		assertTrue(visibleText(result).contains("恭喜您，暂无违章记录"));
		// Showing results leaves the query screen open, so another search can follow from it.
		assertFalse(query.isFinishing());

		// without the cities (not come, or failed) the search says it can't query
		MyApplication.provinceEntities.clear();
		// An empty city list alone makes the search refuse, even with every field filled
		// correctly.
		assertNull(search("川X12345", "123456", "654321", CodeUtils.getInstance().getCode()));
		assertEquals("暂不支持违章查询", ShadowToast.getTextOfLatestToast());
	}

	/** Fills the car and taps 查询; the screen that the answer starts, or null. */
	private Intent search(String plate, String frame, String engine, String imageCode) {
		type(query, R.id.edt_illegal_query_car_num, plate);
		type(query, R.id.edt_illegal_query_vehicle_frame, frame);
		type(query, R.id.edt_illegal_query_engine_number, engine);
		type(query, R.id.edt_illegal_query_img_code, imageCode);
		query.findViewById(R.id.rl_illegal_query_search).performClick();
		// the loading dialog shows while the query is on its way
		Dialog loading = ShadowDialog.getLatestDialog();
		if (loading != null) {
			waitFor(() -> !loading.isShowing());
		}
		// getNextStartedActivity takes the intent off the queue, so each search sees only what it
		// started; null means nothing was started.
		return shadowOf(query).getNextStartedActivity();
	}
}
