/*
 * Splash screen that shows a start image, then opens either the main screen or the login screen.
 * It first reads the saved start-image id and URL from preferences, shows the launcher icon when
 * the saved id is 0, and then asks the server for the current start image. The reply decides
 * whether to show a new image, which is then saved, or the saved one, followed by a fade. Each
 * branch of the response handler ends in startNewActivity, directly or from the fade's end
 * listener. That method waits on a background thread for about two seconds in all, then hands the
 * screen switch back to the UI thread.
 */
package com.gardadex.beidoucircle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.gardadex.beidoucircle.activity.BaseActivity;
import com.gardadex.beidoucircle.activity.LoginActivity;
import com.gardadex.beidoucircle.activity.MainActivity;
import com.gardadex.beidoucircle.model.PreferenceAppService;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * [启动页]
 */
public class AppStart extends BaseActivity {

    /**
     * Log tag; some messages below log under the literal "TAG" instead.
     */
    private final String TAG = "AppStart";

    // 睡眠时间 毫秒为单位
    private static final int sleepTime = 2000;

    /**
     * Holds the keys startId and url from preferences.
     */
    private Map<String, String> startPicMap=null; //取出的启动图片的链接

    /**
     * An id of 0 means no start image has been saved.
     */
    private long currentId=0; // 当前启动图的id
    private String currentUrl=""; //当前启动图片的链接

    private Context context; // 上下文

    private ImageView imageView; //启动的图片

    private ImageLoader imageLoader = ImageLoader.getInstance(); //加载图片

    /**
     * getStartPicData must come before initView, which checks currentId, and checkStartPic comes
     * last because its reply draws into the view that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        getStartPicData(); //初始时从首选项中获取数据

        initView();

        checkStartPic();
    }


    /**
     * [初始化时从首选项中获取数据]
     */
    private void getStartPicData() {

        // 初始化本地数据通讯
        PreferenceAppService.init(this);
        startPicMap=PreferenceAppService.getInstance().getStartPic();
        // The stored startId must be a decimal string, or parseLong throws here.
        currentId=Long.parseLong(startPicMap.get("startId"));
        currentUrl=startPicMap.get("url");
    }


    /**
     * [初始化控件]
     */
    private void initView() {
        // The context is kept for the push calls and for switching screens from the background
        // thread.
        this.context = this;
        imageView = (ImageView) this.findViewById(R.id.anim_image);

        // With no saved image the launcher icon is shown until the server replies.
        if(currentId == 0){
            imageView.setImageResource(R.drawable.ic_launcher);
        }
    }

    /**
     * [极光推送的重写方法]
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Push lifecycle calls are paired with onPause below.
        JPushInterface.onResume(context);
    }
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * [初始化主界面]
     *
     *            用户未登录：转入登录界面
     *            已登录：加载本地会话；跳转到主界面
     */
    public void startNewActivity() {
        // The wait runs on its own thread, so the screen stays responsive; only the switch of
        // screens goes back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 如果用户登陆了，而且也登陆了环信，就直接进入主界面
                if (DemoHXSDKHelper.getInstance().isLogined() && AppApplication.isLogin()) {

                    // Time spent loading conversations is taken from the wait: 500 ms of loading
                    // leaves 1500 ms of sleep, and 2500 ms leaves none.
                    long costTime = System.currentTimeMillis();

                    // 加载所有本地会话
                    EMChatManager.getInstance().loadAllConversations();

                    costTime = System.currentTimeMillis() - costTime;
                    // 等待sleeptime时长
                    if (sleepTime - costTime > 0) {
                        try {
                            Thread.sleep(sleepTime - costTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // 进入主页面
                    showNext(MainActivity.class);
                } else { // 如果用户未登录。则转入登录界面
                    // Without a login the full 2000 ms is waited, and an interrupted sleep is
                    // ignored.
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                    // 进入登录界面
                    showNext(LoginActivity.class);
                }
            }
        }).start();

    }

    /** 回到UI线程，打开下一个界面并关闭启动页 */
    private void showNext(final Class<?> screen) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIHelper.showNewAndFinishActivity(context, screen);
                AppStart.this.finish();
            }
        });
    }



    /**
     * Asks the server for the current start image and chooses which image to show before moving
     * on.
     */
    private void checkStartPic() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Config.HOST_PORT + Config.CHECK_START_PIC;

        // Starts from the shared request parameters and adds the OS type, where 1 is sent for this
        // app.
        RequestParams params = Tools.getRequsetParams(); //取公共参数
        params.put("osType", 1); // 系统类型

        Log.i(TAG, url + params.toString());

        // The server reply is read as JSON with result, id and url fields.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Only a 200 response is parsed. Other codes leave the current image unchanged, and
                // the next screen opens all the same, as it does after a failed or unreadable answer.
                if(statusCode == 200){
                    String resultString = new String(responseBody);
                    Log.i(TAG, resultString);
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);
                        // 判断接口返回值
                        if (jsonObject.getInt("result") == 0) {


                            // The server id is compared with the saved one: with currentId 5, id 7
                            // shows and saves the new URL, id 5 or 3 shows the saved URL, and id 0
                            // shows the launcher icon. currentId itself is not changed here, only
                            // the stored preference.
                            long id=jsonObject.getLong("id");
                            if(id == 0){
                                imageView.setImageResource(R.drawable.ic_launcher);
                            }
                            // 返回的是新图片
                            if (id != 0 && id > currentId) {
                                String url=jsonObject.getString("url");
                                imageLoader.displayImage(url, imageView,
                                        Tools.getImageOptions(), null);
                                //保存到首选项中
                                PreferenceAppService.getInstance().saveStartPic(Long.toString(id), url);
                            }
                            // 返回的不是最新图片
                            if (id != 0 && id <= currentId) {
                                imageLoader.displayImage(currentUrl, imageView,
                                        Tools.getImageOptions(), null);
                            }

                            // The screen fades from 30% to full opacity over 1000 ms. On this path
                            // the next screen is opened from the animation's end listener.
                            AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
                            anim.setDuration(1000);
                            imageView.startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    startNewActivity();
                                }

                            });

                        } else {
                            // A nonzero result skips the fade and moves straight on.
                            Log.i("TAG", "解析出错");
                            startNewActivity();
                        }
                    } catch (Exception e) {
                        Log.i("TAG", "解析出错");
                        e.printStackTrace();
                        startNewActivity();
                    }

                } else {
                    startNewActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A network failure or timeout still moves on, so the splash never stays open
                // waiting for the server.
                error.printStackTrace();
                Log.i(TAG, "响应超时");
                startNewActivity();
            }
        });
    }


}
