/*
 * Shows a rounded dialog that joins the phone to one named Wi‑Fi network, first trying a saved
 * configuration or a fixed default password, and falling back to a password form. The constructor
 * runs init, and show() then starts a background task that reads the configured networks. Its
 * UI-thread result does one of three things: reconnect by network id, make an automatic
 * default-password attempt, or reveal the form. WifiConnector reports each outcome to
 * OnWifiConnectCompleted, which posts code 1, 2 or 3 to WifiConnectHandler so the view updates run
 * on that handler's looper. Two per-SSID SharedPreferences entries persist between dialogs: an
 * attempt marker and an isRemove flag.
 */
package cn.fenvinor.huiduapp.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.RoundDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zxing.utils.WifiConnector;

/**
 * wifi连接弹出框
 */

public class WiFiConnectDialog implements WifiConnector.WifiConnectListener{

    private Context mContext;
    private InputMethodManager imm;//隐藏输入软键盘
    private WifiManager wifiManager;//系统的wifi管理
    private WifiConnector wifiConnector;
    /**
     * Receives the result codes posted by OnWifiConnectCompleted; the no-argument Handler binds to
     * the looper of the thread that called the constructor.
     */
    private WifiConnectHandler mWifiConnectHandler;

    private String txt_ssid = "";//wifi名称

    /**
     * Filled by GetNedIdAsyncTask on a worker thread and read in its onPostExecute; it stays null
     * until show() has run.
     */
    private List<WifiConfiguration> list_wifiConfiguration;
    /**
     * Written in doInBackground and read in onPostExecute: false leads to IsConfiguration and a
     * possible connect, true leads to a toast and dismissal.
     */
    private boolean isNull; //记录获取到的wifi配置列表是否为空

    private TextView txt_connect_ssid,txt_connect_sure,txt_wifi_connect;
    private ImageView img_wifi_pass_show_toggle,img_progress_find_dialog;
    private EditText edit_connect_pass;
    private LinearLayout linear_find_dialog_1,linear_find_dialog_2,linear_find_wifi_sure;

    private String edit_pass;
    private boolean isConnectedSuccess;//记录连接wifi是否成功
    private boolean isPasswordError;//记录连接wifi时是否是密码错误

    /**
     * Any value other than 1 or 2 skips the automatic default-password attempt and opens the form
     * when no saved network exists.
     */
    private int wifiType;//记录给wifi配色彩的应用类型（1=全彩应用，2=简单彩色应用）
    private final int FULLCOLOR_WIFI = 1;//记录给wifi配色彩的应用类型
    private final int SIMPLECOLOR_WIFI = 2;//记录给wifi配色彩的应用类型

