/*
 * Shows the signed-in user's orders under six tabs, with one content area that swaps in the
 * fragment for the selected tab. onCreate calls initView, which injects the views, reads the
 * starting tab from the intent extra "type" and sends the "member.order.exists" request through
 * HttpUtilHelper. When the reply comes back, successCallback stores the result in the static
 * hasOrder flag and then calls setFrament, which creates the six fragments and shows the starting
 * one. Tab clicks in onClick reuse those fragments, so the tabs do nothing until that reply has
 * been handled; only the back button works before then.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.fragment.FragmentMyOrderAll;
import com.ixsario.zhidian.fragment.FragmentMyOrderComplete;
import com.ixsario.zhidian.fragment.FragmentMyOrderWaitConsume;
import com.ixsario.zhidian.fragment.FragmentMyOrderWaitPay;
import com.ixsario.zhidian.fragment.FragmentMyOrderWaitReceipt;
import com.ixsario.zhidian.fragment.FragmentMyOrderWaitSend;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 *
 */
@SuppressLint("NewApi")
public class MyOrderActivity extends Activity implements View.OnClickListener,HttpUtilHelper.HttpUtilHelperCallback
{
	/** 标题 */
	@ViewInject(R.id.tv_title_bar_title)
    private TextView tvTitle;
    
    
    /**
     * The six tab containers. Each one is wired to onClick in initView and matched there by its
     * view id.
     */
    @ViewInject(R.id.rl_my_order_all)
    private RelativeLayout rl_my_order_all;
    
    @ViewInject(R.id.rl_my_order_wait_pay)
    private RelativeLayout rl_my_order_wait_pay;
    
    @ViewInject(R.id.rl_my_order_wait_consume)
    private RelativeLayout rl_my_order_wait_consume;
    
    @ViewInject(R.id.rl_my_order_wait_send)
    private RelativeLayout rl_my_order_wait_send;
    
    @ViewInject(R.id.rl_my_order_wait_receipt)
    private RelativeLayout rl_my_order_wait_receipt;
    
    @ViewInject(R.id.rl_my_order_complete)
    private RelativeLayout rl_my_order_complete;
    
    /**
     * Tab labels. The selected tab's label is coloured R.color.pink and the other five use
     * R.color.text_black.
     */
    @ViewInject(R.id.tv_my_order_all)
    private TextView tv_my_order_all;
    
    @ViewInject(R.id.tv_my_order_wait_pay)
    private TextView tv_my_order_wait_pay;
    
    @ViewInject(R.id.tv_my_order_wait_consume)
    private TextView tv_my_order_wait_consume;
    
    @ViewInject(R.id.tv_my_order_wait_send)
    private TextView tv_my_order_wait_send;
    
    @ViewInject(R.id.tv_my_order_wait_receipt)
    private TextView tv_my_order_wait_receipt;
    
    @ViewInject(R.id.tv_my_order_complete)
    private TextView tv_my_order_complete;
    
    /**
     * Underline views, one under each tab. Exactly one is VISIBLE at a time and the other five are
     * GONE.
     */
    @ViewInject(R.id.view_pink_line_all)
    private View view_pink_line_all;
    
    @ViewInject(R.id.view_pink_line_wait_pay)
    private View view_pink_line_wait_pay;
    
    @ViewInject(R.id.view_pink_line_wait_consume)
    private View view_pink_line_wait_consume;
    
    @ViewInject(R.id.view_pink_line_wait_send)
    private View view_pink_line_wait_send;
    
    @ViewInject(R.id.view_pink_line_wait_receipt)
    private View view_pink_line_wait_receipt;
    
    @ViewInject(R.id.view_pink_line_complete)
    private View view_pink_line_complete;
    
    /**
     * 全部
     */
    private FragmentMyOrderAll allFragment;
    /**
     * 待付款
     */
    private FragmentMyOrderWaitPay waitPayFragment;
    
    /**
     * 待消费
     */
    private FragmentMyOrderWaitConsume waitConsumeFragment;
    
