/*
 * Main screen of five fragment tabs built from parallel static arrays of fragment classes, icons
 * and titles. onCreate hides the title bar, starts the Baidu push service if no push data is
 * stored yet, inflates the layout, registers itself with the application and builds the tabs. A
 * tab-change listener repaints every tab, highlighting the selected one and resetting the rest.
 * Back needs two presses within 3 seconds to exit, and Umeng analytics is notified on resume and
 * pause.
 */
package cn.teltaren.coolschool;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.coolschool.conf.GlobalSettings;

import com.quarivio.util.ViewHierarchyUtils;
import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面
 *
 */
public class MainActivity extends FragmentActivity {

    /**
     * Index i of this array, tabIconIds and tabTitleIds describes one tab. The loops use this
     * array's length, so the other two arrays must be at least as long and in the same order.
     */
    private static final Class<?>[] fragmentClasses = new Class<?>[]{
            AnswerFragment.class,
            LiveVideoFragment.class, // 视频直播
            SubjectListFragment.class,
            SubjectExamFragment.class,      //模拟考试
            PersonalSpaceFragment.class
    };

    private static final int[] tabIconIds = new int[]{
            R.drawable.main_btn_00,
            R.drawable.main_btn_01,
            R.drawable.main_btn_02,
            R.drawable.main_btn_03,
            R.drawable.main_btn_04};

    private static final int[] tabTitleIds = new int[]{
            R.string.answer,
            R.string.micro_video_live
            , R.string.micro_video
            , R.string.micro_examination,
            R.string.person_space
    };

    private TextView[] tabTitles;

    private ImageView[] tabIcons;

    private View[] tabViews;

    private FragmentTabHost tabHost;

    private long lastBackTime = 0;

    private CoolSchoolApplication app = CoolSchoolApplication.getInstance();

    protected void onCreate(Bundle savedInstanceState) {

        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        initPush();

        // The no-title request above comes before this call, because Android needs window features
        // set before the content view.
        setContentView(ViewHierarchyUtils.computeLayout(MainActivity.this,
                R.layout.activity_main));

        // Paired with removeActivity in onDestroy so the application's registration of this
        // activity lasts only as long as the activity does.
        app.addActivity(MainActivity.this);

        initTabs();
    }

    // 百度推送SDK初始化设定
    private void initPush() {
        String pushJson = GlobalSettings.readPushJson(MainActivity.this);
        System.out.println("推送:" + pushJson);

        // Push registration runs only while no push JSON is stored, so a stored value means
        // startWork is not called again.
        if (TextUtils.isEmpty(pushJson)) {
            System.out.println("调用百度推送");
            try {
                String key = (String) app.getMeta("baidu_push_api_key");

                // 采用Api Key的方式确认身份
                PushManager.startWork(
                        MainActivity.this,
                        0,
                        key);

            } catch (PackageManager.NameNotFoundException e) {
                // If the API key meta-data cannot be read, the stack trace is printed and push is
                // not started, but the screen still loads.
                e.printStackTrace();
            }
        }
    }

    private void initTabs() {
        // 实例化TabHost对象，得到TabHost
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        tabIcons = new ImageView[fragmentClasses.length];
        tabTitles = new TextView[fragmentClasses.length];
        tabViews = new View[fragmentClasses.length];

        for (int i = 0; i < fragmentClasses.length; i++) {
            // Each tab gets its own inflated indicator view. The icon and title views are kept so
            // the listener can recolour them later.
            tabViews[i] = ViewHierarchyUtils.computeLayout(MainActivity.this, R.layout.item_tabspec_main);
            tabIcons[i] = (ImageView) tabViews[i].findViewById(R.id.item_tab_content);
            tabTitles[i] = (TextView) tabViews[i].findViewById(R.id.item_tab_text);
            tabIcons[i].setImageResource(tabIconIds[i]);
            tabTitles[i].setText(tabTitleIds[i]);

            // The tab tag is the fragment's class name. setCurrentTabByTag and the change listener
            // both depend on that tag.
            tabHost.addTab(tabHost.newTabSpec(fragmentClasses[i].getName()).setIndicator(tabViews[i]),
                    fragmentClasses[i],
                    null);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < fragmentClasses.length; i++) {
                    // Tags are matched with endsWith against each class name. Exactly one tab is
                    // highlighted and every other tab is reset to white on transparent.
                    if (tabId.endsWith(fragmentClasses[i].getName()))
                        highlightTab(tabViews[i], tabIcons[i], tabIconIds[i], tabTitles[i]);
                    else resetTab(tabViews[i], tabIcons[i], tabIconIds[i], tabTitles[i]);
                }
            }

        });

        // The first tab is already current after the first addTab, so the change listener may not
        // fire here. The tab is highlighted directly to cover that.
        tabHost.setCurrentTabByTag(fragmentClasses[0].getName());
        highlightTab(tabViews[0], tabIcons[0], tabIconIds[0], tabTitles[0]);

    }

    private void highlightTab(View tabspec, ImageView imageView, int imgResourceId, TextView textView) {
        tabspec.setBackgroundResource(R.drawable.tabspec_press);
        int orangeLight = getResources().getColor(R.color.orange_light);
        imageView.setColorFilter(orangeLight);
        textView.setTextColor(orangeLight);
    }

    private void resetTab(View tabspec, ImageView imageView, int imgResourceId, TextView textView) {
        tabspec.setBackgroundColor(Color.TRANSPARENT);
        imageView.setColorFilter(Color.WHITE);
        textView.setTextColor(Color.WHITE);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {

        /*
         * 返回键需在3秒内连按两次才退出程序
         */
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            // Same rule as the login screen: the first press, or one more than 3000 ms after the
            // last hint, only shows the hint and returns true. A quicker second press calls
            // app.exit.
            if (System.currentTimeMillis() - lastBackTime > 3000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
                return true;
            } else {
                // 退出程序

                app.exit();
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Umeng's onPause and onResume are paired in these lifecycle callbacks so the library can
        // measure how long the screen is shown.
        MobclickAgent.onPause(MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        app.removeActivity(MainActivity.this);
    }
}
