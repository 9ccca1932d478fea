/*
 * Runs the first step of a password reset: the user enters a phone number or email, asks the
 * server for a verification code, and types it back to reach the second step. Clicking "get code"
 * checks the network and a five-minute cooldown kept in the "verifycodeTimer" preferences. It then
 * validates the address, stores the request time, starts a countdown that replaces the link, and
 * posts the request. The code in the reply is kept with the time it arrived, and any failure
 * undoes the countdown and the stored time. Clicking next re-validates, compares the typed code
 * with the last one received, requires it to be under twenty minutes old, and swaps in the second
 * step with the same userName.
 */
package cn.fenvinor.huiduapp.InternetVersion.program;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.InternetVersion.UserForgetPwdActivity;
import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.InternetVersion.model.HDJsonResponse;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponseToFail;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.constant.InetURL;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;

public class ForgetPwdFirstStepFragment extends Fragment implements View.OnClickListener {

    private static String TAG = ForgetPwdFirstStepFragment.class.getSimpleName();

    private UserForgetPwdActivity _activity;
    private TextView verifyCodeText; // 获取验证码
    private EditText account; // 输入手机号或邮箱
    private EditText verifyCodeEdit; // 输入验证码
    private Button nextStepButton;
    private UserService userService;
    private TextView timerRemaining; // 倒计时剩余时间

    /**
     * Keyed by the numeric code, so a code the server repeats overwrites its earlier time; lookups
     * only ever use codeFromServer, the most recent code.
     */
    private HashMap<Integer,Date> timeForGetCodeMap; // 存放验证码生成码和时间

    /**
     * Stays 0 until a successful reply; a typed "0" then matches, but the map has no entry for it,
     * so loadNextFragment rejects it at the time check.
     */
    private int codeFromServer;
    private String userName; // 用户主帐号
    /**
     * 300000 ms; it is both the countdown length and the cooldown that readLastGetCodeTime
     * enforces.
     */
    private final int GetVerifyCodeTime = 5*60*1000; // 获取验证码的倒计时，5分钟

    private CountDownTimerUtils countDownTimerUtils;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is some other activity, _activity stays null, and the toasts and preference
        // access below depend on it.
        if(activity instanceof UserForgetPwdActivity){
            this._activity = (UserForgetPwdActivity)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created anew in each onCreate, so codes received by an earlier instance of the fragment
        // are not kept.
        timeForGetCodeMap = new HashMap<Integer, Date>();
        userService = UserService.getmInstance();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_pwd_1, container, false);
        account = (EditText)view.findViewById(R.id.forget_pwd_1_txt_account);
        verifyCodeEdit = (EditText)view.findViewById(R.id.forget_pwd_1_txt_code);
        verifyCodeText = (TextView)view.findViewById(R.id.forget_pwd_1_txt_get_code);
        timerRemaining = (TextView)view.findViewById(R.id.forget_pwd_1_txt_time_remaining);
        nextStepButton = (Button)view.findViewById(R.id.forget_pwd_1_btn_next_step);