    /**
     * 待发货
     */
    private FragmentMyOrderWaitSend waitSendFragment;
    
    /**
     * 待收货
     */
    private FragmentMyOrderWaitReceipt waitReceiptFragment;
    
    /**
     * 已完成
     */
    private FragmentMyOrderComplete comFragment;
    
    /**
     * 标题栏左上角的按钮
     */
    @ViewInject(R.id.ll_title_bar_back)
    private LinearLayout ll_title_bar_back;
    
    /**
     * Index of the starting tab, taken from the intent. Only the values 0 to 5 match a branch in
     * setFrament; any other value leaves the content area empty until the user taps a tab.
     */
    private int type;
    
    /**
     * Sends the HTTP request and reports back to successCallback or errorCallback, passing the tag
     * the request was sent with.
     */
    private HttpUtilHelper utilHelper;
    /**
     * Shown just before the request is sent and dismissed in both callbacks.
     */
    private LoadingDialog dialog;
    
    /**
     * Passed to doCommandHttpJson and matched again in the switch in successCallback.
     */
    private static final int GET_HAS_ORDER_DATA=1; //请求判断用户是否下过单的接口的ID
    
    /**
     * Static, so the value outlives this activity instance and is shared by every instance. It is
     * only written when the reply has code 0 and UtilJSONHelper.isSuccess passes; in every other
     * case it keeps its earlier value.
     */
    public static boolean hasOrder;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        // The layout must be set before initView, because ViewUtils.inject looks up the annotated
        // views inside this content view.
        setContentView(R.layout.activity_my_order);
        
        MyApplication.addActivity(this);
        
