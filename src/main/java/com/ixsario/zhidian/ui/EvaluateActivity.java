/*
 * Loads the goods of one order so the user can rate them, write a review and attach photos, then
 * submits the checked items. initView reads the order id from the intent and requests the order
 * detail, and successCallback fills evaluateLists for the adapter. The adapter calls back addImg
 * and delImg; addImg remembers the item in itPosition and opens a camera or gallery sheet.
 * onActivityResult rotates, saves and uploads the chosen photo, and the upload reply adds its URL
 * to that remembered item. Every request shows the shared loading dialog, and both callbacks
 * dismiss it, telling replies apart by the tag constants.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.EvaluateAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Evaluate;
import com.ixsario.zhidian.entity.EvaluateGoods;
import com.ixsario.zhidian.utils.CameraUtils;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.ActionSheetDialog;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class EvaluateActivity extends Activity implements View.OnClickListener,HttpUtilHelper.HttpUtilHelperCallback,EvaluateAdapter.ConfirmCallback{
	
	/**
	 * Tags handed to HttpUtilHelper with each request; successCallback switches on them to know
	 * which reply arrived.
	 */
	private static final int GET_EVALUATE_GOODS_DETAIL=1;	//获取评价商品详情
	private static final int EVALUATE_CONFIRM=2;
	private static final int URL_UPLOAD_IMG=11;	//添加图片
	
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.lv_evaluation)
	private ListView lv_evaluation_detail;				//评论列表
	@ViewInject(R.id.tv_evaluation_submit)
	private TextView tv_evaluation_submit;
	
	private CameraUtils cameraUtils;
	private EvaluateAdapter adapter;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	private Evaluate evaluate;
	private EvaluateGoods evaluateGoods;
	private ActionSheetDialog actionSheetDialog;
	private Bitmap bitmap;
	/**
	 * orderID comes from the "orderID" intent extra; strImagePath holds the path of the last
	 * picked photo.
	 */
	private String orderID,strImagePath = "";
	/**
	 * The adapter is given this same list instance, so it is only cleared and refilled here, never
	 * reassigned, or the adapter would show stale data.
	 */
	private List<Evaluate> evaluateLists = new ArrayList<Evaluate>();
	/**
	 * Rebuilt from evaluateLists on every submit click.
	 */
	private ArrayList<EvaluateGoods> evaluateGoodsLists = new ArrayList<EvaluateGoods>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_evaluate);
		initView();
	}

	private void initView() {
		// Must run before any @ViewInject field is touched, or tvTitle and the list view would
		// still be null.
		ViewUtils.inject(this);
		tvTitle.setText("评论");
		utilHelper = new HttpUtilHelper(this,this);
		dialog = new LoadingDialog(this);
		cameraUtils = new CameraUtils(this);
		orderID = getIntent().getStringExtra("orderID");
		// Passing this activity as the ConfirmCallback is what routes the adapter's image taps to
		// addImg and delImg.
		adapter = new EvaluateAdapter(this, evaluateLists, this);
		lv_evaluation_detail.setAdapter(adapter);
		
		tv_evaluation_submit.setOnClickListener(this);
		
		// The list stays empty until the GET_EVALUATE_GOODS_DETAIL reply arrives in
		// successCallback.
		getEvaluateListData(orderID);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so cancelled camera or gallery picks are ignored.
		if(resultCode==-1){
			strImagePath = cameraUtils.getPhotoPath(requestCode, data, EvaluateActivity.this);
			if(!Utils.isEmpty(strImagePath)){
				// The rotation is read from the original file, then the decoded bitmap is rotated
				// by it and saved as "selectPic" before upload, so the uploaded copy is upright.
				int degree = cameraUtils.getBitmapDegree(strImagePath);
				bitmap = cameraUtils.getPhoto(strImagePath);
				if(bitmap!=null){
					String newFilePath = CameraUtils.saveMyBitmap("selectPic", cameraUtils.rotateBitmapByDegree(bitmap, degree), EvaluateActivity.this);
					
					String uploadImgUrl = "http://203.0.113.10:8092/api/upload/controller?appKey=YOUR_UPLOAD_APP_KEY&action=custom&module=Android&field=AndroidPicture&wh=100,100&mode=W";
					
					// The reply comes back tagged URL_UPLOAD_IMG and is applied to the item in
					// itPosition, not to any item passed along with the request.
					utilHelper.newUploadImage(URL_UPLOAD_IMG, newFilePath, uploadImgUrl);
					dialog.show();
				}
			}
		}
		
	}

	@Override
	public void successCallback(int tag, String result) {
		// Dismissed first for every tag so the dialog never outlives a reply.
		dialog.dismiss();
		switch (tag) {
		case GET_EVALUATE_GOODS_DETAIL:	//获取评价商品详情
			try {
				JSONObject object = new JSONObject(result);
				// A non-zero code shows the message and opens login; with code 0,
				// UtilJSONHelper.isSuccess decides between filling the list and showing the
				// message.
				if(object.getInt("code")==0){
					if(UtilJSONHelper.isSuccess(result)){
						JSONObject dataObject = new JSONObject(object.getString("data"));
						JSONArray orderArray = new JSONArray(dataObject.getString("orderDetail"));
						// An empty orderDetail array keeps the previous list, but the adapter is
						// still refreshed.
						if(orderArray.length()>0){
							evaluateLists.clear();
							for(int i=0;i<orderArray.length();i++){
								// Every key is required: a missing one throws JSONException, which
								// ends the loop with the list partly filled and the adapter not
								// refreshed.
								evaluate = new Evaluate();
								evaluate.sOrderID = orderArray.getJSONObject(i).getString("sOrderID");
								evaluate.sGoodsID = orderArray.getJSONObject(i).getString("sGoodsID");
								evaluate.sGoodsStandardID = orderArray.getJSONObject(i).getString("sGoodsStandardID");
								evaluate.sGoodsName = orderArray.getJSONObject(i).getString("sGoodsName");
								evaluate.sGoodsImg = orderArray.getJSONObject(i).getString("sGoodsImg");
								evaluate.sGoodsNum = orderArray.getJSONObject(i).getInt("sGoodsNum");
								evaluate.iActivityWay = orderArray.getJSONObject(i).getInt("iActivityWay");
								evaluate.dPrice = orderArray.getJSONObject(i).getString("dPrice");
								evaluate.dPrice1 = orderArray.getJSONObject(i).getString("dPrice1");
								evaluate.dPrice2 = orderArray.getJSONObject(i).getString("dPrice2");
								evaluate.sStandardName1 = orderArray.getJSONObject(i).getString("sStandardName1");
								evaluate.sStandardValue1 = orderArray.getJSONObject(i).getString("sStandardValue1");
								evaluate.sStandardName2 = orderArray.getJSONObject(i).getString("sStandardName2");
								evaluate.sStandardValue2 = orderArray.getJSONObject(i).getString("sStandardValue2");
								evaluate.sStandardName3 = orderArray.getJSONObject(i).getString("sStandardName3");
								evaluate.sStandardValue3 = orderArray.getJSONObject(i).getString("sStandardValue3");
								evaluateLists.add(evaluate);
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						Utils.showToast(EvaluateActivity.this, object.getString("message"));
					}
				}else{
					Utils.showToast(EvaluateActivity.this, object.getString("message"));
					Utils.intentLogin(EvaluateActivity.this);
				}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
		case URL_UPLOAD_IMG: //添加图片
			try {
				JSONObject object = new JSONObject(result);
				// The last imgList entry is taken to be the "addpic" placeholder and is replaced
				// by the new URL; the placeholder is re-added only below three entries, capping an
				// item at three photos. Example: ["a","addpic"] becomes ["a","b","addpic"], while
				// ["a","b","addpic"] becomes ["a","b","c"] with no placeholder.
				String imgUrl = object.getString("filePath");
				///在imgList中加入图片网络地址，先移除addpic图片,在看长度来决定addpic图片放否
			
			
				evaluateLists.get(itPosition).imgList.remove(evaluateLists.get(itPosition).imgList.size()-1);
				evaluateLists.get(itPosition).imgList.add(imgUrl);
				if(evaluateLists.get(itPosition).imgList.size()<3){
					evaluateLists.get(itPosition).imgList.add("addpic");
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case EVALUATE_CONFIRM:	//评论提交
			try {
				JSONObject object = new JSONObject(result);
				// Same code and isSuccess scheme as the detail request; a successful submit closes
				// the screen.
				if(object.getInt("code")==0){
					if(UtilJSONHelper.isSuccess(result)){
						Utils.showToast(EvaluateActivity.this, object.getString("message"));
						finish();
					}else{
						Utils.showToast(EvaluateActivity.this, object.getString("message"));
					}
				}else{
					Utils.showToast(EvaluateActivity.this, object.getString("message"));
					Utils.intentLogin(EvaluateActivity.this);
				}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
		}
		
	}

	@Override
	public void errorCallback(int tag) {
		// One message for every tag, with no retry; the list or images stay as they were.
		dialog.dismiss();
		Utils.showToast(EvaluateActivity.this, "服务器连接失败！");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_evaluation_submit://提交评价
			try {
			// Cleared first so repeated taps do not stack duplicate entries.
			evaluateGoodsLists.clear();
			for(int i=0;i<evaluateLists.size();i++){
				String imgStr = "";
				// Only items the user checked in the adapter are submitted.
				if(evaluateLists.get(i).isCheck){
					evaluateGoods = new EvaluateGoods();
					evaluateGoods.sOrderID = evaluateLists.get(i).sOrderID;
					evaluateGoods.sGoodsID = evaluateLists.get(i).sGoodsID;
					// The adapter's iCode rating is sent as iScore.
					evaluateGoods.iScore = evaluateLists.get(i).iCode;
					evaluateGoods.sStandardID = evaluateLists.get(i).sGoodsStandardID;
					evaluateGoods.sContent = evaluateLists.get(i).strComment;
					
					int length = evaluateLists.get(i).imgList.size();
					// An item that never had images gets the placeholder, so the length-1 index
					// below is always valid.
					if(length==0){
						evaluateLists.get(i).imgList.add("addpic");
						length = evaluateLists.get(i).imgList.size();
					}
					
					// URLs are joined with commas, each new one placed in front, so the order
					// comes out reversed and the placeholder is skipped. Example:
					// ["a","b","addpic"] gives "a" then "b,a". With three real photos, the other
					// branch joins all of them.
					if(evaluateLists.get(i).imgList.get(length-1).equals("addpic")){
						for(int j=0;j<evaluateLists.get(i).imgList.size();j++){
							if(Utils.isEmpty(imgStr)){
								if(!evaluateLists.get(i).imgList.get(j).equals("addpic"))
									imgStr = evaluateLists.get(i).imgList.get(j) ;
							}else{
								if(!evaluateLists.get(i).imgList.get(j).equals("addpic"))
									imgStr = evaluateLists.get(i).imgList.get(j) +","+imgStr;
							}
						}
					}else{
						for(int j=0;j<evaluateLists.get(i).imgList.size();j++){
							if(Utils.isEmpty(imgStr)){
								imgStr = evaluateLists.get(i).imgList.get(j) ;
							}else{
								imgStr = evaluateLists.get(i).imgList.get(j) +","+imgStr;
							}
						}
					}
					
					evaluateGoods.sCommentImg = imgStr;
					evaluateGoodsLists.add(evaluateGoods);
				}
			}
			
			// Index i in the array matches the order of evaluateGoodsLists.
			JSONArray array = new JSONArray();
			for(int i=0;i<evaluateGoodsLists.size();i++){
				
				JSONObject object = new JSONObject();
				object.put("sOrderID", evaluateGoodsLists.get(i).sOrderID);
				object.put("sGoodsID", evaluateGoodsLists.get(i).sGoodsID);
				object.put("sStandardID", evaluateGoodsLists.get(i).sStandardID);
				object.put("sContent", evaluateGoodsLists.get(i).sContent);
				object.put("iScore", evaluateGoodsLists.get(i).iScore);
				object.put("sCommentImg", evaluateGoodsLists.get(i).sCommentImg);
				
				array.put(i, object);
			}
			
			// An empty array means no item was checked.
			if(array.length()==0){
				Utils.showToast(EvaluateActivity.this, "请选择商品");
			}else{
				// isC ends true only if every entry has non-empty sContent; the first empty one
				// sets it false and stops the loop. Example: contents "good", "" give false and
				// show the text prompt.
				boolean isC = false;
				
				for(int i=0;i<array.length();i++){
					if(Utils.isEmpty(array.getJSONObject(i).getString("sContent"))){
						isC = false;
						break;
					}else{
						isC = true;
					}
				}
				if(isC){
					// The reply returns through successCallback with the EVALUATE_CONFIRM tag.
					evaluateData(array);
				}else{
					Utils.showToast(EvaluateActivity.this, "请填写文字评价");
				}
			  }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.ll_title_bar_back:	//返回键
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 获取评价商品详情
	 * @param sId 订单ID
	 */
	private void getEvaluateListData(String sId){
		// The request body is a JSON envelope with the method name, app key, timestamp and a
		// 10-character nonce plus the order id.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "member.get.order.detail.forcomment");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sId", orderID);
			
			// The whole JSON string goes to Utils.setSign, and its return value becomes the body
			// sent.
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),HTTP.UTF_8));
			
			params.setContentType("applicatin/json");
			dialog.show();
			// Sent asynchronously; the dialog shown just before is dismissed by successCallback or
			// errorCallback.
			utilHelper.doCommandHttpJson(params, GET_EVALUATE_GOODS_DETAIL);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * 评价提交
	 * @param array 评价列表(sOrderID,sGoodsID,sStandardID,sContent,iScore,sCommentImg)
	 */
	private void evaluateData(JSONArray array){
		// Same signed envelope as the detail request, with the array built in onClick as
		// commentList.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "member.order.comment");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("commentList", array);
			
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),HTTP.UTF_8));
			
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, EVALUATE_CONFIRM);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * The adapter row whose image tile was tapped last; the upload reply reads it later, so each
	 * picked photo goes to that row.
	 */
	private int itPosition;
	@Override
	public void addImg(int itemPositon, int imgPosition) {
		///点击adapter中的"addpic"
		itPosition = itemPositon;
		// Only the placeholder tile opens the picker; tapping a real photo does nothing here.
		if(evaluateLists.get(itemPositon).imgList.get(imgPosition).equals("addpic")){
			showDialog().show();
		}
		
	}

	/**
	 * 当手动删除图片
	 */
	@Override
	public void delImg(int itemPosition, int imgPosition) {
		
		// Below three entries the list already ends with the placeholder, so removal is enough. At
		// exactly three, the placeholder is appended after removal if missing. Example:
		// ["a","b","c"] minus "b" gives ["a","c","addpic"].
		if(evaluateLists.get(itemPosition).imgList.size()<3){
			evaluateLists.get(itemPosition).imgList.remove(imgPosition);
		}else if(evaluateLists.get(itemPosition).imgList.size()==3){
			evaluateLists.get(itemPosition).imgList.remove(imgPosition);
			if(!evaluateLists.get(itemPosition).imgList.get(evaluateLists.get(itemPosition).imgList.size()-1).equals("addpic")){
				evaluateLists.get(itemPosition).imgList.add("addpic");
			}
		}
		
		
		adapter.notifyDataSetChanged();
	}
	
	
	private ActionSheetDialog showDialog(){
		// A new non-cancelable sheet is built on each call; either choice hands off to
		// CameraUtils, and the result returns through onActivityResult.
		actionSheetDialog = new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
					
					@Override
					public void onClick(int which) {
						cameraUtils.startActionCamera();
					}
				}).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
					
					@Override
					public void onClick(int which) {
						cameraUtils.startImagePick();
						
					}
				});
		return actionSheetDialog;
	}
	
	
}
