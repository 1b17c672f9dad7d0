/*
 * Shows either the province list or the city list of the chosen province, picked by the "province"
 * Intent extra. The row the user taps is written into static selection fields on MyApplication,
 * and the screen then closes.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.CityAdapter;
import com.ixsario.zhidian.adapter.ProvinceAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CityActivity extends Activity {
	
	private CityAdapter adapter;
	private ProvinceAdapter provinceAdapter;
	/**
	 * 0 means the province list and 1 the city list; any other value, including the -1 default,
	 * sets no adapter, so a tap only closes the screen.
	 */
	private int type=-1;
	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.lv_city)
	private ListView lv_city;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title_bar_title.setText("城市选择");
		// The back button is hidden, so the screen closes by selecting a row or by the system back
		// key.
		ll_title_bar_back.setVisibility(View.GONE);
		type = getIntent().getIntExtra("province", -1);
		if(type==0){
			provinceAdapter = new ProvinceAdapter(this, MyApplication.provinceEntities);
			lv_city.setAdapter(provinceAdapter);
		}else if(type==1){
			// The city list comes from the stored province index, so that index must be valid in
			// provinceEntities when this screen opens.
			adapter = new CityAdapter(this, MyApplication.provinceEntities.get(MyApplication.iProvinceItem).cityEntities);
			lv_city.setAdapter(adapter);
		}
		
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(type==0){
					MyApplication.provinceStr=MyApplication.provinceEntities.get(position).province;
					// Resets the city index only when a different province is chosen. For example,
					// going from province 3 with city 5 to province 1 sets city 0, which keeps the
					// index inside the new province's list; reselecting province 3 keeps city 5.
					if(MyApplication.iProvinceItem!=position){
						MyApplication.iCityItem=0;
						MyApplication.iProvinceItem=position;
					}
				}else if(type==1){
					MyApplication.iCityItem=position;
				}
				finish();
			}
		});
	}
}