        initView();
    }

    /**
     * 初始化
     */
	private void initView()
	{
		// Fills every @ViewInject field. It must run before any of the field uses below, otherwise
		// they throw NullPointerException.
		ViewUtils.inject(this);
		tvTitle.setText("我的订单");
		
		// getIntExtra returns 0 when the extra is missing, so the default starting tab is "all".
		type = getIntent().getIntExtra("type", 0);// 0 全部; 1 待付款; 2 待消费; 3 待发货; 4 待收货; 5 已完成

		// This activity is passed twice: once as the Context and once as the callback that
		// receives the result.
		utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        
        ll_title_bar_back.setOnClickListener(this);
        
        // Tab clicks are routed to onClick, but the guard there ignores them until setFrament has
        // run.
        rl_my_order_all.setOnClickListener(this);
        rl_my_order_wait_pay.setOnClickListener(this);
        rl_my_order_wait_consume.setOnClickListener(this);
        rl_my_order_wait_send.setOnClickListener(this);
        rl_my_order_wait_receipt.setOnClickListener(this);
        rl_my_order_complete.setOnClickListener(this);
        
        // Sent last, after all listeners are set. No fragment is shown until the reply to this
        // request is handled.
        getHasOrderData(Utils.getUserId(this));
        
	}

	/**
	 * Creates fresh instances of all six fragments and shows the one chosen by type. It runs from
	 * successCallback, which can fire after the activity's state has been saved.
	 * commitAllowingStateLoss is used because it does not throw IllegalStateException in that
	 * case, whereas a plain commit would.
	 */
	private void setFrament()
	{
		allFragment=new FragmentMyOrderAll();
        waitPayFragment=new FragmentMyOrderWaitPay();
        waitConsumeFragment = new FragmentMyOrderWaitConsume();
        waitSendFragment =new FragmentMyOrderWaitSend();
        waitReceiptFragment = new FragmentMyOrderWaitReceipt();
        comFragment = new FragmentMyOrderComplete();
		
        // Every branch follows the same pattern: show one fragment, show its underline, make its
        // label pink, and hide or blacken the other five. For example, type 3 shows
        // waitSendFragment and view_pink_line_wait_send, and colours tv_my_order_wait_send pink.
        if(type == 0){
	     	getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, allFragment).commitAllowingStateLoss();
	     	view_pink_line_all.setVisibility(View.VISIBLE);
	     	view_pink_line_wait_pay.setVisibility(View.GONE);
	     	view_pink_line_wait_consume.setVisibility(View.GONE);
	     	view_pink_line_wait_send.setVisibility(View.GONE);
	     	view_pink_line_wait_receipt.setVisibility(View.GONE);
	     	view_pink_line_complete.setVisibility(View.GONE);
	     	
	     	tv_my_order_all.setTextColor(getResources().getColor(R.color.pink));
	     	tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_complete.setTextColor(getResources().getColor(R.color.text_black));
        }else if(type == 1){
	     	getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, waitPayFragment).commitAllowingStateLoss();
	     	view_pink_line_all.setVisibility(View.GONE);
	     	view_pink_line_wait_pay.setVisibility(View.VISIBLE);
	     	view_pink_line_wait_consume.setVisibility(View.GONE);
	     	view_pink_line_wait_send.setVisibility(View.GONE);
	     	view_pink_line_wait_receipt.setVisibility(View.GONE);
	     	view_pink_line_complete.setVisibility(View.GONE);
	     	
	     	tv_my_order_all.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.pink));
	     	tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_complete.setTextColor(getResources().getColor(R.color.text_black));
        }else if(type == 2){
	     	getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, waitConsumeFragment).commitAllowingStateLoss();
	     	view_pink_line_all.setVisibility(View.GONE);
	     	view_pink_line_wait_pay.setVisibility(View.GONE);
	     	view_pink_line_wait_consume.setVisibility(View.VISIBLE);
	     	view_pink_line_wait_send.setVisibility(View.GONE);
	     	view_pink_line_wait_receipt.setVisibility(View.GONE);
	     	view_pink_line_complete.setVisibility(View.GONE);
	     	
	     	tv_my_order_all.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.pink));
	     	tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_complete.setTextColor(getResources().getColor(R.color.text_black));
        }else if(type == 3){
	     	getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, waitSendFragment).commitAllowingStateLoss();
	     	view_pink_line_all.setVisibility(View.GONE);
	     	view_pink_line_wait_pay.setVisibility(View.GONE);
	     	view_pink_line_wait_consume.setVisibility(View.GONE);
	     	view_pink_line_wait_send.setVisibility(View.VISIBLE);
	     	view_pink_line_wait_receipt.setVisibility(View.GONE);
	     	view_pink_line_complete.setVisibility(View.GONE);
	     	
	     	tv_my_order_all.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.pink));
	     	tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.text_black));
	     	tv_my_order_complete.setTextColor(getResources().getColor(R.color.text_black));
        }else if(type == 4 ){
        	getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, waitReceiptFragment).commitAllowingStateLoss();
     	view_pink_line_all.setVisibility(View.GONE);
     	view_pink_line_wait_pay.setVisibility(View.GONE);
     	view_pink_line_wait_consume.setVisibility(View.GONE);
     	view_pink_line_wait_send.setVisibility(View.GONE);
     	view_pink_line_wait_receipt.setVisibility(View.VISIBLE);
     	view_pink_line_complete.setVisibility(View.GONE);
     	
     	tv_my_order_all.setTextColor(getResources().getColor(R.color.text_black));
     	tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.text_black));
     	tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.text_black));
     	tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.text_black));
     	tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.pink));
     	tv_my_order_complete.setTextColor(getResources().getColor(R.color.text_black));
        }else if(type == 5 ){
        	getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, comFragment).commitAllowingStateLoss();
     	view_pink_line_all.setVisibility(View.GONE);
     	view_pink_line_wait_pay.setVisibility(View.GONE);
     	view_pink_line_wait_consume.setVisibility(View.GONE);
     	view_pink_line_wait_send.setVisibility(View.GONE);
     	view_pink_line_wait_receipt.setVisibility(View.GONE);
     	view_pink_line_complete.setVisibility(View.VISIBLE);
     	
     	tv_my_order_all.setTextColor(getResources().getColor(R.color.text_black));
     	tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.text_black));
     	tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.text_black));
     	tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.text_black));
     	tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.text_black));
     	tv_my_order_complete.setTextColor(getResources().getColor(R.color.pink));
        }
	}

    
    @Override
    public void onClick(View v)
	{
		// Ignores tab clicks until the fragments have been built, so replace is never given a null
		// fragment. The back button is let through so the user can still leave while the request
		// is pending or after it has failed.
		if (allFragment == null && v.getId() != R.id.ll_title_bar_back) return;
		switch (v.getId())
		{
		case R.id.rl_my_order_all:
			// Reuses the instances created in setFrament, so returning to a tab shows the same
			// fragment object. A plain commit is used here because a click can only arrive while
			// the activity is in the foreground.
			getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, allFragment).commit();
			view_pink_line_all.setVisibility(View.VISIBLE);
			view_pink_line_wait_pay.setVisibility(View.GONE);
			view_pink_line_wait_consume.setVisibility(View.GONE);
			view_pink_line_wait_send.setVisibility(View.GONE);
			view_pink_line_wait_receipt.setVisibility(View.GONE);
			view_pink_line_complete.setVisibility(View.GONE);
			
			tv_my_order_all.setTextColor(getResources().getColor(R.color.pink));
			tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_complete.setTextColor(getResources().getColor(R.color.text_black));
			break;
			
		case R.id.rl_my_order_wait_pay:
			getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, waitPayFragment).commit();
			view_pink_line_all.setVisibility(View.GONE);
			view_pink_line_wait_pay.setVisibility(View.VISIBLE);
			view_pink_line_wait_consume.setVisibility(View.GONE);
			view_pink_line_wait_send.setVisibility(View.GONE);
			view_pink_line_wait_receipt.setVisibility(View.GONE);
			view_pink_line_complete.setVisibility(View.GONE);
			
			tv_my_order_all.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.pink));
			tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_complete.setTextColor(getResources().getColor(R.color.text_black));
			break;
			
		case R.id.rl_my_order_wait_consume:
			getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, waitConsumeFragment).commit();
			view_pink_line_all.setVisibility(View.GONE);
			view_pink_line_wait_pay.setVisibility(View.GONE);
			view_pink_line_wait_consume.setVisibility(View.VISIBLE);
			view_pink_line_wait_send.setVisibility(View.GONE);
			view_pink_line_wait_receipt.setVisibility(View.GONE);
			view_pink_line_complete.setVisibility(View.GONE);
			
			tv_my_order_all.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.pink));
			tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_complete.setTextColor(getResources().getColor(R.color.text_black));
			break;
			
		case R.id.rl_my_order_wait_send:
			getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, waitSendFragment).commit();
			view_pink_line_all.setVisibility(View.GONE);
			view_pink_line_wait_pay.setVisibility(View.GONE);
			view_pink_line_wait_consume.setVisibility(View.GONE);
			view_pink_line_wait_send.setVisibility(View.VISIBLE);
			view_pink_line_wait_receipt.setVisibility(View.GONE);
			view_pink_line_complete.setVisibility(View.GONE);
			
			tv_my_order_all.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.pink));
			tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_complete.setTextColor(getResources().getColor(R.color.text_black));
			break;
			
		case R.id.rl_my_order_wait_receipt:
			getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, waitReceiptFragment).commit();
			view_pink_line_all.setVisibility(View.GONE);
			view_pink_line_wait_pay.setVisibility(View.GONE);
			view_pink_line_wait_consume.setVisibility(View.GONE);
			view_pink_line_wait_send.setVisibility(View.GONE);
			view_pink_line_wait_receipt.setVisibility(View.VISIBLE);
			view_pink_line_complete.setVisibility(View.GONE);
			
			tv_my_order_all.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.pink));
			tv_my_order_complete.setTextColor(getResources().getColor(R.color.text_black));
			break;
			
		case R.id.rl_my_order_complete:
			getFragmentManager().beginTransaction().replace(R.id.fl_my_order_content, comFragment).commit();
			view_pink_line_all.setVisibility(View.GONE);
			view_pink_line_wait_pay.setVisibility(View.GONE);
			view_pink_line_wait_consume.setVisibility(View.GONE);
			view_pink_line_wait_send.setVisibility(View.GONE);
			view_pink_line_wait_receipt.setVisibility(View.GONE);
			view_pink_line_complete.setVisibility(View.VISIBLE);
			
			tv_my_order_all.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_pay.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_consume.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_send.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_wait_receipt.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_order_complete.setTextColor(getResources().getColor(R.color.pink));
			break;
			
		// Closes the screen whether or not the order request has finished.
		case R.id.ll_title_bar_back:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	
	@Override
    public void successCallback(int tag, String result)
    {
        // The dialog is dismissed before parsing, so it also closes when parsing fails or the tag
        // is not recognised.
        dialog.dismiss();
        switch(tag)
        {
        case GET_HAS_ORDER_DATA:
        	try
        	{
        		// Throws JSONException if the reply is not valid JSON or lacks "code" or
        		// "message". The catch then only prints the stack trace and setFrament is never
        		// called, so the tabs stay inert and only back works.
        		JSONObject object = new JSONObject(result);
        		// data.bIsOrderExists为true表示用户已下过单，反之为false
        		if(object.getInt("code") == 0)
    			{
        			// With code 0 but a failed isSuccess check, the server message is shown as a
        			// toast and hasOrder is left unchanged. The tabs are still built below.
        			if(UtilJSONHelper.isSuccess(result))
        			{
        				// A missing "data" object or "bIsOrderExists" field throws here and lands
        				// in the catch block, which skips setFrament.
        				hasOrder = object.getJSONObject("data").getBoolean("bIsOrderExists");
        			}
        			else
        			{
        				Utils.showToast(MyOrderActivity.this, object.getString("message"));
        			}
        			
        			// Reached whenever code is 0, whatever isSuccess returned. This is the point
        			// where the tabs become usable.
        			setFrament();
    			}
        		else
        		{
        			// For any non-zero code, the server message is shown and Utils.intentLogin is
        			// called. The fragments are not built in this case.
        			Utils.showToast(MyOrderActivity.this, object.getString("message"));
        			Utils.intentLogin(MyOrderActivity.this);
        		}
        	} catch (JSONException e)
        	{
        		e.printStackTrace();
        	}
        	// Tags other than GET_HAS_ORDER_DATA fall through to the default case and are ignored.
        	break;
        default:
        	break;
        }
    }

    @Override
    public void errorCallback(int tag)
    {
        // The tag is not checked. Any failure dismisses the dialog and shows a connection error
        // toast. setFrament is never reached, so only the back button responds afterwards.
        dialog.dismiss();
        Utils.showToast(MyOrderActivity.this, "服务器连接失败！");
    }
    
    /**
     * 根据用户ID判断用户之前是否已下过单
     * 
     * @param loginmemberId 登录用户的ID
     */
    private void getHasOrderData(String loginmemberId)
    {
    	// Any exception while building the request is caught and printed. If it happens before
    	// dialog.show, no dialog appears, no request is sent and the tabs stay inert.
    	try
        {
        	RequestParams params = new RequestParams("UTF-8");
        	
        	JSONObject object = new JSONObject();
        	// The method name tells the server which operation to run. The remaining fields are
        	// the app key, the current timestamp, a 10-character random nonce from
        	// Utils.getRandomString and the member id.
        	object.put("method", "member.order.exists");
        	object.put("appkey", "YOUR_APP_KEY");
        	object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("loginmemberId", loginmemberId);
            
            // The whole serialized object is handed to Utils.setSign. The request body is whatever
            // setSign returns, not this JSON string itself.
            String strSignString = object.toString();
            // 设置签名
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            // Sets the Content-Type header on the request with the exact string given here.
            params.setContentType("applicatin/json");

            // Shown immediately before dispatch, so that both callbacks always have an open dialog
            // to dismiss.
            dialog.show();
            // The tag travels with the request and comes back to successCallback, which uses it to
            // choose the case that parses the reply.
            utilHelper.doCommandHttpJson(params, GET_HAS_ORDER_DATA);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
}
