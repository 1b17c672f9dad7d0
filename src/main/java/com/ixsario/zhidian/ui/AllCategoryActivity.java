/*
 * Shows every product category as a list of groups. On creation it requests the category tree from
 * the server. successCallback then turns the reply into OtherCategory groups: a built-in
 * hot-recommendation group from HotList first, then one group per OtherList entry with its
 * Children. When the adapter reports a pick through selectCategory, the chosen id goes into
 * MainActivity's static state, its tab bar switches to the second tab, and this screen closes.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.AllCategoryAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.CategoryChildren;
import com.ixsario.zhidian.entity.OtherCategory;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有分类
 */
public class AllCategoryActivity extends Activity implements View.OnClickListener , HttpUtilHelper.HttpUtilHelperCallback , AllCategoryAdapter.CategoryCallBack{

    @ViewInject(R.id.tv_title_bar_title) private TextView title;
    @ViewInject(R.id.lv_all_category) private ListView lv_all_category;
    private AllCategoryAdapter adapter;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    /**
     * Tag for the only request this screen sends, matched in successCallback.
     */
    private final static int HOME_GET_ALLCATEGORY = 1;
    private List<CategoryChildren> hotCategoryLists = new ArrayList<CategoryChildren>();
    private List<OtherCategory> otherCategorieLists = new ArrayList<OtherCategory>();
    /**
     * Scratch references reassigned for each parsed item; every item gets a fresh object, so
     * earlier entries in the list are not overwritten.
     */
    private CategoryChildren children;
    private OtherCategory otherCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(AllCategoryActivity.this);
        setContentView(R.layout.activity_all_category);
        initView();
    }

    private void initView(){
        ViewUtils.inject(this);
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        title.setText("全部分类");
        // The list given to the adapter is the one successCallback later appends to before calling
        // notifyDataSetChanged.
        adapter = new AllCategoryAdapter(AllCategoryActivity.this, otherCategorieLists, this);
        lv_all_category.setAdapter(adapter);
        getAllCategory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        dialog.dismiss();
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            // A non-zero code or a failed isSuccess check is dropped silently once the dialog is
            // dismissed.
            if (code == 0) {
                switch (tag) {
                    case HOME_GET_ALLCATEGORY:
                        if(UtilJSONHelper.isSuccess(result)){
                            // data, HotList, OtherList and each Children value are read as strings
                            // and parsed again as JSON.
                            JSONObject dataObject = new JSONObject(object.getString("data"));

                            JSONArray hotArray = new JSONArray(dataObject.getString("HotList"));
                            JSONArray OtherArray = new JSONArray(dataObject.getString("OtherList"));

                            // The hot list becomes a built-in first group with empty sId and
                            // image, added even when HotList is empty. With 3 hot items and 2
                            // other groups, the list ends with 3 groups, the first holding 3
                            // children.
                            otherCategory = new OtherCategory();
                            otherCategory.sId = "";
                            otherCategory.sName = "热门推荐";
                            otherCategory.sImg = "";
                            for(int i = 0 ; i<hotArray.length() ; i++){
                                children = new CategoryChildren();
                                children.sId = hotArray.getJSONObject(i).getString("sId");
                                children.sName = hotArray.getJSONObject(i).getString("sName");
                                otherCategory.childrenLists.add(children);
                            }
                            otherCategorieLists.add(otherCategory);

                            // Each OtherList entry becomes a group with its own id, name and
                            // image, plus the children from its Children array.
                            for(int i = 0 ; i<OtherArray.length() ; i++){
                                otherCategory = new OtherCategory();
                                otherCategory.sId = OtherArray.getJSONObject(i).getString("sId");
                                otherCategory.sName = OtherArray.getJSONObject(i).getString("sName");
                                otherCategory.sImg = OtherArray.getJSONObject(i).getString("sImg");
                                JSONArray childrenArray = new JSONArray(OtherArray.getJSONObject(i).getString("Children"));
                                hotCategoryLists.clear();
                                for(int j = 0;j<childrenArray.length();j++){
                                    children = new CategoryChildren();
                                    children.sId = childrenArray.getJSONObject(j).getString("sId");
                                    children.sName = childrenArray.getJSONObject(j).getString("sName");
                                    otherCategory.childrenLists.add(children);
                                }
                                otherCategorieLists.add(otherCategory);
                            }
                            // The refresh runs once, after all groups are appended.
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // A parse error part-way leaves the groups already appended in the list but skips
            // notifyDataSetChanged.
            e.printStackTrace();
        }
    }

    @Override
    public void errorCallback(int tag) {
        // A failure only closes the dialog; no message is shown and the list stays empty.
        dialog.dismiss();
    }

    /**
     * The envelope carries only method, appkey, timestamp and a 10-character nonce before signing;
     * no member id is sent.
     */
    private void getAllCategory() {
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            object.put("method", "home.get.allcategory");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            String strSignString = Utils.setSign(object.toString());
            params.setBodyEntity(new StringEntity(strSignString, "UTF-8"));
            params.setContentType("applicatin/json");
            dialog.show();
            utilHelper.doCommandHttpJson(params, HOME_GET_ALLCATEGORY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter with the chosen id. It stores the id in MainActivity's static field,
     * highlights the second tab (0xFFFFBB33 text, select icon), greys the other three
     * (0xFFAAAAAA), shows tab index 1 and closes. The statics are dereferenced directly, so
     * MainActivity must have set them first.
     */
    @Override
    public void selectCategory(String sId) {
        MainActivity.sCategoryID = sId;
        MainActivity.tv_home_page.setTextColor(0xFFAAAAAA);
        MainActivity.tv_all_goods.setTextColor(0xFFFFBB33);
        MainActivity.tv_shopping_cart.setTextColor(0xFFAAAAAA);
        MainActivity.tv_user_center.setTextColor(0xFFAAAAAA);

        MainActivity.img_home_page.setImageResource(R.drawable.img_home_noselect);
        MainActivity.img_all_goods.setImageResource(R.drawable.img_all_goods_select);
        MainActivity.img_shopping_cart.setImageResource(R.drawable.img_shopping_cart_noselect);
        MainActivity.img_user_center.setImageResource(R.drawable.img_user_center_noselect);
        MainActivity.tabHost.setCurrentTab(1);
        finish();
    }
}
