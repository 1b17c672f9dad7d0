/*
 * Lets a signed-in member view and edit a profile: avatar, nickname, and links to the login and
 * payment password screens. initView wires the click handlers and calls getPersonInfoData, whose
 * PERSON_INFO reply fills the avatar, the nickname and the payment password rows. Tapping the
 * avatar opens CarmerActivity for a result; onActivityResult uploads the returned image path, and
 * the upload reply replaces sHeadImg with the server's filePath. Save sends sHeadImg and the
 * edited nickname under EDIT_PERSON_INFO_SAVE and closes the screen once the server confirms. All
 * requests share one LoadingDialog and one HttpUtilHelper, and each reply is told apart by its int
 * tag.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.GlideCircleTransform;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:个人资料
 */
public class PersonInfoActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.rl_person_info_headview)
	private RelativeLayout rl_person_info_headview;
	@ViewInject(R.id.iv_person_info_headview)
	private ImageView iv_person_info_headview;
	@ViewInject(R.id.edt_person_info_nick_name)
	private EditText edt_person_info_nick_name;
	@ViewInject(R.id.rl_person_info_login_pwd)
	private RelativeLayout rl_person_info_login_pwd;
	@ViewInject(R.id.rl_person_info_set_pay_pwd)
	private RelativeLayout rl_person_info_set_pay_pwd;
	@ViewInject(R.id.ll_person_info_have_pay_pwd)
	private LinearLayout ll_person_info_have_pay_pwd;
	@ViewInject(R.id.rl_person_info_change_pay_pwd)
	private RelativeLayout rl_person_info_change_pay_pwd;
	@ViewInject(R.id.rl_person_info_find_pay_pwd)
	private RelativeLayout rl_person_info_find_pay_pwd;
	@ViewInject(R.id.tv_person_info_save)
	private TextView tv_person_info_save;

	/**
	 * Shown before each request or upload and dismissed in both callbacks.
	 */
	private LoadingDialog dialog;
	private HttpUtilHelper utilHelper;
	private static final int PERSON_INFO = 0x00000001;
	/**
	 * Used as the startActivityForResult request code for the avatar picker, not as a network tag.
	 */
	private static final int SET_PERSONINFP_HEADVIEW_DATA = 0x00000002;
	private static final int URL_UPLOAD_HEADVIEW = 0x00000003;
	private static final int EDIT_PERSON_INFO_SAVE = 0x00000004;

	/**
	 * First set from the profile reply, then replaced by the upload's filePath; save is refused
	 * while it is empty.
	 */
	private String sHeadImg;   // 头像(路径)
	private String sNickName;   //昵称
	/**
	 * Chooses between showing the set-password row and the change/find rows.
	 */
	private boolean IsPayPwd; // 是否有支付密码
	/**
	 * Local image path returned by the picker and handed to the upload.
	 */
	private String protraitPath = "";
	/**
	 * Created with Glide.with(this), so image loads follow this activity's lifecycle.
	 */
	private RequestManager glideRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this); ;
		glideRequest = Glide.with(this);
		ll_title_bar_back.setOnClickListener(this);
		tv_title_bar_title.setText("个人资料");
		rl_person_info_headview.setOnClickListener(this);
		rl_person_info_login_pwd.setOnClickListener(this);
		rl_person_info_set_pay_pwd.setOnClickListener(this);
		rl_person_info_change_pay_pwd.setOnClickListener(this);
		rl_person_info_find_pay_pwd.setOnClickListener(this);
		tv_person_info_save.setOnClickListener(this);
		// 初始化是否显示
		rl_person_info_set_pay_pwd.setVisibility(View.GONE);
		ll_person_info_have_pay_pwd.setVisibility(View.VISIBLE);
		// 获取个人资料
		getPersonInfoData(Utils.getUserId(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_person_info_headview: // 头像
				Intent intentCarmerActivity = new Intent(this, CarmerActivity.class);
				intentCarmerActivity.putExtra("CROP_X", 1000);
				intentCarmerActivity.putExtra("CROP_Y", 1000);
				// Started for a result so that onActivityResult can match
				// SET_PERSONINFP_HEADVIEW_DATA.
				startActivityForResult(intentCarmerActivity, SET_PERSONINFP_HEADVIEW_DATA);
				break;

			case R.id.rl_person_info_login_pwd: // 登录密码
				Intent loginPwdIntent = new Intent(this, ChangeLoginPwdActivity.class);
				startActivity(loginPwdIntent);
				break;

			case R.id.rl_person_info_set_pay_pwd: // 设置支付密码
				Intent setPayPwdIntent = new Intent(this, SetPayPwdActivity.class);
				startActivity(setPayPwdIntent);
				break;

			case R.id.rl_person_info_change_pay_pwd: // 修改支付密码
				Intent changePayPwdIntent = new Intent(this, ChangePayPwdActivity.class);
				startActivity(changePayPwdIntent);
				break;

			case R.id.rl_person_info_find_pay_pwd: // 找回支付密码
				Intent findPayPwdIntent = new Intent(this, FindPayPwdActivity.class);
				startActivity(findPayPwdIntent);
				break;

			case R.id.tv_person_info_save: // 保存个人资料
				// The nickname is read from the field when Save is tapped, and the avatar is
				// checked first, so if both are missing only the avatar prompt appears.
				sNickName = edt_person_info_nick_name.getText().toString();
				if (Utils.isEmpty(sHeadImg)) {
					Utils.showToast(this, "请上传头像");
				} else if (Utils.isEmpty(sNickName)) {
					Utils.showToast(this, "请输入昵称");
				} else {
					getEditPersonInfoData(Utils.getUserId(this), sHeadImg, sNickName);
				}
				break;

			case R.id.ll_title_bar_back: //返回上一页面
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results return before the request code is examined, so nothing is uploaded.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case SET_PERSONINFP_HEADVIEW_DATA:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					dialog.show();
					protraitPath = bundle.getString("protraitPath");
					// Uploads the picked file, and the reply comes back tagged
					// URL_UPLOAD_HEADVIEW.
					utilHelper.newUploadImage(URL_UPLOAD_HEADVIEW, protraitPath,
							"http://203.0.113.10:8092/api/upload/controller?appKey=YOUR_UPLOAD_APP_KEY&action=custom&module=Android&field=AndroidPicture&wh=100,100&mode=W");
				}
			}
			break;
		}
	}


	@Override
	public void successCallback(int tag, String result) {
		dialog.dismiss();
		switch (tag) {
		case PERSON_INFO:
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt("code");
				if (code == 0) {
					// Besides code 0, the raw text must also pass UtilJSONHelper.isSuccess; if it
					// does not, nothing is updated and no message is shown.
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject dataObject = new JSONObject(object.getString("data"));
						sHeadImg = dataObject.getString("sHeadImg"); // 头像(未处理的路径)
						sNickName = dataObject.getString("sNickName"); // 昵称
						IsPayPwd = dataObject.getBoolean("IsPayPwd");
						// An empty avatar shows the default drawable as the background; otherwise
						// Glide loads the path with a circular transform.
						if (Utils.isEmpty(sHeadImg)) {
							iv_person_info_headview.setBackgroundResource(R.drawable.img_comment_icon);
						} else {
							glideRequest.load(sHeadImg).transform(new GlideCircleTransform(this)).into(iv_person_info_headview);
						}

						if (Utils.isEmpty(sNickName)) { //用户昵称为空时，先显示手机号
							// Because the phone number is placed in the editable field, saving
							// without editing sends it as the nickname.
							edt_person_info_nick_name.setText(MyApplication.phoneNum);
						}else{
							edt_person_info_nick_name.setText(sNickName);
						}

						if (IsPayPwd) {
							rl_person_info_set_pay_pwd.setVisibility(View.GONE);
							ll_person_info_have_pay_pwd.setVisibility(View.VISIBLE);
						} else {
							rl_person_info_set_pay_pwd.setVisibility(View.VISIBLE);
							ll_person_info_have_pay_pwd.setVisibility(View.GONE);
						}
					}
				}else{
					Utils.showToast(this, object.getString("message"));
					Utils.intentLogin(this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case URL_UPLOAD_HEADVIEW: // 头像上传返回后
			// The upload reply is parsed without a code check, and any exception, including a
			// missing filePath, is swallowed, leaving sHeadImg and the image unchanged.
			try {
				JSONObject objectURL_UPLOAD_HEADVIEW1 = new JSONObject(result);
				sHeadImg = objectURL_UPLOAD_HEADVIEW1.getString("filePath");
				glideRequest.load(sHeadImg).transform(new GlideCircleTransform(this)).into(iv_person_info_headview);
			} catch (Exception e) {

			}
			break;
		case EDIT_PERSON_INFO_SAVE: // 编辑个人资料
			try {
				JSONObject objectEditPersonInfoSave = new JSONObject(result);
				int code = objectEditPersonInfoSave.getInt("code");
				// The server message is shown in both branches, but the screen closes only when
				// code is 0 and UtilJSONHelper.isSuccess also passes.
				if (code == 0) {
					Utils.showToast(this, objectEditPersonInfoSave.getString("message"));
					if (UtilJSONHelper.isSuccess(result)) {
						finish();
					}
				}else{
					Utils.showToast(this, objectEditPersonInfoSave.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}


	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}

	/**
	 * 介绍：编辑个人资料
	 */
	private void getEditPersonInfoData(String sId, String sHeadImg, String sNickName) {
		try {
			RequestParams  params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.personal.data.edit");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", sId); // 用户编号
			object.put("sHeadImg",sHeadImg); // 头像
			object.put("sNickName", sNickName); // 昵称
			// The JSON text is passed through Utils.setSign, and that result becomes the UTF-8
			// body, as in the other requests.
			String strSgin = object.toString();
			params.setBodyEntity(new StringEntity( Utils.setSign(strSgin), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, EDIT_PERSON_INFO_SAVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 介绍：获取个人资料
	 */
	private void getPersonInfoData(String sId) {
		// Sends only loginmemberId beyond the common method, appkey, timestamp and noncestr
		// fields, and the reply returns tagged PERSON_INFO.
		try {
			RequestParams  params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.personal.data.get");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", sId); // 用户编号
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, PERSON_INFO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
