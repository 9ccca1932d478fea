/*
 * Builds the sliding user-center panel shown over MainActivity and handles its actions: language,
 * clearing the cache, login and logout. onCreateView inflates the layout, sizes the panel to the
 * screen and wires the click handlers. startUserCenter refreshes the login display and animates
 * the panel in. A swipe left on the panel, or a tap on the strip beside it, animates it out. Both
 * close paths share lastClickTime, so they are debounced together. Logout rewrites the user's
 * stored status, then updates the buttons and tells the host activity to refresh its device
 * statuses.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.ledart.util.AppVersions;
import cn.fenvinor.huiduapp.CacheClearActivity;
import cn.fenvinor.huiduapp.MainActivity;
import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.LogUtils;

import java.util.Calendar;

public class UserCenterFragment extends Fragment implements View.OnTouchListener{
    private static String TAG = UserCenterFragment.class.getSimpleName();
    private MainActivity activity;
    private FrameLayout userCenterContain;
    private FrameLayout userCenterTotalContain;
    private View userCenterViewBgLeft;
    private View userCenterViewBgRight;
    /**
     * Shared by the right-strip tap and the panel's touch release, so one 1000 ms window guards
     * both ways of closing.
     */
    private long lastClickTime = 0;
    private float x_On, x_Off;//按下、抬起时的横坐标(触屏监听)
    private Button loginButton;
    private Button logoutButton;
    private UserService userService;
    private TextView userNameText;
    /**
     * Passed to the host activity's startActivityForResult, so the login result goes to
     * MainActivity rather than to this fragment.
     */
    private final int RequestCodeForLogin = 0;

    public UserCenterFragment() {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host is kept only when it is a MainActivity; with any other host, activity stays null.
        if (activity instanceof  MainActivity){
            this.activity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = UserService.getmInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_user_center, container, false);
        initUserCenter(view);
        initUserCenterEvent();
        return view;
    }

    private void initUserCenter(View view){
        userCenterTotalContain = (FrameLayout) view.findViewById(R.id.user_center_total_frame_contain);
        userCenterViewBgLeft = view.findViewById(R.id.user_center_view_bg_left);
        userCenterViewBgRight = view.findViewById(R.id.user_center_view_bg_right);
        userCenterContain = (FrameLayout) view.findViewById(R.id.user_center_frame_contain);
        setUserCenterSize();
        // Setting a null click listener still marks the panel clickable, so taps on its empty area
        // are taken by the panel and do nothing.
        userCenterContain.setOnClickListener(null);
        // The right strip is the uncovered quarter beside the panel. Taps at 5000 ms and 5600 ms
        // give a gap of 600, which is not above 1000, so only the first one closes the panel.
        userCenterViewBgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    closeUserCenter();
                }
            }
        });

        //分割线使用软件层绘制
        view.findViewById(R.id.user_center_line_lang).setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        view.findViewById(R.id.user_center_line_cache).setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        view.findViewById(R.id.user_center_line_version).setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        TextView lang = (TextView) view.findViewById(R.id.user_center_txt_language);
        lang.setText(LangHelper.getCurrentAppLanguage(activity));
        loginButton = (Button) view.findViewById(R.id.user_center_btn_login);
        logoutButton = (Button) view.findViewById(R.id.user_center_btn_logout);
        userNameText = (TextView) view.findViewById(R.id.user_center_txt_name);
        initUserCenterEvent();
    }

    private void initUserCenterEvent(){
        // Views are looked up under userCenterContain, so initUserCenter must have assigned that
        // field before this runs.
        TextView versionText=(TextView)userCenterContain.findViewById(R.id.user_center_txt_version);
        versionText.setText(AppVersions.getVersionName(activity.getBaseContext()));
        //语言切换
        userCenterContain.findViewById(R.id.user_center_linear_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(".simplecolor.LanguageSelect");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.null_anim);
            }
        });
        //清除缓存
        userCenterContain.findViewById(R.id.user_center_linear_clearcache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, CacheClearActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.null_anim);
            }
        });
        //用户登录
        userCenterContain.findViewById(R.id.user_center_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, UserLoginActivity.class);
                intent.putExtra("userCenter", true);
                // The extra userCenter=true goes with the login screen, which is started through
                // the host activity with request code 0.
                activity.startActivityForResult(intent, RequestCodeForLogin);
                activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.null_anim);
            }
        });

        //点击头像
        userCenterContain.findViewById(R.id.user_center_img_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("angel", "用户图像");
            }
        });
        //用户注销
        userCenterContain.findViewById(R.id.user_center_btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only overwrites Status with the string "false", and commit writes it
                // synchronously. The toast, the button refresh and the host update run only when
                // commit returns true; otherwise the panel stays as it was, with no message.
                SharedPreferences sharedPreferences = userService.getSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Status", "false");
                if (editor.commit()) {
                    Toast.makeText(activity,activity.getString(R.string.web_user_logout_success_hint) , Toast.LENGTH_SHORT).show();
                    checkUseLoginStatus(); //判断用户登录状态
                    if(activity != null){
                        //用户注销时，更新设备列表状态
                        activity.updateWebDevicesStatusByLogout();
                    }
                }
            }
        });
    }

    private void setUserCenterSize(){
        ViewGroup.LayoutParams paramsTotalContain = userCenterTotalContain.getLayoutParams();
        ViewGroup.LayoutParams paramsContain = userCenterContain.getLayoutParams();
        ViewGroup.LayoutParams paramsLeft = userCenterViewBgLeft.getLayoutParams();
        ViewGroup.LayoutParams paramsRiht = userCenterViewBgRight.getLayoutParams();
        // On a 1080x1920 screen the total frame is 1080 wide, the panel and left background 810,
        // and the right strip 270, all 1920 tall. The casts truncate: 1081 gives 810 and 270, one
        // pixel short of the total.
        int screenWidthForPx = DensityUtil.getScreenSize(activity)[0];
        int screenHeightForPx = DensityUtil.getScreenSize(activity)[1];
        paramsTotalContain.width = screenWidthForPx ;
        paramsContain.width =(int)( screenWidthForPx * 0.75);
        paramsLeft.width =(int)( screenWidthForPx * 0.75);
        paramsRiht.width =(int)( screenWidthForPx * 0.25);

        paramsTotalContain.height = screenHeightForPx;
        paramsContain.height = screenHeightForPx;
        paramsLeft.height = screenHeightForPx;
        paramsRiht.height = screenHeightForPx;

        userCenterTotalContain.setLayoutParams(paramsTotalContain);
        userCenterViewBgLeft.setLayoutParams(paramsLeft);
        userCenterViewBgRight.setLayoutParams(paramsRiht);
        userCenterContain.setLayoutParams(paramsContain);
    }

    /**
     * 判断用户是否登录
     */
    public void checkUseLoginStatus() {
        // Exactly one of the login and logout buttons is shown. The name is shown only when logged
        // in, and falls back to "unknown" if no UserName is stored.
        boolean isLogin = userService.isLogin(activity.getApplicationContext());
        if (isLogin){
            SharedPreferences sharedPreferences = userService.getSharedPreferences(activity.getApplicationContext());
            String userName = sharedPreferences.getString("UserName", "unknown");
            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
            userNameText.setText(userName);
            userNameText.setVisibility(View.VISIBLE);
        }
        else {
            loginButton.setVisibility(View.VISIBLE);
            userNameText.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        }
    }
    /**
     * 打开、关闭用户中心
     */
    //关闭用户中心
    public void closeUserCenter(){
        //关闭用户中心
        userCenterContain.setOnTouchListener(null);
        // The touch listener was detached just before this, so swipes made while the out-animation
        // plays cannot start a second close.
        Animation animation= AnimationUtils.loadAnimation(activity,R.anim.popup_window_out_righttoleft);
        userCenterContain.startAnimation(animation);
    }
    //打开用户中心
    public void startUserCenter(){
        // Login state is refreshed before the in-animation, so the panel opens showing the current
        // buttons and name.
        checkUseLoginStatus(); //判断用户登录状态
        //打开用户中心
        userCenterContain.setOnTouchListener(this);
        // The swipe listener is attached only while the panel is open, and closeUserCenter removes
        // it again.
        Animation animation = AnimationUtils.loadAnimation(activity,R.anim.popup_window_in_lefttoright);
        userCenterContain.startAnimation(animation);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Only the panel's own events count: DOWN stores x, UP compares, and MOVE is ignored.
        // Returning true for every event means the panel takes the whole gesture.
        if (v.getId() == R.id.user_center_frame_contain) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    x_On = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    x_Off = event.getX();
                    //防止重复点击
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // The debounce runs before the distance check. A short tap that does not close
                    // the panel still stamps lastClickTime, so a real swipe within the next 1000
                    // ms is ignored.
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                        closeUserCenterOnTouch();
                    }
                    break;
            }
        }
        return true;
    }
    private void closeUserCenterOnTouch(){
        // Only a leftward move of more than 20 px closes the panel and resets both coordinates. Down
        // at 300 and up at 250 gives 50 and closes; 300 to 290 gives 10 and leaves them.
        if ((x_On - x_Off) > 20) {
            closeUserCenter();
            x_On = 0;
            x_Off = 0;
        }
    }
}
