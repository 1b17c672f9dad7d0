/*
 * Shows a traffic-violation lookup form: the user picks a province and city, types a plate number,
 * frame and engine numbers, and a locally drawn image code, and the form sends a signed JSON
 * query. On creation it requests the supported province and city list and appends the results to
 * the static `MyApplication.provinceEntities`. The selection indices `MyApplication.iProvinceItem`
 * and `iCityItem` choose which city rules shape the form and which city code is sent. Both
 * requests go through one `HttpUtilHelper`, and the integer tag passed with each call is how
 * `successCallback` tells the two replies apart. A successful search opens the result screen with
 * the parsed violations.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.CityEntity;
import com.ixsario.zhidian.entity.IllegalEntity;
import com.ixsario.zhidian.entity.ProvinceEntity;
import com.ixsario.zhidian.utils.CodeUtils;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class IllegalQueryActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.rl_illegal_query_province)
	private RelativeLayout rl_illegal_query_province;
	@ViewInject(R.id.rl_illegal_query_city)
	private RelativeLayout rl_illegal_query_city;
	@ViewInject(R.id.rl_illegal_query_car_type)
	private RelativeLayout rl_illegal_query_car_type;
	@ViewInject(R.id.tv_illegal_query_city_content)
	private TextView tv_illegal_query_city_content;
	@ViewInject(R.id.tv_illegal_query_province_content)
	private TextView tv_illegal_query_province_content;
	@ViewInject(R.id.tv_illegal_query_car_type_detail)
	private TextView tv_illegal_query_car_type_detail;

	@ViewInject(R.id.iv_illegal_query_img_code)
	private ImageView iv_illegal_query_img_code;
	@ViewInject(R.id.ll_illegal_engine)
	private LinearLayout ll_illegal_engine;
	@ViewInject(R.id.ll_ilegal_class)
	private LinearLayout ll_ilegal_class;
	private Intent intent;
	@ViewInject(R.id.rl_illegal_query_search)
	private RelativeLayout rl_illegal_query_search;

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.edt_illegal_query_engine_number)
	private EditText edt_illegal_query_engine_number;
	@ViewInject(R.id.edt_illegal_query_vehicle_frame)
	private EditText edt_illegal_query_vehicle_frame;
	@ViewInject(R.id.edt_illegal_query_car_num)
	private EditText edt_illegal_query_car_num;
	@ViewInject(R.id.edt_illegal_query_img_code)
	private EditText edt_illegal_query_img_code;
	/**
	 * Request tags handed to `doCommandHttpJson` and matched again in `successCallback` to tell
	 * which reply arrived.
	 */
	private final int MEMBER_GETCARVIOLATIONCITY = 0;
	private final int MEMBER_SEARCHCARVIOLATION = 1;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	private String strKey = "";
	private ProvinceEntity provinceEntity;
	private int iProvinceItem = 0;
	private int iCityItem = 0;
	private String hphm = "";
	private String engineno = "";
	private String classno = "";
	/**
	 * Default city code, replaced by the selected city's code when a search is submitted.
	 */
	private String city_code = "SC_GUANGAN";
	private CodeUtils codeUtils;
	/**
	 * Text of the image code currently shown; a search is only sent when the typed code matches
	 * it.
	 */
	private String strCode = "";
	private List<IllegalEntity> illegalEntities = new ArrayList<IllegalEntity>();
	private CityEntity selectCityEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegal_query);
		MyApplication.addActivity(this);
		MyApplication.iProvinceItem = 0;
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the shared list matters because `successCallback` appends provinces to it;
		// without this, reopening the screen would add every province a second time.
		super.onDestroy();
		MyApplication.provinceEntities.clear();
		MyApplication.iProvinceItem = 0;
		MyApplication.iCityItem = 0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared selection indices are read again on every resume, so a selection changed
		// while another screen was in front shows up here. Any exception in this block is
		// swallowed and leaves the labels as they were.
		try {
			if(MyApplication.provinceEntities.size() != 0 && MyApplication.provinceEntities != null){
				tv_illegal_query_province_content.setText(MyApplication.provinceEntities.get(MyApplication.iProvinceItem).province);

				if(MyApplication.provinceEntities.get(MyApplication.iProvinceItem).cityEntities != null && MyApplication.provinceEntities.get(MyApplication.iProvinceItem).cityEntities.size() > 0){
					tv_illegal_query_city_content.setText(MyApplication.provinceEntities.get(MyApplication.iProvinceItem).cityEntities.get(MyApplication.iCityItem).city_name);
				}else{
					tv_illegal_query_city_content.setText("");
				}
				setView(MyApplication.provinceEntities.get(MyApplication.iProvinceItem).cityEntities.get(MyApplication.iCityItem));
			}else{
				// With no province data loaded, fixed default labels are shown instead.
				tv_illegal_query_province_content.setText("四川");
				tv_illegal_query_city_content.setText("广安");
			}
		} catch (Exception e) {
		}
		
	}

	/**
	 * In the city rules, "0" hides the frame row (`classb`) or engine row (`engine`), or drops the
	 * length from a hint (`classno`, `engineno`). Any other value is the required suffix length,
	 * so a `classno` of "6" makes the frame hint ask for the last 6 characters. A null city leaves
	 * the form unchanged.
	 */
	private void  setView(CityEntity cityEntity){
		if(cityEntity != null){
			if(cityEntity.classb.equals("0")){
				ll_ilegal_class.setVisibility(View.GONE);
			}else{
				ll_ilegal_class.setVisibility(View.VISIBLE);
			}
			if(cityEntity.classno.equals("0")){
				edt_illegal_query_vehicle_frame.setHint("请输入车架号码");
			}else{
				edt_illegal_query_vehicle_frame.setHint("请输入车架号码后" + cityEntity.classno +"位");				
			}

			if(cityEntity.engine.equals("0")){
				ll_illegal_engine.setVisibility(View.GONE);
			}else{
				ll_illegal_engine.setVisibility(View.VISIBLE);
			}
			if(cityEntity.engineno.equals("0")){
				edt_illegal_query_engine_number.setHint("请输入发动机号码");
			}else{
				edt_illegal_query_engine_number.setHint("请输入发动机号码后" + cityEntity.engineno +"位");				
			}
		}
	}
	
	private void initView(){
		// Injection must run first, because every annotated view field is null until it does.
		ViewUtils.inject(this);
		tvTitle.setText("违章查询");
		setImageCode(iv_illegal_query_img_code);
		MyApplication.iCityItem = 0;
		MyApplication.iProvinceItem = 0;
		
		ll_title_bar_back.setOnClickListener(this);
		rl_illegal_query_province.setOnClickListener(this);
		rl_illegal_query_city.setOnClickListener(this);
		rl_illegal_query_search.setOnClickListener(this);
		// The helper and dialog must exist before `getCity`, which shows the dialog and sends
		// through the helper.
		utilHelper = new HttpUtilHelper(this,this);
		dialog = new LoadingDialog(this);
		getCity(Utils.getUserId(this));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_illegal_query_province:
			if(MyApplication.provinceEntities == null || MyApplication.provinceEntities.size() == 0){
				Utils.showToast(this, "暂不支持违章查询");
			}else{
				intent = new Intent(this,CityActivity.class);
				// The same target screen opens from both rows; only this extra tells it which one
				// was tapped (0 for the province row, 1 for the city row).
				intent.putExtra("province", 0);
				startActivity(intent);
			}
			break;
		case R.id.rl_illegal_query_city:
			if(MyApplication.provinceEntities == null || MyApplication.provinceEntities.size() == 0){
				Utils.showToast(this, "暂不支持违章查询");
			}else{
				intent = new Intent(this,CityActivity.class);
				intent.putExtra("province", 1);
				startActivity(intent);
			}
			break;
		case R.id.iv_illegal_query_img_code:
			setImageCode(iv_illegal_query_img_code);
			break;
		case R.id.rl_illegal_query_search:
			hphm = edt_illegal_query_car_num.getText().toString().trim();
			engineno = edt_illegal_query_engine_number.getText().toString().trim();
			classno = edt_illegal_query_vehicle_frame.getText().toString().trim();
			// The shared indices are copied here so that every later lookup in this click uses one
			// consistent selection.
			iProvinceItem = MyApplication.iProvinceItem;
			iCityItem = MyApplication.iCityItem;
			if(MyApplication.provinceEntities == null || MyApplication.provinceEntities.size() == 0){
				Utils.showToast(this, "暂不支持违章查询");
				return;
			}
			city_code = MyApplication.provinceEntities.get(iProvinceItem).cityEntities.get(iCityItem).city_code;
			if(Utils.isEmpty(hphm)){
				Utils.showToast(this, "请输入车牌号码");
				return;
			}
			// When the city needs no frame number, any typed value is cleared so that
			// `searchCarViolation` leaves it out of the request; the engine number below follows
			// the same rule.
			if(MyApplication.provinceEntities.get(iProvinceItem).cityEntities.get(iCityItem).classb.equals("0")){
				classno = "";
			}else{
				if(Utils.isEmpty(classno)){
					Utils.showToast(this, "请输入车架号码");
					return;
				}
			}
			if(MyApplication.provinceEntities.get(iProvinceItem).cityEntities.get(iCityItem).engine.equals("0")){
				engineno = "";
			}else{
				if(Utils.isEmpty(engineno)){
					Utils.showToast(this, "请输入发动机号");
					return;
				}
			}
	
			if(Utils.isEmpty(edt_illegal_query_img_code.getText().toString())){
				Utils.showToast(this, "请填写图形码");
			}else {
				// The comparison ignores case, so typing "ab3d" matches a drawn "AB3D". A mismatch
				// draws a fresh code, so the user must read the image again.
				if(!edt_illegal_query_img_code.getText().toString().toLowerCase().equals(strCode.toLowerCase())){
					setImageCode(iv_illegal_query_img_code);
					Utils.showToast(this, "图形码错误");
				}else{
					searchCarViolation(Utils.getUserId(this),city_code,hphm,engineno,classno);				
				}
			}

						
			break;
		case R.id.ll_title_bar_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 设置验证码
	 */
	private void setImageCode(ImageView img) {
		// The bitmap and the code text both come from the shared `CodeUtils` instance. `strCode`
		// is read after `createBitmap`, so it holds the code that is now on screen.
		codeUtils = CodeUtils.getInstance();
		Bitmap bitmap = codeUtils.createBitmap();
		img.setImageBitmap(bitmap);
		strCode = codeUtils.getCode();
	}
	
	/**
	 * 获取违章城市列表
	 */
	private void getCity(String loginmemberId){
		try {
			// The request body is the signed form of a JSON object holding the method name, app
			// key, timestamp, a 10-character random nonce and the member id. The loading dialog
			// shown here is dismissed by whichever callback runs.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.getcarviolationcity");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
					"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, MEMBER_GETCARVIOLATIONCITY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询违章
	 */
	private void searchCarViolation(String loginmemberId,String city,String hphm,String engineno,String classno){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.searchcarviolation");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("city", city);
			object.put("hphm", hphm);
			// Empty engine or frame numbers are omitted entirely rather than sent as empty
			// strings.
			if(!Utils.isEmpty(engineno)){
				object.put("engineno", engineno);
			}
			if(!Utils.isEmpty(classno)){				
				object.put("classno", classno);
			}
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
					"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, MEMBER_SEARCHCARVIOLATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void successCallback(int tag, String result) {
		try {
			// The dialog is dismissed before parsing, so a malformed reply that throws below still
			// clears the spinner.
			dialog.dismiss();
			JSONObject object = new JSONObject(result);
			if (tag == MEMBER_GETCARVIOLATIONCITY) {
				if (object.getBoolean("success")) {
					
					JSONObject data = object.getJSONObject("data");
					// Each key of `data` is one province whose value holds its name, code and a
					// `citys` array.
					Iterator<String> it = data.keys();    
					CityEntity cityEntity = null;
					while(it.hasNext()){    
					    String key = it.next().toString();    
					    strKey = key;

					    provinceEntity = new ProvinceEntity();
					    cityEntity = null;
					    provinceEntity.province = data.getJSONObject(strKey).getString("province");            //对应省份
					    provinceEntity.province_code = data.getJSONObject(strKey).getString("province_code");            //对应省份编号
					    
					    JSONArray array = data.getJSONObject(strKey).getJSONArray("citys");
					    for (int i = 0; i < array.length(); i++) {
					    	if(array.length() == 1){
					    		cityEntity = UtilJSONHelper.getSingleBean(array.getString(i), CityEntity.class);
					    		// The JSON field `class` is copied by hand into `classb`.
					    		cityEntity.classb = array.getJSONObject(i).getString("class");
					    		provinceEntity.cityEntities.add(cityEntity);
					    	}else if(i != 0){
					    		// the first entry of a multi-city list is skipped
					    		cityEntity = UtilJSONHelper.getSingleBean(array.getString(i), CityEntity.class);
					    		cityEntity.classb = array.getJSONObject(i).getString("class");
					    		provinceEntity.cityEntities.add(cityEntity);
					    	}	
					    	// `cityEntity` is reset per province, so this check only sees a city
					    	// that was actually added for the current province.
					    	if(cityEntity != null && cityEntity.city_code.equals("SC_GUANGAN")){
					    		// The province has not been appended yet, so the current list size
					    		// equals the index it will get. For example, with two provinces
					    		// already stored it becomes index 2.
					    		MyApplication.iProvinceItem = MyApplication.provinceEntities.size();
								// The matching city was just appended, so it sits at the last
								// index of cityEntities.
								MyApplication.iCityItem = provinceEntity.cityEntities.size() - 1;
								selectCityEntity = cityEntity;
								setView(selectCityEntity);
					    	}
						}
					    MyApplication.provinceEntities.add(provinceEntity);
					} 
					
				} else {
					// When the city list cannot be loaded, the screen closes, since a search needs
					// it.
					Utils.showToast(this, "服务暂停使用");
					finish();
				}
			}else if(tag == MEMBER_SEARCHCARVIOLATION){
				// Cleared on every search reply so a failed or repeated search never carries over
				// old results.
				illegalEntities.clear();
				if (object.getBoolean("success")) {
					// A successful search draws a new image code, so searching again needs the new
					// code to be entered.
					setImageCode(iv_illegal_query_img_code);
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("lists");
					for (int i = 0; i < array.length(); i++) {
						IllegalEntity illegalEntity = UtilJSONHelper.getSingleBean(array.getString(i), IllegalEntity.class);
						illegalEntities.add(illegalEntity);
					}
					intent = new Intent(IllegalQueryActivity.this,IllegalQueryResultActivity.class);
					// The plate number goes along with the list so the result screen can show it.
					intent.putExtra("illegalEntities", (Serializable) illegalEntities);
					intent.putExtra("hphm", hphm);
					startActivity(intent);
				}else{
					Utils.showToast(this, "车辆信息不正确");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	@Override
	public void errorCallback(int tag) {
		// Only the spinner is cleared on failure; no message is shown and the form stays as it
		// was.
		dialog.dismiss();
		
	}

}
