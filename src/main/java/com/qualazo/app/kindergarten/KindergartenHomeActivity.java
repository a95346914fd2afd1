/*
 * Shows a kindergarten home page for the current user. On creation it binds views, wires click
 * handlers, asks the server for the user's children and registers a broadcast receiver for push
 * messages. The child list (cbean) and the selected index (childType) are shared state. The first
 * child fills the header and starts the banner request. The child picker popup changes both
 * values, and the feature buttons read the selected child's school or grade data to open their
 * pages. The red dot on the message button follows GlobalData.pushMessageType on resume and on new
 * intents, and follows broadcast payloads while the receiver is registered.
 */
package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.homepage.BannerBean;
import com.qualazo.app.homepage.BannerGalleryView;
import com.qualazo.app.homepage.HomeActivity;
import com.qualazo.app.homepage.SchoolBannerDetailActivity;
import com.qualazo.app.my.MyActivity;
import com.qualazo.app.school.ScanActivity;
import com.qualazo.app.tools.DensityUtil;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.qualazo.app.tools.SysApplication;
import com.qualazo.app.view.ScrollAlwaysTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description：幼园主页
 */
public class KindergartenHomeActivity extends Activity {
    /**
     * Holds this activity so anonymous listeners and HTTP handlers can pass it as a Context
     * without writing KindergartenHomeActivity.this.
     */
    private Activity self = this;
    private LinearLayout name_btn;// 选择按钮(弹窗)
    private RelativeLayout msg_btn;// 消息通知
    private LinearLayout knowledge_btn;// 幼儿百科
    private LinearLayout recipe_btn;// 幼儿食谱
    private LinearLayout syllabus_btn;// 课程表
    private LinearLayout forum_btn;// 幼儿圈
    private LinearLayout monitoring_btn;// 校园监控
    private RelativeLayout tab_area_btn;// 切换区域
    private RelativeLayout tab_my_btn;// 我的按钮
    private RelativeLayout tab_kindergarten_btn;
    private RelativeLayout tab_2code_btn;
    private BannerGalleryView gallery;
    private LinearLayout ovalLayout; // 圆点容器
    private ImageView messageTips;// 消息通知上小点的提示
    /**
     * Replaced by every successful banner response; the gallery click handler indexes into
     * whichever list is current when the tap happens.
     */
    private List<BannerBean> bannerData = new ArrayList<BannerBean>();
    /**
     * Starts as an empty list rather than null, so the click handlers' size checks work before the
     * child request returns; a successful response replaces the whole list.
     */
    private List<ChildrenBean> cbean = new ArrayList<ChildrenBean>();
    private ScrollAlwaysTextView kindergartenName;
    private TextView childNameText;
    private TextView childNameText2;
    private TextView class_name;
    private MessageReceiver mMessageReceiver;
    /**
     * The receiver only reacts to broadcasts carrying exactly this action string, so any sender
     * must use the same value.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.bbtong.tools.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    /**
     * Set true in onResume and false in onPause; being public static, it can be read without a
     * reference to this activity.
     */
    public static boolean isForeground = false; // 用于判断程序是否位于前台
    /**
     * Index into cbean; it stays 0 until the picker popup selects another child, and the feature
     * buttons check it against cbean.size() before reading.
     */
    private int childType = 0;// 当前选中孩子在列表中的下标
    /**
     * True for two seconds after the first back press; a second press inside that window exits.
     */
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hands this activity to SysApplication, whose exit() is what the double back press calls.
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_kindergarten_kindergarten_home);

        // The order matters: init() must fill the view fields before click() attaches listeners to
        // them and before the child request's callbacks write to the text views.
        init();
        click();
        getChildren();
        registerMessageReceiver();// 推送
    }

    /**
     * Only looks up views that exist from the start; gallery and ovalLayout are looked up later,
     * inside the banner response.
     */
    private void init() {

        name_btn = (LinearLayout) findViewById(R.id.name_btn);
        msg_btn = (RelativeLayout) findViewById(R.id.msg_btn);
        knowledge_btn = (LinearLayout) findViewById(R.id.knowledge_btn);
        recipe_btn = (LinearLayout) findViewById(R.id.recipe_btn);
        syllabus_btn = (LinearLayout) findViewById(R.id.syllabus_btn);
        forum_btn = (LinearLayout) findViewById(R.id.forum_btn);
        monitoring_btn = (LinearLayout) findViewById(R.id.monitoring_btn);
        class_name = (TextView) findViewById(R.id.class_name);
        kindergartenName = (ScrollAlwaysTextView) findViewById(R.id.kindergartenName);
        childNameText = (TextView) findViewById(R.id.childNameText);
        childNameText2 = (TextView) findViewById(R.id.childNameText2);
        tab_area_btn = (RelativeLayout) findViewById(R.id.tab_area_btn);
        tab_my_btn = (RelativeLayout) findViewById(R.id.tab_my_btn);
        tab_2code_btn = (RelativeLayout) findViewById(R.id.tab_2code_btn);
        messageTips = (ImageView) findViewById(R.id.messageTips);
    }

    /**
     * 小孩信息
     */

    private void getChildren() {
        // Posts the user's securityword to the children endpoint; on an accepted response the
        // "data" JSON array is parsed into ChildrenBean objects, and the first child drives the
        // header labels and the banner request.
        AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
        RequestParams params = HttpUtils.getParams();
        params.put("securityword", GlobalData.user.getSecurityword());
        MyTools.log(params);
        client.post(GlobalData.GET_CHILDREN, params,
                new JsonHttpResponseHandler() {
                    // One dialog per request: created in onStart and dismissed in onFinish, which
                    // runs after either success or failure; the null check covers onFinish
                    // arriving without onStart.
                    private MyProgressBarDialog dialog;

                    @Override
                    public void onStart() {
                        dialog = new MyProgressBarDialog(self);
                    }

                    @Override
                    public void onFinish() {
                        if (dialog != null)
                            dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject json) {
                        try {
                            // Only when MyTools.checkReturnData accepts the response is "data"
                            // read; otherwise cbean and the labels keep their previous values.
                            if (MyTools.checkReturnData(json, self)) {
                                // If "data" is missing, getString throws JSONException; the catch
                                // below handles it before cbean is reassigned, so the old list
                                // stays in place.
                                String data = json.getString("data");

                                cbean = new Gson().fromJson(
                                        data,
                                        new TypeToken<List<ChildrenBean>>() {
                                        }.getType());
                                // An empty or null child list means the account has no bound
                                // child. The page then shows a hint and closes itself instead of
                                // leaving buttons that cannot resolve a schoolId.
                                if (cbean != null && cbean.size() > 0) {
                                    // The first child is the default. childType is not reset here,
                                    // so it keeps its current value, which is 0 on first load.
                                    getBanners(cbean.get(0).getSchoolId());
                                    childNameText.setText(cbean.get(0)
                                            .getName());
                                    // The second name label always mirrors the first, copied from
                                    // the text just set rather than read again from the bean.
                                    childNameText2.setText(childNameText.getText().toString());
                                    class_name.setText(cbean.get(0)
                                            .getGradeName());
                                    kindergartenName.setText(cbean.get(0)
                                            .getSchoolName());
                                } else {
                                    MyTools.showTextToast(self,
                                            "请联系工作人员，绑定孩子");
                                    finish();
                                }
                            }

                        } catch (Exception e) {
                            // Any parse or view error is logged and swallowed, so the page keeps
                            // whatever it showed before.
                            MyTools.log("err");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // Both onFailure overloads route to the same helper; loopj picks one
                        // depending on whether the error body parsed as JSON.
                        MyTools.checkOnFailure(statusCode, throwable, self);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MyTools.checkOnFailure(statusCode, throwable, self);
                    }
                });
    }

    // 按钮点击监听
    private void click() {
        /** 选择器 */
        name_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup shows itself from its own constructor, anchored under name_btn, so no
                // reference needs to be kept.
                new PopupWindows(self, name_btn);
            }
        });

        /** 消息通知 */
        msg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting pushMessageType to 0 before opening the message page means onResume
                // keeps the dot hidden when the user returns. An empty cbean means the child
                // request has not succeeded yet, so the user is told to check the network and
                // reopen.
                if (cbean.size() > 0) {
                    GlobalData.pushMessageType = 0;
                    messageTips.setVisibility(View.GONE);
                    Intent intent = new Intent(self, MsgActivity.class);
                    intent.putExtra("schoolId", cbean.get(childType)
                            .getSchoolId());
                    startActivity(intent);
                } else {
                    MyTools.showTextToast(self, "请检查网络设置，并重进该页面");
                }

            }
        });

        /** 幼儿百科 */
        knowledge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, KnowledgeListActivity.class);
                startActivity(intent);
            }
        });

        /** 幼儿食谱 */
        recipe_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no child loaded, childType 0 is not below size 0, so the tap does nothing
                // and shows no message.
                if (childType < cbean.size()) {
                    Intent intent = new Intent(self, RecipeActivity.class);
                    intent.putExtra("schoolId", cbean.get(childType)
                            .getSchoolId());
                    startActivity(intent);
                }

            }
        });

        /** 课程表 */
        syllabus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childType < cbean.size()) {
                    Intent intent = new Intent(self, SyllabusActivity.class);
                    // The syllabus page is keyed by the child's grade, not the school, and also
                    // receives the grade name and teacher for display.
                    intent.putExtra("gradeId", cbean.get(childType).getGradeId());
                    intent.putExtra("gradeName", cbean.get(childType)
                            .getGradeName());
                    intent.putExtra("teacher",
                            cbean.get(childType).getTeacher());
                    startActivity(intent);
                }

            }
        });

        /** 幼儿圈 */
        forum_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childType < cbean.size()) {
                    Intent intent = new Intent(self, ForumActivity.class);
                    intent.putExtra("schoolId", cbean.get(childType)
                            .getSchoolId());
                    startActivity(intent);
                }

            }
        });

        /** 校园监控 */
        monitoring_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP value is a string parsed as an int: "0" shows the purchase prompt, while
                // "1" or "2" go on to the child check and open monitoring for the selected child's
                // school.
                if (Integer.parseInt(GlobalData.user.getVip()) < 1) {
                    MyTools.showTextToast(self, "请购买校园看护服务");
                } else if (childType < cbean.size()) {
                    Intent intent = new Intent(self, MonitorActivity.class);
                    intent.putExtra("schoolId", cbean.get(childType)
                            .getSchoolId());
                    startActivity(intent);
                }

            }
        });

        /** 切换区域 */
        tab_area_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HomeActivity without finishing this one, using the shared open and close
                // animations; the next two tabs do the same.
                Intent intent = new Intent(self, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open,
                        R.anim.activity_close);
            }
        });

        /** 我的 */
        tab_my_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, MyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open,
                        R.anim.activity_close);
            }
        });
        // Scanner tab; it needs no child data, so it works even before the child list loads.
        tab_2code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, ScanActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open,
                        R.anim.activity_close);
            }
        });

    }

    /**
     * banner图片信息
     */

    private void getBanners(String schoolId) {
        // Posts securityword and schoolId to the banner endpoint. It is called on first load for
        // child 0 and again on each picker selection, so the gallery always shows the selected
        // child's school.
        AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
        RequestParams params = HttpUtils.getParams();
        params.put("securityword", GlobalData.user.getSecurityword());
        params.put("schoolId", schoolId);
        MyTools.log(params);
        client.post(GlobalData.GET_SCHOOL_BANNERS, params,
                new JsonHttpResponseHandler() {
                    private MyProgressBarDialog dialog;

                    @Override
                    public void onStart() {
                        dialog = new MyProgressBarDialog(self);
                    }

                    @Override
                    public void onFinish() {
                        if (dialog != null)
                            dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject json) {
                        try {
                            if (MyTools.checkReturnData(json, self)) {
                                String data = json.getString("data");

                                // Replaces bannerData, so a later tap on the gallery resolves
                                // curIndex against this new list.
                                bannerData = new Gson().fromJson(
                                        data,
                                        new TypeToken<List<BannerBean>>() {
                                        }.getType());

                                // The views are looked up on every successful response;
                                // findViewById returns the same instances each time.
                                gallery = (BannerGalleryView) findViewById(R.id.adgallery);// 顶部滚动图片
                                ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout);
                                // curIndex is the position in the list passed to gallery.start
                                // below, so bannerData.get(curIndex) picks the tapped banner's id
                                // for the detail page.
                                gallery.setMyOnItemClickListener(new BannerGalleryView.MyOnItemClickListener() {

                                    @Override
                                    public void onItemClick(int curIndex) {
                                        Intent intent = new Intent(
                                                self,
                                                SchoolBannerDetailActivity.class);
                                        intent.putExtra("bannerId", bannerData
                                                .get(curIndex).getId());
                                        self.startActivity(intent);
                                    }
                                });

                                // The gallery switches banners every 3000 ms and marks the current
                                // one in ovalLayout using the focused and normal dot drawables.
                                gallery.start(
                                        self,
                                        bannerData, // 图片
                                        3000, // 时间间隔
                                        ovalLayout, // 圆点父控件继承LinearLayout
                                        R.drawable.banner_dot_focused, // 圆点焦点图样
                                        R.drawable.banner_dot_normal);// 圆点普通图样

                            }

                        } catch (Exception e) {
                            MyTools.log("err");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        MyTools.checkOnFailure(statusCode, throwable, self);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MyTools.checkOnFailure(statusCode, throwable, self);
                    }
                });
    }

    // Back键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First back press sets isExit, shows a toast and clears the flag after 2000 ms. For
        // example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s just show the
        // toast twice. The back key never reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                MyTools.showTextToast(getApplicationContext(), "再按一次返回键退出");
                // 利用handler延迟发送更改状态信息
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                SysApplication.getInstance().exit();
            }
        } else {
            // Keys other than back keep their default handling.
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * 选择孩子弹窗 *
     */
    public class PopupWindows extends PopupWindow {

        /**
         * Builds the child picker: it inflates the layout, fades the whole view in and slides the
         * inner panel up, then shows it under the anchor view, 150 dp wide and as tall as the
         * list.
         */
        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext,
                    R.layout.item_kindergarten_popup, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.drawable.fade_ins));
            RelativeLayout ll_popup = (RelativeLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.drawable.push_bottom_in_2));

            setWidth(DensityUtil.dip2px(self, 150));
            setHeight(LayoutParams.WRAP_CONTENT);
            // PopupWindow needs a non-null background, together with focusable and
            // outside-touchable, for taps outside the popup or the back key to dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAsDropDown(parent);
            update();

            // The adapter receives the current cbean, so list position n is the child at cbean
            // index n, which the item click relies on.
            ChildrenAdapter cadapter = new ChildrenAdapter(self, cbean);
            ListView list = (ListView) view.findViewById(R.id.list);
            list.setAdapter(cadapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Selecting a child reloads banners for that child's school, refreshes every
                    // header label, and stores the position in childType so the feature buttons
                    // use this child. Then the popup closes.
                    getBanners(cbean.get(position).getSchoolId());

                    childNameText.setText(cbean.get(position).getName());
                    childNameText2.setText(childNameText.getText().toString());
                    kindergartenName.setText(cbean.get(position)
                            .getSchoolName());
                    class_name.setText(cbean.get(position).getGradeName());
                    childType = position;
                    PopupWindows.this.dismiss();
                }
            });
        }
    }

    /**
     * 推送
     */

    @Override
    protected void onResume() {
        // A pushMessageType of 1 shows the dot and any other value hides it; msg_btn sets it to 0,
        // so after visiting the message page the dot stays hidden.
        if (GlobalData.pushMessageType == 1) {// 幼园推送
            messageTips.setVisibility(View.VISIBLE);
        } else {
            messageTips.setVisibility(View.GONE);
        }
        // Set before super.onResume so the flag is already true when resume handling continues.
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Pairs with registerMessageReceiver in onCreate; the receiver lives from onCreate to
        // onDestroy.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Registered at runtime, so broadcasts arrive only while this activity exists; the high
     * priority only affects ordering among receivers of ordered broadcasts.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    // 接收自定义消息
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the KEY_MESSAGE extra is used; the raw string goes to setCostomMsg for parsing.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                setCostomMsg(messge);
            }
        }
    }

    /**
     * Parses the payload as an integer. A non-numeric or null message throws NumberFormatException
     * and returns with the dot unchanged; "1" shows the dot; "0" or "5" hides it.
     * GlobalData.pushMessageType is not touched, so the next onResume applies its own value again.
     */
    private void setCostomMsg(String msg) {
        MyTools.log("推送什么鬼:" + msg);
        int i;
        try {
            i = Integer.parseInt(msg);
        } catch (NumberFormatException e) {
            return;
        }
        if (i == 1) {// 有新的推送消息，显示提示小点
            messageTips.setVisibility(View.VISIBLE);
        } else {
            messageTips.setVisibility(View.GONE);
        }

    }

    // 在前台启动该应用，收到消息进入onNewIntent函数
    @Override
    protected void onNewIntent(Intent intent) {
        // Applies the same dot rule as onResume when the activity is relaunched with a new intent.
        super.onNewIntent(intent);
        if (GlobalData.pushMessageType == 1) {
            messageTips.setVisibility(View.VISIBLE);
        } else {
            messageTips.setVisibility(View.GONE);
        }
    }
}
