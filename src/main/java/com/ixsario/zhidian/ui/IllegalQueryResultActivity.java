/*
 * Lists the violations handed over by the query screen, or shows an empty-state view when there
 * are none. It reads the serialized `illegalEntities` list and the plate number `hphm` from the
 * intent once at creation and passes both to `IllegalAdapter`.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.IllegalAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.IllegalEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class IllegalQueryResultActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.lv_illegal)
	private ListView lv_illegal;
	@ViewInject(R.id.rl_illegall_null)
	private LinearLayout rl_illegall_null;
	private IllegalAdapter adapter;
	private List<IllegalEntity> illegalEntities;
	private String hphm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegallist);
		MyApplication.addActivity(this);
		inintView();
	}
	
	private void inintView() {
		ViewUtils.inject(this);
		tv_title_bar_title.setText("查询结果");
		tv_title_bar_title.setTextColor(0xFF9D285C);
		
		illegalEntities = (List<IllegalEntity>) getIntent().getSerializableExtra("illegalEntities");
		hphm = getIntent().getStringExtra("hphm");
		
		// A missing extra and an empty list are handled the same way: the list is hidden and the
		// empty view is shown.
		if(illegalEntities == null || illegalEntities.size() == 0){
			lv_illegal.setVisibility(View.GONE);
			rl_illegall_null.setVisibility(View.VISIBLE);
		}else{
			adapter = new IllegalAdapter(this, illegalEntities,hphm);
			lv_illegal.setAdapter(adapter);
		}
		
	}
	@Override
	public void onClick(View arg0) {
		// Any click routed to this listener closes the screen.
		finish();
		
	}

}