    private RoundDialog roundDialog;//连接的dialog
    private boolean isShowPass = false;//记录密码是否显示，默认隐藏
    private int cursorPositionStart = 0;//记录密码文本的光标位置
    /**
     * -1 from IsConfiguration means no saved configuration matches txt_ssid; any other value is
     * reused for a connect by id.
     */
    private int netWorkId;//记录网络连接的ID
    /**
     * Holds two keys per SSID. The plain SSID maps to an int attempt marker: absent reads as 10, 1
     * means no automatic attempt has failed yet, and 2 means one has. SSID+"isRemove" maps to the
     * string "true" or "false".
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    private boolean isRemoveError = false;//记录removeNetWork是否操作错误的状态

    //构造方法
    public WiFiConnectDialog(Context context, String ssid, int wifiType){
        // Both values are set before init, because init displays txt_ssid and seeds the per-SSID
        // preference keys from it.
        this.wifiType = wifiType;//wifi类型
        txt_ssid = ssid;
        init(context);
    }

    //初始化一些参数
    public void init(Context context){
        this.mContext = context;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏输入软键盘
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);//获取系统的wifi管理服务
        // Passing this registers the dialog as the listener whose OnWifiConnectCompleted receives
        // every connect result.
        wifiConnector = new WifiConnector(mContext,this);//以新的链接wifi的方式一连接wifi
        mWifiConnectHandler = new WifiConnectHandler();//初始化WifiConnectHandler()

        // The layout holds two panels that the code always toggles as a pair: linear_find_dialog_1
        // is the password form, and linear_find_dialog_2 holds the spinning progress image and the
        // status text.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_find_dialog,null);
        txt_connect_ssid = dialogView.findViewById(R.id.txt_connect_ssid);
        txt_connect_sure = dialogView.findViewById(R.id.txt_connect_sure);
        img_wifi_pass_show_toggle = dialogView.findViewById(R.id.img_wifi_pass_show_toggle);
        edit_connect_pass = dialogView.findViewById(R.id.edit_connect_pass);
        linear_find_dialog_1 = dialogView.findViewById(R.id.linear_find_dialog_1);
        linear_find_dialog_2 = dialogView.findViewById(R.id.linear_find_dialog_2);
        linear_find_wifi_sure = dialogView.findViewById(R.id.linear_find_wifi_sure);
        txt_wifi_connect = dialogView.findViewById(R.id.txt_wifi_connect);
        img_progress_find_dialog = dialogView.findViewById(R.id.img_progress_find_dialog);

        txt_connect_sure.setClickable(false);//初始化不可点击
        txt_connect_ssid.setText(txt_ssid);
        // Half opacity marks the confirm row as inactive; onTextChanged raises it to full opacity
        // once the password reaches 8 characters.
        linear_find_wifi_sure.setAlpha(0.5f);

        //进度条动画
        Animation rotateAnim = AnimationUtils.loadAnimation(mContext,R.anim.radar_scan_anim);
        img_progress_find_dialog.startAnimation(rotateAnim);

        //设置输入框输入字符，对应的回调
        edit_connect_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including pastes. Example: typing an 8th character gives
                // length 8, so the row brightens and becomes clickable; deleting back to 7 dims it
                // again.
                if(s.length()>=8){//8为wifi密码的最小长度
                    linear_find_wifi_sure.setAlpha(1.0f);
                    txt_connect_sure.setClickable(true);
                }else{
                    linear_find_wifi_sure.setAlpha(0.5f);
                    txt_connect_sure.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //设置输入密码的显示与隐藏
        img_wifi_pass_show_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowPass){//默认是false没显示密码
                    // The caret position is captured before the transformation method is swapped
                    // and restored afterwards, so the caret stays where the user left it. Each
                    // branch does the same for its own direction.
                    cursorPositionStart = edit_connect_pass.getSelectionStart();
                    img_wifi_pass_show_toggle.setImageResource(R.drawable.password_hide_icon);
                    edit_connect_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShowPass = false;
                    edit_connect_pass.setSelection(cursorPositionStart);
                }else{
                    cursorPositionStart = edit_connect_pass.getSelectionStart();
                    img_wifi_pass_show_toggle.setImageResource(R.drawable.password_show_icon);
                    edit_connect_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShowPass = true;
                    edit_connect_pass.setSelection(cursorPositionStart);
                }
            }
        });

        //设置确定按钮点击事件
        txt_connect_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取密码的值
                edit_pass = edit_connect_pass.getText().toString();
                // Empty input only shows a toast, and the form stays open for another try.
                if(TextUtils.isEmpty(edit_pass)){
                    Toast.makeText(mContext, mContext.getString(R.string.wifi_input_password), Toast.LENGTH_SHORT).show();
                }else{
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(edit_connect_pass.getWindowToken(),0);
                    //软键盘隐藏后，显示连接进度，并设置该dialog不可取消
                    roundDialog.setCancelable(false);
                    // Hiding the form takes the confirm button off screen while the attempt runs.
                    // The status text keeps whatever was last set, normally the connecting
                    // message.
                    linear_find_dialog_1.setVisibility(View.GONE);
                    linear_find_dialog_2.setVisibility(View.VISIBLE);
                    // Manual entry always uses WPA2, and the outcome comes back through
                    // OnWifiConnectCompleted.
                    wifiConnector.connect(txt_ssid, edit_pass, WifiConnector.SecurityMode.WPA2);
                }
            }
        });

        //初始化公共dialog
        roundDialog = new RoundDialog(mContext,dialogView, R.style.round_dialog);
        roundDialog.setOffSize(0, 0);//左右两边固定边距为0
        roundDialog.setPositionToLayoutParams(Gravity.CENTER, false, false);//设置dialog显示位置和操作属性

        shared = mContext.getSharedPreferences("WifiFirstConnect", Context.MODE_PRIVATE);
        editor = shared.edit();

        // Seeds defaults once per SSID. A missing attempt marker (read as the default 10) becomes
        // 1, so the first automatic attempt is still pending. Existing values are left untouched,
        // which keeps earlier outcomes across dialogs.
        int ssidFirstConnect = shared.getInt(txt_ssid,10);
        if(ssidFirstConnect==10){
            editor.putInt(txt_ssid,1);//第一次连接
            editor.commit();
        }
        // The sentinel default only detects an absent isRemove key and is never stored; a missing
        // key becomes "false", which permits automatic reconnection by id.
        String removeNetWork = shared.getString(txt_ssid + "isRemove","#fenvinor#");
        if(removeNetWork.equals("#fenvinor#")){
            editor.putString(txt_ssid + "isRemove","false");
            editor.commit();
        }
    }

    //显示dialog
    public void show(){
        // Each call builds a new task, since an AsyncTask instance can be executed only once. The
        // dialog itself appears in onPreExecute.
        new GetNedIdAsyncTask().execute();
    }

    /**
     * A raw AsyncTask: onPreExecute and onPostExecute run on the UI thread and touch the views,
     * while doInBackground only queries WifiManager.
     */
    class GetNedIdAsyncTask extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            linear_find_dialog_1.setVisibility(View.GONE);
            linear_find_dialog_2.setVisibility(View.VISIBLE);
            txt_wifi_connect.setText(mContext.getString(R.string.wifi_get_config_message));
            // Cancel is locked while the list loads, so the user cannot close the dialog before
            // onPostExecute chooses the next step.
            roundDialog.show();//显示弹窗
            roundDialog.setCancelable(false);//不允许取消
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            //获取手机wifi配置列表，用于遍历判断该wifi是否已经该手机连接过
            list_wifiConfiguration = wifiManager.getConfiguredNetworks();
            // A null list is recorded here and, back on the UI thread, ends in a failure toast and
            // dismissal instead of a connect attempt.
            if (list_wifiConfiguration == null) {
                isNull = true;
            }else{
                isNull = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(!isNull){
                // Cancel is re-enabled here, and each branch that starts a connect locks it again.
                // As a result, only the branches that show the form leave the dialog cancellable.
                roundDialog.setCancelable(true);
                txt_wifi_connect.setText(mContext.getString(R.string.wifi_connecting));
                netWorkId = IsConfiguration(txt_ssid, list_wifiConfiguration); //根据SSID来判断该WiFi是否已配置(即是否已连接过)
                shared = mContext.getSharedPreferences("WifiFirstConnect", Context.MODE_PRIVATE);
                // With no saved network, the screen type and attempt marker decide the step.
                // Example: wifiType 1 with marker 1 connects at once with the first default
                // password; the same type with marker 2 shows the form.
                if(netWorkId==-1){
                    int ssidFirstConnect = shared.getInt(txt_ssid,10);
                    if(wifiType==FULLCOLOR_WIFI){//全彩屏
                        if(ssidFirstConnect==1){
                            roundDialog.setCancelable(false);//不允许取消
                            linear_find_dialog_1.setVisibility(View.GONE);
                            linear_find_dialog_2.setVisibility(View.VISIBLE);
                            wifiConnector.connect(txt_ssid, "12345678", WifiConnector.SecurityMode.WPA2);//自动连接wifi名称为txt_ssid，密码为"12345678",加密模式为WPA2
                        }else{
                            linear_find_dialog_1.setVisibility(View.VISIBLE);
                            linear_find_dialog_2.setVisibility(View.GONE);
                        }
                    }else if(wifiType==SIMPLECOLOR_WIFI){//简单彩色屏
                        if(ssidFirstConnect==1){
                            roundDialog.setCancelable(false);//不允许取消
                            linear_find_dialog_1.setVisibility(View.GONE);
                            linear_find_dialog_2.setVisibility(View.VISIBLE);
                            wifiConnector.connect(txt_ssid, "88888888", WifiConnector.SecurityMode.WPA2);//自动连接wifi名称为txt_ssid，密码为"88888888"
                        }else{
                            linear_find_dialog_1.setVisibility(View.VISIBLE);
                            linear_find_dialog_2.setVisibility(View.GONE);
                        }
                    }else{
                        linear_find_dialog_1.setVisibility(View.VISIBLE);
                        linear_find_dialog_2.setVisibility(View.GONE);
                    }
                } else {
                    // A saved network is reused by id unless an earlier password failure stored
                    // isRemove as "true"; in that case the form is shown instead.
                    String isRemoveNetWork = shared.getString(txt_ssid + "isRemove","false");
                    // Boolean.valueOf gives true only for "true" in any letter case, so any other
                    // stored text counts as false.
                    boolean isRemove = Boolean.valueOf(isRemoveNetWork);
                    if(!isRemove){
                        roundDialog.setCancelable(false);//不允许取消
                        linear_find_dialog_1.setVisibility(View.GONE);
                        linear_find_dialog_2.setVisibility(View.VISIBLE);
                        wifiConnector.connect(netWorkId);
                    }else{
                        linear_find_dialog_1.setVisibility(View.VISIBLE);
                        linear_find_dialog_2.setVisibility(View.GONE);
                    }
                }
            }else{
                Toast.makeText(mContext,mContext.getString(R.string.wifi_get_config_message_failure),Toast.LENGTH_SHORT).show();
                roundDialog.dismiss();
            }
        }
    }

    /*
     * WiFi 连接回调方法
     */
    @Override
    public void OnWifiConnectCompleted(boolean isConnected, boolean isPasswordError) {
        // Whatever thread WifiConnector calls from, this method only records the outcome and posts
        // a code, and handleMessage does all the view and preference work.
        if (isConnected) {
            isConnectedSuccess = true;
            mWifiConnectHandler.sendEmptyMessage(1);//成功
        } else {
            isConnectedSuccess = false;
            if (isPasswordError) {
                this.isPasswordError = true;
                mWifiConnectHandler.sendEmptyMessage(2);//密码错误
            } else {
                this.isPasswordError = false;
                mWifiConnectHandler.sendEmptyMessage(3);//其他原因连接失败
            }
        }
    }

    /**
     * 判断指定WiFi是否已配置，若配置过则返回相应ID
     */
    public int IsConfiguration(String SSID, List<WifiConfiguration> wificonfiguration) {
        // Returns -1 for a null list or no match. Entries whose stored SSID is wrapped in double
        // quotes are compared with the quoted argument, and unquoted entries with the bare
        // argument. Example: the argument Shop matches a stored "Shop" including its quotes.
        int netId = -1;
        if (null != wificonfiguration) {
            List<Integer> net_ids = Collections.synchronizedList(new ArrayList<Integer>());
            for (int i = 0; i < wificonfiguration.size(); i++) {
                String ss = wificonfiguration.get(i).SSID;
                if(ss.startsWith("\"") && ss.endsWith("\"")){
                    if ((wificonfiguration.get(i).SSID).equals("\"" + SSID + "\"")) {
                        netId = wificonfiguration.get(i).networkId;
                        net_ids.add(netId);
                    }
                } else {
                    if ((wificonfiguration.get(i).SSID).equals(SSID)) {
                        netId = wificonfiguration.get(i).networkId;
                        net_ids.add(netId);
                    }
                }
            }

            //有多个配置时取最大的ID
            if (null != net_ids && net_ids.size() >= 2) {
                // Orders ids in ascending numeric order, the same as Integer's natural ordering.
                // Example: matches with ids 7, 3 and 12 sort to [3, 7, 12], and 12 is returned.
                // With a single match, that id is returned without sorting.
                Comparator<Integer> comp = new Comparator<Integer>() {

                    @Override
                    public int compare(Integer int1, Integer int2) {
                        return int1.intValue() < int2.intValue() ? -1 : (int1.intValue() == int2.intValue() ? 0 : 1);
                    }

                };
                Collections.sort(net_ids, comp);
                netId = net_ids.get(net_ids.size() - 1);
            }
        }
        return netId;
    }

    /**
     * Code 1 is success, code 2 is a password error, and code 3 is any other failure; other codes
     * are ignored.
     */
    private class WifiConnectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(mContext, mContext.getString(R.string.wifi_connect_success), Toast.LENGTH_SHORT).show();
                    // Success clears isRemove, so the next show() reconnects to the saved network
                    // by id without asking for a password.
                    editor.putString(txt_ssid + "isRemove","false");
                    editor.commit();
                    roundDialog.dismiss();
                    break;
                case 2:
                    // On a password error, full-colour screens retry once with the second default
                    // password while the marker is still 1. If the retry also fails on the
                    // password, the marker is 2 and the else branch opens the form.
                    if(wifiType==FULLCOLOR_WIFI){//全彩屏
                        int ssidFirstConnect = shared.getInt(txt_ssid,10);
                        if(ssidFirstConnect==1){
                            editor.putInt(txt_ssid,2);//标记为非首次连接，并改用"88888888"重试
                            editor.commit();
                            // The progress panel stays visible during the retry, and cancel
                            // remains locked from the earlier attempt.
                            txt_wifi_connect.setText(mContext.getString(R.string.wifi_connected_second));
                            wifiConnector.connect(txt_ssid, "88888888", WifiConnector.SecurityMode.WPA2);//自动连接wifi名称为txt_ssid，密码为"88888888"，加密模式为WPA2
                        }else{
                            Toast.makeText(mContext, mContext.getString(R.string.wifi_connect_fail), Toast.LENGTH_SHORT).show();
                            roundDialog.setCancelable(true);
                            linear_find_dialog_1.setVisibility(View.VISIBLE);
                            linear_find_dialog_2.setVisibility(View.GONE);
                            txt_wifi_connect.setText(mContext.getString(R.string.wifi_connecting));
                            // Storing "true" makes the next show() skip automatic reconnection by
                            // id and open the form, until a later success clears it.
                            editor.putString(txt_ssid+"isRemove","true");
                            editor.commit();
                        }
                    }else if(wifiType==SIMPLECOLOR_WIFI){//简单彩色屏
                        // Simple-colour screens get no retry: the first password error ends the
                        // automatic phase and sets isRemove in both branches.
                        int ssidFirstConnect = shared.getInt(txt_ssid,10);
                        if(ssidFirstConnect==1){
                            editor.putInt(txt_ssid,2);//标记为非首次连接
                            editor.putString(txt_ssid+"isRemove","true");
                            editor.commit();
                        }else{
                            editor.putString(txt_ssid+"isRemove","true");
                            editor.commit();
                        }
                        // After the preferences are written, the dialog returns to the form with
                        // cancel allowed, and the status text is reset for the next manual
                        // attempt.
                        Toast.makeText(mContext, mContext.getString(R.string.wifi_connect_fail), Toast.LENGTH_SHORT).show();
                        roundDialog.setCancelable(true);
                        linear_find_dialog_1.setVisibility(View.VISIBLE);
                        linear_find_dialog_2.setVisibility(View.GONE);
                        txt_wifi_connect.setText(mContext.getString(R.string.wifi_connecting));
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.wifi_connect_fail), Toast.LENGTH_SHORT).show();
                        roundDialog.setCancelable(true);
                        linear_find_dialog_1.setVisibility(View.VISIBLE);
                        linear_find_dialog_2.setVisibility(View.GONE);
                        txt_wifi_connect.setText(mContext.getString(R.string.wifi_connecting));
                        editor.putString(txt_ssid+"isRemove","true");
                        editor.commit();
                    }
                    break;
                // A failure not caused by the password closes the dialog instead of offering the
                // form, and neither preference entry is changed.
                case 3:
                    Toast.makeText(mContext, mContext.getString(R.string.wifi_connect_failed_tautology), Toast.LENGTH_SHORT).show();
                    roundDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    //判断dialog是否显示
    public boolean isDialogShowing(){
        // roundDialog is created in init, which the constructor always calls, so it is never null
        // here.
        return roundDialog.isShowing();
    }

    //取消dialog
    public void dismissDialog(){
        if(roundDialog.isShowing()){
            roundDialog.dismiss();
        }
    }

    //设置dialog取消时的回调
    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        // The listener is handed to roundDialog, which this class dismisses on success, on code 3,
        // on a null configuration list and through dismissDialog().
        roundDialog.setOnDismissListener(listener);
    }

}