        verifyCodeText.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        verifyCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下划线
        // The creator must supply a "userName" argument; it is read again every time the fragment
        // starts.
        userName = this.getArguments().getString("userName");
    }


    /**
     * Called when a view has been clicked.
     *
     * @param v
     *            The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forget_pwd_1_txt_get_code:
                // Without a network nothing further happens on this click.
                if (userService.isNetwork(this._activity)) {
                    // True only once the stored request time is at least 302 seconds old, or after
                    // resetShared has cleared it.
                    if(readLastGetCodeTime()) getVerifyCode();
                    else {
                        Toast.makeText(this._activity, this._activity.getString(R.string.verify_code_over_exceed_time), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.forget_pwd_1_btn_next_step:
                nextStepSkip();
                break;
            default:
                break;
        }
    }

    private void getVerifyCode(){
        // userName comes from the fragment arguments, not from the edit field; the edit field
        // holds the phone number or email.
        if (userName == null || userName.length() <= 0) {
            Toast.makeText(this._activity, this._activity.getString(R.string.web_please_reinput_account), Toast.LENGTH_SHORT).show();
        } else {
            // 判断用户输入的是否是邮箱，如果是邮箱就提示已发送邮箱并去邮箱收取邮件，然后提取验证码
            // 如果是手机号就提示已发送验证码到手机并提取消息内容中的验证码
            String identication = account.getText().toString().trim();

            if (identication != null && identication.length() > 0) {
                // The presence of "@" alone decides email versus phone; startGetCode and its
                // callback use the same test to pick the endpoint and the message.
                if (identication.contains("@")) {
                    // 是邮箱
                    if (!isEmail(identication)) {
                        Toast.makeText(this._activity, this._activity.getString(R.string.web_please_input_right_email), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // 是手机号
                    if (!isMobile(identication)) {
                        Toast.makeText(this._activity, this._activity.getString(R.string.web_please_input_right_tel), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The link is hidden, the time stored and the countdown started before the request
                // goes out, so a second click cannot fire while it is pending. The failure paths
                // undo all three.
                verifyCodeText.setVisibility(View.GONE);
                timerRemaining.setVisibility(View.VISIBLE);

                writeGetCodeTime(); // 将当前获取验证码时间写入配置文件

                startTimer(); // 启动计时器
                startGetCode(identication);
            } else {
                Toast.makeText(this._activity, this._activity.getString(R.string.web_please_input_tel_or_email), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * 启动计时器CountDownTimerUtils
     */
    private void startTimer(){
        // Ticks once a second for five minutes; the first label shown is about "300s".
        countDownTimerUtils = new CountDownTimerUtils(timerRemaining,verifyCodeText,GetVerifyCodeTime,1000);
        countDownTimerUtils.start();
    }

    /**
     * 向服务器获取验证码
     */
    private void startGetCode(final String identication){
        // The email, when given, also travels under the "PhoneNumber" key.
        List<OkHttpUtils.Param> params = UserService.getParams("UserName", userName, "PhoneNumber", identication, "RequestType", "1");

        String url = "" ;
        if(identication.contains("@")){
            // 是邮箱
            url = InetURL.getInstance().SendMail(this._activity);
        }else{
            // 是手机号
            url = InetURL.getInstance().SendSMS(this._activity);
        }

        Headers headers = new Headers.Builder().add("AuthKey","YOUR_AUTH_KEY").add("Type","3").build();

        userService.getData(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {

                // Replies that arrive after the fragment is detached are dropped, leaving the
                // countdown and the stored time as they were.
                if(isAdded()){
                    LogUtils.d(TAG,"返回数据");
                    HDJsonResponse hdJsonResponse = new HDJsonResponse(data);
                    if(hdJsonResponse != null) {
                        if(hdJsonResponse.success){
                            // data must be a decimal integer within int range, or Integer.parseInt
                            // throws.
                            codeFromServer = Integer.parseInt(hdJsonResponse.data);
                            // Stores the time of receipt, not of the request; the twenty-minute
                            // window in loadNextFragment counts from here.
                            timeForGetCodeMap.put(codeFromServer,new Date()); // 保存每次生成的验证码code和时间
                            if(identication.contains("@")){
                                Toast.makeText(_activity, _activity.getString(R.string.get_verify_code_success_to_eamil), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(_activity, _activity.getString(R.string.get_verify_code_success), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // On a reported failure, data is read as an error object. Resetting
                            // the countdown and the stored time lets the user ask again at once.
                            HDJsonResponseToFail hdJsonResponseToFail = new HDJsonResponseToFail(hdJsonResponse.data);
                            if(hdJsonResponseToFail != null){
                                NetMsgHint.apiErrorCodeHint(hdJsonResponseToFail.apiError,_activity);
                                resetCountDownTimer();
                                resetShared(); // 获取验证码失败也要将配置文件中的时间重置
                            }else{
                                getVerifyCodeFail();
                            }
                        }
                    }else{
                        getVerifyCodeFail();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

                if(isAdded()){
                    // Transport errors get the same undo as reported failures, so the cooldown
                    // does not block a retry.
                    NetMsgHint.ExceptionCode(e,_activity);
                    resetCountDownTimer();
                    resetShared(); // 获取验证码失败也要将配置文件中的时间重置
                }
            }
        },headers,params);
    }

    /**
     * 获取验证码失败
     */
    private void getVerifyCodeFail(){
        // Clears the timer UI first, then the stored time, then tells the user.
        resetCountDownTimer();
        resetShared(); // 获取验证码失败也要将配置文件中的时间重置
        Toast.makeText(this._activity,this._activity.getString(R.string.verify_code_get_fail),Toast.LENGTH_SHORT).show();
    }
    /**
     * 下一步跳转到第二步
     */
    private void nextStepSkip(){
        // 如果用户输入验证码是正确的，且生成验证码时间在20分钟内有效，才跳转到加载第二步
        String identication = account.getText().toString().trim();
        // Repeats the address checks from getVerifyCode, because the field may have been edited
        // after the code was requested.
        if (identication != null && identication.length() > 0) {
            if (identication.contains("@")) {
                // 是邮箱
                if (!isEmail(identication)) {
                    Toast.makeText(this._activity, this._activity.getString(R.string.web_please_input_right_email), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // 是手机号
                if (!isMobile(identication)) {
                    Toast.makeText(this._activity, this._activity.getString(R.string.web_please_input_right_tel), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            String code = verifyCodeEdit.getText().toString().trim();
            if (code != null && code.length() > 0) {
                loadNextFragment(code);
            } else {
                Toast.makeText(this._activity, this._activity.getString(R.string.web_please_input_verify_code), Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this._activity, this._activity.getString(R.string.web_please_input_tel_or_email), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载第二步的fragment
     */
    private void loadNextFragment(String code){
        // 判断验证码是否正确
        // compared as a number of any length, so an overlong code is wrong, not a crash
        if (new BigInteger(code).equals(BigInteger.valueOf(codeFromServer))) {
            // Only the latest code can pass, because the comparison above is against
            // codeFromServer alone.
            Date time = timeForGetCodeMap.get(codeFromServer); // 取出验证码对应的计算时间
            if(time == null) {
                Toast.makeText(this._activity,this._activity.getString(R.string.verify_code_input_error),Toast.LENGTH_SHORT).show();
                return;
            }
            Date current= new Date(); // 获取当前系统时间
            long t = current.getTime()-time.getTime();
            // 1200000 ms is twenty minutes. A code received 19 min 59 s ago passes; one received
            // exactly 20 minutes ago is refused.
            if(t >= 1200000L) { // 验证码生成是在20分钟内才有效
                Toast.makeText(this._activity,this._activity.getString(R.string.verify_code_lose_efficacy),Toast.LENGTH_SHORT).show();
                return;
            }

            if(isAdded()) {
                FragmentManager fragmentManager = this._activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                ForgetPwdSecondStepFragment forgetPwdSecondStepFragment = new ForgetPwdSecondStepFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userName", userName);
                forgetPwdSecondStepFragment.setArguments(bundle);

                // Replaces this step inside the activity's container. Adding to the back stack
                // lets Back return here with the fields intact.
                fragmentTransaction.replace(R.id.forget_pwd_linear_containt, forgetPwdSecondStepFragment, "forgetPwdSecondStepFragment");

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }else{
            Toast.makeText(this._activity,this._activity.getString(R.string.verify_code_input_error),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 判断输入的用户名是否是邮箱名
     */
    public static boolean isEmail(String strEmail) {
        String strPattern = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /***
     * 判断输入的用户名是否是手机号
     */
    public static boolean isMobile(String mobile){
        // matches() needs the whole string, so exactly eleven digits starting with 1 are accepted:
        // "12345678901" passes, and a twelfth digit fails.
        Pattern pattern = Pattern.compile("1[0-9]{10}");
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }

    /**
     * 读取上一次获取验证码的时间
     */
    private boolean readLastGetCodeTime(){
        if(isAdded()) {
            SharedPreferences preferences = this._activity.getSharedPreferences("verifycodeTimer", Context.MODE_PRIVATE);
            // When nothing has been stored, the epoch default makes the elapsed time huge, so the
            // first request is always allowed.
            String time = preferences.getString("time", "1970-01-01 00:00:00");

            Date timer = DateUtils.stringToDate(time,"yyyy-MM-dd HH:mm:ss");
            Date current= new Date(); // 获取当前系统时间
            long t = current.getTime()-timer.getTime();
            // With the last request stored as 10:00:00, a click at 10:05:01 gives 301000 − 2000 −
            // 300000 < 0 and is refused; at 10:05:02 it is allowed.
            if(t-2000-GetVerifyCodeTime >=0 ){
                return true;
            }else{
                return false;
            }
        }

        // A detached fragment is treated as still within the cooldown.
        return false;
    }

    /**
     * 将获取验证码时间写入配置文件
     */
    private void writeGetCodeTime(){
        if(isAdded()) {
            SharedPreferences preferences = this._activity.getSharedPreferences("verifycodeTimer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Date datetime = new Date();
            // Stored to whole seconds, so up to 999 ms of the request time is dropped. commit()
            // writes synchronously before the request starts.
            editor.putString("time", DateUtils.formatDate(datetime, "yyyy-MM-dd HH:mm:ss"));
            editor.commit();
        }
    }

    private void resetCountDownTimer(){
        // Does nothing when no countdown is running; otherwise it stops the ticks, resets the
        // label to "300s" and shows the link again.
        if(countDownTimerUtils != null){
            countDownTimerUtils.cancel();
            countDownTimerUtils = null;
            timerRemaining.setText(5*60+"s");
            timerRemaining.setVisibility(View.GONE);
            verifyCodeText.setVisibility(View.VISIBLE);
        }
    }

    private void resetShared(){
        if(isAdded()) {
            SharedPreferences preferences = this._activity.getSharedPreferences("verifycodeTimer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Writing the epoch string instead of removing the key gives the same result in
            // readLastGetCodeTime: the next request is allowed.
            editor.putString("time", "1970-01-01 00:00:00");
            editor.commit();
        }
    }

    /**
     * Drives the remaining-seconds label and restores the "get code" link when the time runs out.
     * It holds both views given by startTimer.
     */
    class CountDownTimerUtils extends CountDownTimer {
        private TextView timerText; // 剩余时间的text
        private TextView codeText; // 倒计时结束就显示获取验证码的text

        public CountDownTimerUtils(TextView textView,TextView codeText, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.timerText = textView;
            this.codeText = codeText;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timerText.setClickable(false);
            timerText.setText(millisUntilFinished / 1000 + "s");
            /*实现带变色的倒计时 */
            SpannableString spannableString = new SpannableString(timerText.getText().toString());  //将设置的文本传入，这样可以设置不同的文字大小 等
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            // 处理秒数前的颜色变化
            if(spannableString.length() > 3){
                spannableString.setSpan(colorSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }else if(spannableString.length() > 2){
                spannableString.setSpan(colorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }else{
                spannableString.setSpan(colorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            timerText.setText(spannableString);

        }

        @Override
        public void onFinish() {
            // Matches resetCountDownTimer's view swap but leaves the stored time alone, so the
            // cooldown check still applies to the next click.
            timerText.setText(5*60+"s");
            timerText.setVisibility(View.GONE);
            codeText.setVisibility(View.VISIBLE);
        }
    }

}
