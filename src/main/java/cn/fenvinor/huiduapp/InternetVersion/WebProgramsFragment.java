/*
 * Shows the signed-in user's cloud programs in a pull-to-refresh list, deletes one or several of
 * them, and creates new full-color programs through a two-page dialog. Loading runs getPrograms,
 * then the server callback, then updatePrograms, then checkProgramList, which copies programsList
 * into the adapter and picks one of four screen states through controlViewShow. programsList, the
 * index-keyed isSelected map and the static selectCount are shared by the row adapter, both delete
 * paths and edit mode. Changes to programsList are followed by checkProgramList so the adapter's
 * own copy stays in step. Network callbacks touch views only while the fragment is added, and a
 * lost connection empties the list and closes any open dialog.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.ProgramsActivity;
import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.common.EditTextValidation;
import cn.fenvinor.huiduapp.common.SPHelper;
import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.fullcolor.ProgramParams;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.RoundDialog;
import cn.fenvinor.view.refreshlistview.RefreshListView;

import com.fenvinor.applibs.InternetVersion.entity.AuthResult;
import com.fenvinor.applibs.InternetVersion.model.ApiErrorModel;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponse;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponseToFail;
import com.fenvinor.applibs.InternetVersion.model.ProgramViewModel;
import com.fenvinor.applibs.InternetVersion.model.program.NewProgramModel;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.DeviceListHelp;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.constant.InetURL;
import com.fenvinor.applibs.entity.enumeration.ProgramStatus;
import com.fenvinor.applibs.entity.enumeration.ProgramType;
import com.fenvinor.applibs.entity.model.CreateProgramWH;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 节目
 */
public class WebProgramsFragment extends Fragment implements View.OnClickListener,RefreshListView.RefreshListViewListener,
        AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, RoundDialog.RoundDialogDismissListener,
        UserService.HDNetworkStatusChangedListener{
    /**
     * Log tag, the simple class name, used when the raw server responses are logged.
     */
    private static String TAG = WebProgramsFragment.class.getSimpleName();
    //页面布局
    private LinearLayout noProgramsLinear;
    private ProgressBar loading;
    private ImageView noProgramsImg;
    private TextView noProgramsTxt;
    private Button noProgramsLogin,noProgramsFlush;
    private FrameLayout programsFrame;
    private RefreshListView listView;
    // 封装ListView数据的适配器
    private ProgramListAdapters mAdapter;
    private ImageView addProgram;
    // 页面布局
    private View layout0, layout1;
    private TextView mSingeColor, mFullColor, mModeOrTypeText, mModeOrTypeName, mSelectLayoutTitle;
    private ImageView img1, img2, img3;
    private TextView type_txt1, type_txt2, type_txt3;
    private EditText mProgramName, mProgramWidth, mProgramHeight;
    private Button programSubmit;
    private View mColorModeLayout,mDialogView;
    private GridView mProgramTypeGrid;
    private  RoundDialog mAddProgramDialog;
    private ProgramTypeAdapter mProgramGridAdapter;
    private InputMethodManager imm;
    private Handler mHandler;
    /**
     * Decides whether the add dialog's selection page shows color modes or the program type grid,
     * and gates the submit button. initLayout0 sets it to false each time the dialog is built, so
     * submit goes to createFullColorProgram.
     */
    private  boolean singleColor;
    /**
     * Host activity, assigned in onAttach only when it is a ProgramsActivity. Edit-mode controls,
     * strings, toasts and the new screens all go through it, so the fragment expects that host.
     */
    private ProgramsActivity _activity;
    /**
     * Singleton supplying login and network checks, request parameter lists and the HTTP calls
     * used by every request here.
     */
    private UserService userService;
    private SPHelper sphelper;
    /**
     * Default and limit sizes for the chosen program type, read from SPHelper when a type is
     * picked in the grid.
     */
    private CreateProgramWH createProgramWH;
    // 页面变量
    private FilterMenuDialog filerMenuDialog = null;
    /**
     * True while rows show checkboxes for multi-delete. The row adapter reads it in getView, so it
     * must change before notifyDataSetChanged is called.
     */
    public  boolean isEditMode = false;
    /**
     * Copied from setUserVisibleHint; error hints after a failed list load appear only while it is
     * true, so a page that is not on screen stays silent.
     */
    private boolean isVisibleToUser;
    /**
     * Tells getPrograms and updatePrograms whether a load replaces the list (true, page 0) or
     * appends the next page (false). onRefresh, onLoadMore, onResume and the refresh button each
     * set it before calling getPrograms.
     */
    private boolean isPullDownRefresh = true;
    private int programLoadCountIndex = 0;//节目加载次数
    /**
     * Programs loaded so far, in server order across pages. The adapter keeps its own copy,
     * refreshed by checkProgramList; indices here are list row positions minus one and are the
     * keys of isSelected.
     */
    private List<ProgramViewModel> programsList = Collections.synchronizedList(new ArrayList<ProgramViewModel>());
    /**
     * Number of checked rows in edit mode, counted up and down by the row checkboxes and reset to
     * 0 in exitEditMode. It is static, so all instances of this fragment share one value.
     * deleteAllProgramDialog refuses to open while it is 0.
     */
    static int selectCount = 0;
    /**
     * Checked programs collected in ascending index order by deleteAllProgram. It is kept in a
     * field so the success callback can remove the same objects from programsList.
     */
    private List<ProgramViewModel> deleteAllProgramList;
    /**
     * Last parsed list response; updatePrograms reads it, and a null value leaves programsList as
     * it was.
     */
    private AuthResult<List<ProgramViewModel>> authResultList;
    //列表数据选项
    private HashMap<Integer, Boolean> isSelected;
    // 创建全彩节目
    private int mSelectedColorMode = 0;
    /**
     * Index into mTypes of the chosen program type, with -1 meaning none. The grid sets it, the
     * dialog's dismiss listener resets it, and createFullColorProgram refuses to submit while it
     * is -1.
     */
    private int mSelectedProgramType = -1;
    /**
     * Display names of the program types; a grid position, an index here and mSelectedProgramType
     * all refer to the same entry.
     */
    private ArrayList<String> mTypes;
    /**
     * Side length in pixels of each square cell in the program type grid.
     */
    private int mGirdItemSize;
    /**
     * Limits for the chosen type, taken from createProgramWH. fullWidth and fullHeight cap each
     * side, fullSwidth and fullSheight are the defaults written into the form, and fullS =
     * fullSwidth * fullSheight caps the area. For defaults 64 and 32, fullS is 2048, so a width of
     * 128 allows a height of at most 16.
     */
    private int fullWidth,fullHeight,fullSwidth,fullSheight,fullS;
    /**
     * Views of the row most recently built by ProgramListAdapters.getView; each call overwrites
     * them, so they refer to one row only while that call runs.
     */
    private ImageView program_delete;
    private TextView program_Name;
    private ImageView program_type_icon;
    private TextView program_Size;
    private TextView program_ColorModel,program_GrayModel;
    private TextView program_status;
    private TextView program_time;
    private CheckBox program_checkbox;
    private TextView deleteAllTxtHint;
    // 删除所有节目
    private RoundDialog deleteAllProgramRoundDialog;
    // 删除单个节目
    private TextView deleteSingleHint;
    /**
     * Two button groups inside the single-delete sheet. The first offers the choices (index 0
     * closes the sheet, any other index deletes); the second replaces it while the request runs,
     * and every outcome swaps them back.
     */
    private ButtonGroup deleteSingleProgramBtGroup,deleteSingleProgramIng;
    /**
     * Index into programsList of the program being deleted, read again by the success callback of
     * deleteSingleProgram.
     */
    private int deleteSingleProgramPosition;
    // 显示节目
    private final int SHOW_PROGRAMS = 0;// 俩个图层都显示
    private final int NO_PROGRAMS_TO_LOADING = 1;// 正在加载中
    private final int NO_PROGRAMS_TO_FLUSH = 2;// 显示列表为空 刷新
    private final int NO_PROGRAMS_TO_LOGIN = 3;// 显示登录
    /**
     * _activity is assigned only for a ProgramsActivity host. Android calls this before onCreate,
     * which hands _activity to the adapter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof ProgramsActivity){
            _activity= (ProgramsActivity) activity;
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mHandler = new Handler();
        sphelper = new SPHelper();
        isSelected = new HashMap<>();
        deleteAllProgramList = new ArrayList<>();
        userService= UserService.getmInstance();
        mAdapter=new ProgramListAdapters(_activity);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_web_programs,container,false);
        noProgramsLinear=(LinearLayout)view.findViewById(R.id.web_programs_linear);
        loading=(ProgressBar) view.findViewById(R.id.web_programs_progress);
        noProgramsImg=(ImageView) view.findViewById(R.id.web_programs_img_nodevs);
        noProgramsTxt=(TextView) view.findViewById(R.id.web_programs_txt_hint);
        noProgramsLogin=(Button) view.findViewById(R.id.web_programs_btn_login);
        noProgramsFlush=(Button) view.findViewById(R.id.web_programs_btn_flush);

        programsFrame=(FrameLayout) view.findViewById(R.id.web_programs_frame);
        listView=(RefreshListView) view.findViewById(R.id.web_programs_listview);

        addProgram = (ImageView) view.findViewById(R.id.adddevice);
        noProgramsLogin.setOnClickListener(this);
        noProgramsFlush.setOnClickListener(this);
        addProgram.setOnClickListener(this);
        listView.setAdapter(mAdapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setRefreshListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setPullLoadEnable(true);
        return view;
    }
    /**
     * Switches among four screens by visibility alone: list plus add button; spinner with loading
     * text; empty image with refresh and add buttons; empty image with login button. A value
     * outside the four constants changes nothing. Strings are read through _activity, so this must
     * run only while attached.
     */
    private void controlViewShow(int showType){
        switch(showType){
            case SHOW_PROGRAMS:
                programsFrame.setVisibility(View.VISIBLE);
                addProgram.setVisibility(View.VISIBLE);
                noProgramsLinear.setVisibility(View.GONE);
                break;
            case NO_PROGRAMS_TO_LOADING:
                programsFrame.setVisibility(View.GONE);
                addProgram.setVisibility(View.GONE);

                noProgramsLinear.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                noProgramsImg.setVisibility(View.GONE);
                noProgramsTxt.setText(_activity.getString(R.string.web_loading));
                noProgramsLogin.setVisibility(View.GONE);
                noProgramsFlush.setVisibility(View.GONE);
                break;
            case NO_PROGRAMS_TO_FLUSH:
                programsFrame.setVisibility(View.GONE);
                addProgram.setVisibility(View.VISIBLE);

                noProgramsLinear.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                noProgramsImg.setVisibility(View.VISIBLE);
                noProgramsTxt.setText(_activity.getString(R.string.nothing_programs));
                noProgramsFlush.setVisibility(View.VISIBLE);
                noProgramsLogin.setVisibility(View.GONE);
                break;
            case NO_PROGRAMS_TO_LOGIN:
                programsFrame.setVisibility(View.GONE);
                addProgram.setVisibility(View.GONE);
                noProgramsLinear.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                noProgramsImg.setVisibility(View.VISIBLE);
                noProgramsTxt.setText(_activity.getString(R.string.web_user_no_login));
                noProgramsFlush.setVisibility(View.GONE);
                noProgramsLogin.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        Intent i = null;
        switch (id){
            case R.id.adddevice:
                addProgram();
                break;
            case R.id.web_programs_btn_login:
                // Opens the login screen; when the user comes back, onResume reloads the list if
                // the login succeeded.
                i=new Intent();
                i.setClass(_activity,UserLoginActivity.class);
                _activity.startActivity(i);
                _activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                break;
            case R.id.web_programs_btn_flush:
                // Refresh acts only when a network is present; without one the tap does nothing.
                // With a network but no login it switches to the login panel instead of
                // requesting.
                boolean isNetwork= userService.isNetwork(_activity);
                if(isNetwork){
                    boolean isLogin=userService.isLogin(_activity.getApplicationContext());
                    if(isLogin){
                        isPullDownRefresh=true;
                        controlViewShow(NO_PROGRAMS_TO_LOADING);
                        getPrograms();
                    }else{
                        controlViewShow(NO_PROGRAMS_TO_LOGIN);
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        userService.setHdNetworkStatusChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        userService.setHdNetworkStatusChangedListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin= userService.isLogin(_activity.getApplicationContext());
        if(isLogin){
            isPullDownRefresh=true;
            controlViewShow(NO_PROGRAMS_TO_LOADING);
            getPrograms();
            if(isEditMode){
                exitEditMode();
            }
        }else{
            controlViewShow(NO_PROGRAMS_TO_LOGIN);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProgramViewModel model=programsList.get(position-1);
        ProgramParams programParams = new ProgramParams();
        programParams.webProgramId = model.getID();
        programParams.programId = model.getProgramGuid();
        programParams.programType = model.getCatena();
        programParams.programName = model.getName();
        programParams.lastModify = model.getLastModified().getTime();
        programParams.width = model.getWidth();
        programParams.height = model.getHeight();
        enterProgramEdit(programParams);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (userService.isNetworkAndIsLogin(_activity)) {
            enterEditMode();
        }
        return true;
    }
    // 打开节目编辑页
    private void enterProgramEdit(ProgramParams params) {
        Intent intent = new Intent(_activity, FcProgramActivity.class);
        params.isWebProgram = 1;
        intent.putExtra("params", params);
        startActivity(intent);
        _activity.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
    /**
     * 更新节目列表
     */
    private void updatePrograms(){
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm"));
        if (authResultList != null) {
            if (authResultList.isSuccess()) {
                List<ProgramViewModel> list=authResultList.getModel();
                //如果是下拉刷新则将数据清空
                if (isPullDownRefresh) {
                    programsList.clear();
                } else {
                    //加载次数+1代表加加载更多节目
                    if (list != null && list.size() > 0) {
                        // Only a non-empty page advances the counter, so an empty load-more asks
                        // for the same next page again. Example: after two load-more pages arrive
                        // the counter is 2, and the next load-more requests PageIndex 3.
                        programLoadCountIndex++;
                    }
                }
                // On a pull-down refresh the list was just cleared, so a page-0 response replaces
                // the previous content; on load-more it is appended after it.
                programsList.addAll(list);
                // isSelected maps each index 0..size-1 of programsList to its checked flag. It is
                // rebuilt with false for every index because indices change whenever the list
                // does, so checks made before the load are cleared.
                isSelected = new HashMap<Integer, Boolean>();
                if (programsList != null && programsList.size() > 0) {
                    for (int i = 0; i < programsList.size(); i++) {
                        isSelected.put(i, false);
                    }
                }
            } else {
                // A failed response shows the server's API error through NetMsgHint when one was
                // parsed, and a generic toast otherwise; either appears only while the page is
                // visible.
                ApiErrorModel apiErrorModel = authResultList
                        .getApiErrorModel();
                if (apiErrorModel != null) {
                    if(isVisibleToUser){
                        NetMsgHint.apiErrorCodeHint(apiErrorModel.getApiError(),_activity);
                    }
                } else {
                    if(isVisibleToUser){
                        Toast.makeText(_activity,_activity.getString(R.string.web_get_programsList_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        checkProgramList();
    }
    /**
     * 请求节目列表失败
     */
    private void requestFailure() {
        listView.stopRefresh();
        listView.stopLoadMore();
        checkProgramList();
    }
    /**
     * 检查节目是否为空
     */
    private void checkProgramList() {
        if (programsList != null && programsList.size() > 0) {
            mAdapter.setData(programsList);
            mAdapter.notifyDataSetChanged();
            controlViewShow(SHOW_PROGRAMS);
        } else {
            controlViewShow(NO_PROGRAMS_TO_FLUSH);
        }
    }

    /**
     * 获取节目信息
     */
    protected void getPrograms() {
        String offSetHour = DateUtils.getoffSetHour();
        List<OkHttpUtils.Param> params;
        if (isPullDownRefresh) {
            // A pull-down load always starts again from page 0, so the index is reset here for
            // onRefresh, the flush button and onResume alike.
            programLoadCountIndex = 0;
            params = userService.getParams("offSetHour", offSetHour, "PageIndex", String.valueOf(programLoadCountIndex));
        } else {
            // Example: with programLoadCountIndex at 0 after the first page, load-more asks for
            // PageIndex 1.
            params = userService.getParams("offSetHour", offSetHour, "PageIndex", String.valueOf((programLoadCountIndex + 1)));
        }
        String url = InetURL.getInstance().GetProgramList(_activity) + "?" + "offSetHour" + "=" + offSetHour;
        userService.getData(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (isAdded()) {
                    // Marks that the server has answered at least once, which changes how a later
                    // timeout is handled in onFailure.
                    UserService.isReachable = true;
                    LogUtils.d(TAG, "返回数据" + response);
                    authResultList = DeviceListHelp.getProgramList(response);
                    updatePrograms();
                }
            }
            @Override
            public void onFailure(Exception e) {
                if (isAdded()) {
                    //第一次获取加载数据 服务器返回数据超时 清空listview
                    if (e instanceof SocketTimeoutException){
                        if(!UserService.isReachable){
                            programsList.clear();
                        }
                    }
                    requestFailure();
                    if(isVisibleToUser){
                        NetMsgHint.ExceptionCode(e, _activity);
                    }
                }
            }
        }, params);
    }
    // 下拉刷新与加载更多
    @Override
    public void onRefresh() {
        isPullDownRefresh = true;
        programLoadCountIndex = 0;
        boolean isLogin=userService.isLogin(_activity.getApplicationContext());
        if(isLogin){
            getPrograms();
        }else{
            controlViewShow(NO_PROGRAMS_TO_LOGIN);
        }
    }
    @Override
    public void onLoadMore() {
        isPullDownRefresh = false;
        boolean isLogin=userService.isLogin(_activity.getApplicationContext());
        if(isLogin){
            getPrograms();
        }else{
            controlViewShow(NO_PROGRAMS_TO_LOGIN);
        }
    }
    /**
     * Sends one id as programIds = "1,<id>", the same index,id pair format that deleteAllProgram
     * builds for several programs. On success the object at the stored position is removed, the
     * sheet is restored and closed, and the selection flags are rebuilt for the shorter list. A
     * server-side refusal shows its API error and a transport failure shows the exception hint;
     * both put the sheet's buttons back.
     */
    private void deleteSingleProgram(int position) {
        this.deleteSingleProgramPosition=position;
        ProgramViewModel programViewModel = programsList.get(position);
        List<OkHttpUtils.Param> params = userService.getParams("programIds", "1," + String.valueOf(programViewModel.getID()));
        userService.getData(InetURL.getInstance().DeletePrograms(_activity), new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (isAdded()) {
                    LogUtils.d(TAG, "返回数据" + response);
                    HDJsonResponse jsonResponse = new HDJsonResponse(response);
                    if (jsonResponse != null){
                        if (jsonResponse.success && "True".equals(jsonResponse.data)) {
                            Iterator<ProgramViewModel> iterator = programsList.iterator();
                            while (iterator.hasNext()) {
                                // Compares by identity against the object still at the stored
                                // position; the first match is removed and the loop stops, so at
                                // most one program leaves the list.
                                if (iterator.next() == programsList.get(deleteSingleProgramPosition)) {
                                    iterator.remove();
                                    Toast.makeText(_activity,getString(R.string.delete_succcess),Toast.LENGTH_SHORT).show();
                                    filerMenuDialog.setOutsideTouchable(true);
                                    deleteSingleProgramIng.setVisibility(View.GONE);
                                    deleteSingleProgramBtGroup.setVisibility(View.VISIBLE);
                                    filerMenuDialog.dismiss();
                                    checkProgramList();
                                    break;
                                }
                            }

                            // Rebuilt after removal because every later index moved down by one.
                            // Example: deleting index 1 of three programs leaves keys 0 and 1,
                            // both false.
                            isSelected = new HashMap<Integer, Boolean>();
                            if (programsList != null && programsList.size() > 0) {
                                for (int i = 0; i < programsList.size(); i++) {
                                    isSelected.put(i, false);
                                }
                            }

                        } else {
                            // The server answered, but without success and "True"; the data is
                            // read as a failure payload to get its apiError.
                            HDJsonResponseToFail hdJsonResponseToFail= new HDJsonResponseToFail(jsonResponse.data);
                            if (hdJsonResponseToFail != null) {
                                NetMsgHint.apiErrorCodeHint(hdJsonResponseToFail.apiError,_activity);
                            } else {
                                Toast.makeText(_activity, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                            }
                            filerMenuDialog.setOutsideTouchable(true);
                            deleteSingleProgramIng.setVisibility(View.GONE);
                            deleteSingleProgramBtGroup.setVisibility(View.VISIBLE);
                            filerMenuDialog.dismiss();
                        }
                    }else{
                        deleteSingleProgramFail();
                    }

                }
            }
            @Override
            public void onFailure(Exception e) {
                if (isAdded()) {
                    filerMenuDialog.setOutsideTouchable(true);
                    deleteSingleProgramIng.setVisibility(View.GONE);
                    deleteSingleProgramBtGroup.setVisibility(View.VISIBLE);
                    filerMenuDialog.dismiss();
                    NetMsgHint.ExceptionCode(e, _activity);
                }
            }
        }, params);
    }
    /**
     * Returns the sheet to its idle state (outside touch on, choice buttons back), closes it and
     * shows a generic failure toast.
     */
    private void deleteSingleProgramFail(){
        filerMenuDialog.setOutsideTouchable(true);
        deleteSingleProgramIng.setVisibility(View.GONE);
        deleteSingleProgramBtGroup.setVisibility(View.VISIBLE);
        filerMenuDialog.dismiss();
        Toast.makeText(_activity, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
    }
    /**
     * Confirms a multi-delete of the selectCount checked programs. With none checked it only shows
     * a hint. Otherwise a new centered dialog shows the count; confirm locks it against
     * cancelling, shows the deleting text and calls deleteAllProgram, while cancel unlocks and
     * closes it. This fragment is registered as its dismiss listener, and roundDialogDismiss calls
     * exitEditMode.
     */
    public void deleteAllProgramDialog() {
        if (selectCount == 0) {
            Toast.makeText(this._activity, _activity.getString(R.string.choice_program_choice_hint)+ "!", Toast.LENGTH_SHORT).show();
        } else {
            View sureDeleteDialog = LayoutInflater.from(_activity).inflate(R.layout.program_center_dialog, null);
            TextView program_delete_dialog_textsure = (TextView) sureDeleteDialog.findViewById(R.id.program_delete_dialog_textsure);
            TextView program_delete_dialog_cancel = (TextView) sureDeleteDialog.findViewById(R.id.program_delete_dialog_cancel);
            deleteAllTxtHint=(TextView)sureDeleteDialog.findViewById(R.id.program_delete_dialog_textview);
            // Example: with three checked rows the hint reads the prompt, two spaces, 3, two
            // spaces, then the unit and item words.
            deleteAllTxtHint.setText(_activity.getString(R.string.delete_program_dialog_hint)+"  "+selectCount+"  "+_activity.getString(R.string.choice_program_choice_ge)+_activity.getString(R.string.choice_program_item));
            deleteAllProgramRoundDialog = new RoundDialog(_activity,sureDeleteDialog,R.style.round_dialog);
            deleteAllProgramRoundDialog.setRoundDialogDismissListener(this);
            deleteAllProgramRoundDialog.setOffSize(0, 0);
            deleteAllProgramRoundDialog.setPositionToDispaly_Width(Gravity.CENTER, 150, false);
            deleteAllProgramRoundDialog.show();
            program_delete_dialog_textsure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAllProgramRoundDialog.setCancelable(false);
                    deleteAllTxtHint.setText(_activity.getString(R.string.deleting));
                    deleteAllProgram();
                }
            });
            program_delete_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAllProgramRoundDialog.setCancelable(true);
                    deleteAllProgramRoundDialog.dismiss();
                }
            });
        }

    }

    /**
     * Collects checked programs by walking isSelected keys 0..size-1, which needs an entry for
     * every index; updatePrograms, both delete callbacks and exitEditMode keep one per program.
     */
    private void deleteAllProgram(){
        deleteAllProgramList.clear();
        for (int i = 0; i < isSelected.size(); i++) {
            if(isSelected.get(i)){
                ProgramViewModel programViewModel = programsList.get(i);
                deleteAllProgramList.add(programViewModel);
            }
        }
        // Builds "programIds,1,id1,2,id2,..." and splits only at the first comma, giving a name
        // and one value for getParams. Example: ids 7 and 9 give "programIds,1,7,2,9", which
        // splits into "programIds" and "1,7,2,9".
        StringBuilder sb = new StringBuilder();
        sb.append("programIds").append(",");
        for (int i = 0; i < deleteAllProgramList.size(); i++) {
            sb.append(i+1).append(",").append(deleteAllProgramList.get(i).getID());
            if (i < deleteAllProgramList.size() - 1)
                sb.append(",");
        }
        String[] split =sb.toString().split(",",2);
        List<OkHttpUtils.Param> params = userService. getParams(split);
        userService.getData(InetURL.getInstance().DeletePrograms(_activity), new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (isAdded()) {
                    LogUtils.d(TAG, "返回数据" + response);
                    HDJsonResponse jsonResponse = new HDJsonResponse(response);
                    if (jsonResponse != null) {
                        if (jsonResponse.success && "True".equals(jsonResponse.data)) {
                            // deleteAllProgramList is in ascending list order, so a single forward
                            // iterator meets each selected object in turn without starting over.
                            Iterator<ProgramViewModel> iterator = programsList.iterator();
                            for (int i = 0; i < deleteAllProgramList.size(); i++) {
                                ProgramViewModel p = deleteAllProgramList.get(i);
                                while (iterator.hasNext()) {
                                    if (iterator.next() == p) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }

                            // Flags are rebuilt for the remaining programs before checkProgramList
                            // redraws the rows.
                            isSelected = new HashMap<Integer, Boolean>();
                            if (programsList != null && programsList.size() > 0) {
                                for (int i = 0; i < programsList.size(); i++) {
                                    isSelected.put(i, false);
                                }
                            }
                            Toast.makeText(_activity, getString(R.string.delete_succcess), Toast.LENGTH_SHORT).show();
                            // Cancelable is restored before dismissing, undoing the lock set when
                            // confirm was pressed.
                            deleteAllProgramRoundDialog.setCancelable(true);
                            deleteAllProgramRoundDialog.dismiss();
                            checkProgramList();
                        } else{
                            HDJsonResponseToFail hdJsonResponseToFail= new HDJsonResponseToFail(jsonResponse.data);
                            if (hdJsonResponseToFail != null) {
                                NetMsgHint.apiErrorCodeHint(hdJsonResponseToFail.apiError,_activity);
                            } else {
                                Toast.makeText(_activity, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                            }
                            deleteAllProgramRoundDialog.setCancelable(true);
                            deleteAllProgramRoundDialog.dismiss();
                        }
                    }else{
                        deleteAllProgramFail();
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                if (isAdded()) {
                    deleteAllProgramRoundDialog.setCancelable(true);
                    deleteAllProgramRoundDialog.dismiss();
                    NetMsgHint.ExceptionCode(e, _activity);
                }
            }
        }, params);
    }
    /**
     * Unlocks and closes the confirm dialog and shows a generic failure toast.
     */
    private void deleteAllProgramFail(){
        deleteAllProgramRoundDialog.setCancelable(true);
        deleteAllProgramRoundDialog.dismiss();
        Toast.makeText(_activity, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
    }
    /**
     * Tells the host activity to show its edit controls, then sets isEditMode before
     * notifyDataSetChanged so redrawn rows show checkboxes in place of delete icons. Both pull
     * gestures are disabled while rows are being checked.
     */
    public void enterEditMode(){
        _activity.enterEditStatus();
        isEditMode = true;
        addProgram.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    /**
     * Reverses enterEditMode and clears the selection: selectCount goes back to 0, every current
     * index gets a false flag, and the activity's count text is updated with 0.
     */
    public void exitEditMode(){
        _activity.exitEditStatus();
        isEditMode = false;
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        addProgram.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();

        selectCount = 0;

        for (int i = 0; i < programsList.size(); i++) {
            isSelected.put(i, false);
        }

        _activity.setChoiceCountTxt(selectCount);
    }

    @Override
    public void roundDialogDismiss() {
         exitEditMode();
    }
    // 创建全彩节目
    private void addProgram() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 90f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(400);
        addProgram.startAnimation(rotateAnimation);
        // 初始化控件
        initDialogView();
        // 显示窗口
        showDialog();
        Animation addAnim = AnimationUtils.loadAnimation(_activity, R.anim.view_alpha_menu);
        mDialogView.startAnimation(addAnim);
    }
    /**
     * imm is fetched here, so hideSoftInput works only after the dialog has been built at least
     * once. Both pages come from one inflated view: layout0 is the form, layout1 the selection
     * page.
     */
    private void initDialogView() {
        imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mDialogView = View.inflate(_activity, R.layout.dialog_add_program, null);
        initLayout0();
        initLayout1();
    }
    private void initLayout0() {
        layout0 = mDialogView.findViewById(R.id.layout0);
        mSingeColor = (TextView) mDialogView.findViewById(R.id.single_color);
        mFullColor = (TextView) mDialogView.findViewById(R.id.full_color);
        mModeOrTypeName = (TextView) mDialogView.findViewById(R.id.mode_or_type_name);
        mModeOrTypeText = (TextView) mDialogView.findViewById(R.id.mode_or_type_text);
        mProgramName = (EditText) mDialogView.findViewById(R.id.program_name);
        mProgramWidth = (EditText) mDialogView.findViewById(R.id.program_width);
        mProgramHeight = (EditText) mDialogView.findViewById(R.id.program_height);

        // 填充状态
        mModeOrTypeText.setText(getResources().getString(R.string.single_color));
        // The single-color option is hidden and the full-color label is highlighted and centered,
        // so full color is the only mode offered.
        mSingeColor.setVisibility(View.GONE);
        mFullColor.setTextColor(Color.parseColor("#0094ff"));
        mFullColor.setGravity(Gravity.CENTER);

        // This row is used to pick the program type; its text stays empty until a type is chosen,
        // and the size validators below clamp only once it is non-empty.
        mModeOrTypeName.setText(getString(R.string.program_type));
        mModeOrTypeText.setText("");
        mSelectedProgramType = -1;

            // Every new dialog starts in full-color mode with both size fields empty.
            singleColor = false;
            mProgramWidth.setText("");
            mProgramHeight.setText("");

        programSubmit = (Button) mDialogView.findViewById(R.id.add_program_sumit);
        programSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // Submit proceeds only for full color and only with network and login; otherwise
                // the tap just hides the keyboard.
                if (!singleColor) {
                    if (userService.isNetworkAndIsLogin(_activity)) {
                        createFullColorProgram();
                    }
                }
            }
        });
        mModeOrTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout(1);
                // With singleColor false the selection page shows the program type grid; the
                // color-mode page is shown only in the single-color branch.
                if (singleColor) {
                    setColorModel(mSelectedColorMode);
                    mSelectLayoutTitle.setText(getString(R.string.device_ColorModel));
                    mProgramTypeGrid.setVisibility(View.INVISIBLE);
                    mColorModeLayout.setVisibility(View.VISIBLE);
                } else {
                    mSelectLayoutTitle.setText(getString(R.string.program_type));
                    mProgramTypeGrid.setVisibility(View.VISIBLE);
                    mColorModeLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Width rule: a lone "0" is cleared. Once a type is chosen, width is capped at fullWidth,
        // and if an entered height exceeds fullS / width while that quotient is within fullHeight,
        // height is lowered to it. Example: fullS 2048 and fullWidth 256; typing 300 sets width to
        // 256, and a height of 32 then becomes 8 (2048 / 256).
        mProgramWidth.addTextChangedListener(new EditTextValidation(new EditTextValidation.Validation() {

            @Override
            public void setValidation(Editable s) {
                if (s.toString().trim().length() == 1 && s.toString().equals("0")) {
                    mProgramWidth.setText("");
                }
                if (!singleColor) {
                    if (mModeOrTypeText.getText().toString().length() > 0 && s.length() > 0 && !s.toString().equals("0")) {
                        int ew = Integer.parseInt(mProgramWidth.getText().toString());
                        if (ew > fullWidth) {
                            // setText re-enters this watcher with the capped value, which then
                            // passes the check, so the correction happens once.
                            mProgramWidth.setText(fullWidth+"");
                            ew = fullWidth;
                        }
                        int eh = 0;
                        if(!"".equals(mProgramHeight.getText().toString())){
                            eh = Integer.parseInt(mProgramHeight.getText().toString());
                        }
                        if (ew != 0) {
                            int h = fullS / ew;
                            if (h <= fullHeight && eh > h) {
                                mProgramHeight.setText(h+"");
                            }
                        }
                    }
                }
            }
        }));
        // Height rule: a lone "0" is cleared. Once a type is chosen, height is capped at fullS /
        // width when a width is entered, otherwise at fullHeight. Example: fullS 2048 with width
        // 64 caps height at 32; with width empty and fullHeight 128, typing 200 becomes 128.
        mProgramHeight.addTextChangedListener(new EditTextValidation(new EditTextValidation.Validation() {

            @Override
            public void setValidation(Editable s) {
                if (s.toString().trim().length() == 1 && s.toString().equals("0")) {
                    mProgramHeight.setText("");
                }
                if (!singleColor) {
                    if (mModeOrTypeText.getText().toString().length() > 0 && s.length() > 0 && !s.toString().equals("0")) {
                        int eh = Integer.parseInt(mProgramHeight.getText().toString());


                        if (eh != 0) {
                            int ew = 0;
                            if(!"".equals(mProgramWidth.getText().toString())){
                                ew = Integer.parseInt(mProgramWidth.getText().toString());
                            }

                            if (ew != 0) {
                                int h = fullS / ew;
                                if (eh > h) {
                                    mProgramHeight.setText(h+"");
                                }
                            } else if (eh > fullHeight) {
                                mProgramHeight.setText(fullHeight+"");
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * Binds the selection page. Cancel and confirm both only return to the form, since a choice is
     * applied the moment an option is tapped. Each of the three color-mode rows calls
     * setColorModel with 0, 1 or 2, writes the matching label into the form and goes back.
     */
    private void initLayout1() {
        layout1 = mDialogView.findViewById(R.id.layout1);
        img1 = (ImageView) mDialogView.findViewById(R.id.img1);
        img2 = (ImageView) mDialogView.findViewById(R.id.img2);
        img3 = (ImageView) mDialogView.findViewById(R.id.img3);
        type_txt1 = (TextView) mDialogView.findViewById(R.id.type_txt1);
        type_txt2 = (TextView) mDialogView.findViewById(R.id.type_txt2);
        type_txt3 = (TextView) mDialogView.findViewById(R.id.type_txt3);

        mSelectLayoutTitle = (TextView) mDialogView.findViewById(R.id.minor_title);
        mColorModeLayout = mDialogView.findViewById(R.id.color_mode_layout);
        mProgramTypeGrid = (GridView) mDialogView.findViewById(R.id.program_type_grid);

        initProgramTypeGrid();

        mDialogView.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLayout(0);
                    }
                });
        mDialogView.findViewById(R.id.confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLayout(0);
                    }
                });
        mDialogView.findViewById(R.id.colorModle1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setColorModel(0);
                        mModeOrTypeText.setText(getResources().getString(R.string.single_color));
                        showLayout(0);
                    }
                });
        mDialogView.findViewById(R.id.colorModle2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setColorModel(1);
                        mModeOrTypeText.setText(getResources().getString(R.string.dual_color));
                        showLayout(0);
                    }
                });
        mDialogView.findViewById(R.id.colorModle3).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setColorModel(2);
                        mModeOrTypeText.setText(getResources().getString(R.string.three_color));
                        showLayout(0);
                    }
                });
    }

    /**
     * Lists every ProgramType value except the last, in declaration order, so a grid position
     * equals an index into mTypes. Cells are square with a side of 80% of the screen width divided
     * by five; on a 1080-pixel-wide screen that is 864 / 5 = 172.8, truncated to 172.
     */
    private void initProgramTypeGrid() {
        mTypes = new ArrayList<String>();
        ProgramType[] values = ProgramType.values();
        for (int i = 0; i < values.length - 1; i++) {
            mTypes.add(values[i].toString());
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mGirdItemSize = (int) (metrics.widthPixels * 0.8 / 5);

        mProgramGridAdapter = new ProgramTypeAdapter(mTypes);
        mProgramTypeGrid.setAdapter(mProgramGridAdapter);
        mProgramTypeGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Grid adapter over the type names; a position is both the item id and the index stored in
     * mSelectedProgramType, which getView compares to choose the selected background.
     */
    private class ProgramTypeAdapter extends BaseAdapter {
        List<String> mItems;

        public ProgramTypeAdapter(List<String> items) {
            this.mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated for every position and convertView is not reused, so each
            // cell gets a click listener bound to its own position.
            View item = View.inflate(getActivity(), R.layout.program_type_view, null);
            View container = item.findViewById(R.id.container);
            TextView text = (TextView) item.findViewById(R.id.textview);
            text.setText(mItems.get(position));
            if (mSelectedProgramType == position) {
                text.setBackgroundResource(R.drawable.shape_program_type_bg_selected);
            } else {
                text.setBackgroundResource(R.drawable.shape_program_type_bg_normal);
            }
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Picking a type redraws the grid for the highlight, writes the name into the
                    // form row and returns to the form.
                    mSelectedProgramType = (position);
                    ProgramTypeAdapter.this.notifyDataSetChanged();
                    mModeOrTypeText.setText(mProgramGridAdapter.getItem(mSelectedProgramType).toString());
                    showLayout(0);

                    // 默认节目宽高
                    String type = sphelper.getModelNameByProgramType(mTypes.get(mSelectedProgramType));
                    // The limits are stored before the size fields are filled: setText fires the
                    // validators, which read fullWidth, fullHeight and fullS and need the new
                    // type's values and the type text set just above.
                    createProgramWH = sphelper.getCreateProgramWH(_activity,type);
                    fullWidth = createProgramWH.getWidth();
                    fullHeight = createProgramWH.getHeight();
                    fullSwidth = createProgramWH.getsWidth();
                    fullSheight = createProgramWH.getsHeight();
                    fullS = fullSwidth * fullSheight;
                    mProgramWidth.setText(fullSwidth+"");
                    mProgramHeight.setText(fullSheight+"");
                }
            });
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = mGirdItemSize;
            params.height = mGirdItemSize;
            container.setLayoutParams(params);
            return item;
        }
    }

    /**
     * Wraps mDialogView in a centered RoundDialog. The dismiss listener resets the color mode to 0
     * and the type to -1, so a reopened dialog starts with no type and submit is refused until one
     * is picked.
     */
    private void showDialog() {
        mAddProgramDialog = new RoundDialog(getActivity(), mDialogView,R.style.round_dialog);

        mAddProgramDialog.setOffSize(0, 0);
        mAddProgramDialog.setPositionToDispaly_Width(Gravity.CENTER, 100, false);
        mAddProgramDialog.show();

        mAddProgramDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // 状态恢复
                mSelectedColorMode = 0;
                mSelectedProgramType = -1;
            }
        });
    }

    /**
     * Clears all three rows to grey and unselected, then highlights row i and stores it; an i
     * outside 0..2 leaves every row unselected and mSelectedColorMode unchanged.
     */
    private void setColorModel(int i) {
        type_txt1.setTextColor(Color.parseColor("#666666"));
        type_txt2.setTextColor(Color.parseColor("#666666"));
        type_txt3.setTextColor(Color.parseColor("#666666"));
        img1.setImageResource(R.drawable.item_unselect);
        img2.setImageResource(R.drawable.item_unselect);
        img3.setImageResource(R.drawable.item_unselect);
        switch (i) {
            case 0:
                type_txt1.setTextColor(Color.parseColor("#0099ff"));
                img1.setImageResource(R.drawable.item_inselect);
                mSelectedColorMode = 0;
                break;
            case 1:
                type_txt2.setTextColor(Color.parseColor("#0099ff"));
                img2.setImageResource(R.drawable.item_inselect);
                mSelectedColorMode = 1;
                break;
            case 2:
                type_txt3.setTextColor(Color.parseColor("#0099ff"));
                img3.setImageResource(R.drawable.item_inselect);
                mSelectedColorMode = 2;
                break;
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        imm.hideSoftInputFromWindow(mProgramHeight.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mProgramWidth.getWindowToken(), 0);
    }

    /**
     * 0 returns to the form and 1 opens the selection page; each plays a hide animation on one
     * page and a show animation on the other and sets visibility directly. Any other value skips
     * the switch, yet the keyboard is still hidden 250 ms later through mHandler.
     */
    public void showLayout(int i) {

        switch (i) {
            case 0:
                layout0.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.device_add_base_show));
                layout1.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.device_add_child_hidden));
                layout1.setVisibility(View.INVISIBLE);
                layout0.setVisibility(View.VISIBLE);
                break;
            case 1:
                layout0.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.device_add_base_hidden));
                layout1.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.device_add_child_show));
                layout0.setVisibility(View.INVISIBLE);
                layout1.setVisibility(View.VISIBLE);
                break;
        }
        // 隐藏键盘
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideSoftInput();
            }
        }, 250);

    }

    /**
     * Validates the form, then sends Catena (the type name), Name, width and height to the create
     * endpoint. Empty width, empty height or no type gives the incomplete-information toast. While
     * the request runs the button shows the creating text and the dialog cannot be cancelled; on
     * success the dialog closes and the editor opens for the new ids with lastModify 0, and each
     * failure path calls createProgramFail.
     */
    private void createFullColorProgram() {
        String name = mProgramName.getText().toString();
        String width = mProgramWidth.getText().toString();
        String height = mProgramHeight.getText().toString();

        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height) || -1 == mSelectedProgramType) {
            Toast.makeText(_activity, getResources().getString(R.string.program_information_incomplete),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 判读宽高是否有效
        long w = Long.parseLong(width);
        long h = Long.parseLong(height);

        // Each side must lie in 8..9999 inclusive: 8 by 9999 passes, while 7 or 10000 in either
        // field is refused.
        if (w > 9999 || w < 8 || h > 9999 || h < 8) {
            Toast.makeText(_activity, getResources().getString(R.string.width_height_unsupport),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        programSubmit.setText(_activity.getString(R.string.creating_etc));
        mAddProgramDialog.setCancelable(false);

        // An empty name falls back to the default program name; programName keeps the final value
        // for the callback.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.default_program_name);
        }
        List<OkHttpUtils.Param> params = userService.getParams("Catena", mTypes.get(mSelectedProgramType),
                "Name", name, "width", w + "", "height", h + "");
        final String programName = name;
        userService.getData(InetURL.getInstance().CreateProgram(_activity), new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                if (isAdded()) {
                    LogUtils.d(TAG, response);
                    final AuthResult<NewProgramModel> authResult = DeviceListHelp.getNewProgram(response);
                    if (authResult != null) {
                        if (authResult.isSuccess()) {
                            NewProgramModel newProgramModel = authResult.getModel();
                            mAddProgramDialog.setCancelable(true);
                            mAddProgramDialog.dismiss();
                            ProgramParams programParams = new ProgramParams();
                            programParams.webProgramId = newProgramModel.getId();
                            programParams.programId = newProgramModel.getProgramId();
                            programParams.programType = mTypes.get(mSelectedProgramType);
                            programParams.programName = programName;
                            programParams.width = (int) w;
                            programParams.height = (int) h;
                            programParams.lastModify = 0;
                            enterProgramEdit(programParams);
                        } else {
                            ApiErrorModel apiErrorModel = authResult.getApiErrorModel();
                            if (apiErrorModel != null) {
                                NetMsgHint.apiErrorCodeHint(apiErrorModel.getApiError(),_activity);
                                createProgramFail();
                            } else {
                                Toast.makeText(_activity, _activity.getString(R.string.create_program_failed), Toast.LENGTH_SHORT).show();
                                createProgramFail();
                            }
                        }
                    } else {
                        Toast.makeText(_activity, _activity.getString(R.string.create_program_failed), Toast.LENGTH_SHORT).show();
                        createProgramFail();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (isAdded()) {
                    createProgramFail();
                    NetMsgHint.ExceptionCode(e, _activity);
                }
            }
        }, params);
    }

    /**
     * Puts back the confirm label and unlocks the dialog, leaving it open with the user's input so
     * the request can be retried.
     */
    private void createProgramFail(){
        programSubmit.setText(_activity.getString(R.string.confirm));
        mAddProgramDialog.setCancelable(true);
    }
    @Override
    public void networkStautusChanged(UserService.UserServiceNetworkType type, boolean isNetwork) {
        if(!isNetwork){
            programsList.clear();
            checkProgramList();
            if(isEditMode){
                exitEditMode();
            }
            if(mAddProgramDialog!=null&&mAddProgramDialog.isShowing()){
                mAddProgramDialog.dismiss();
            }
            if(filerMenuDialog!=null&&filerMenuDialog.isShowing()){
                filerMenuDialog.dismiss();
            }
            if(deleteAllProgramRoundDialog!=null&&deleteAllProgramRoundDialog.isShowing()){
                deleteAllProgramRoundDialog.dismiss();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    //	查看节目列表适配器
    public class ProgramListAdapters extends BaseAdapter {
        private Context mContext;
        private List<ProgramViewModel> mProgramList;

        public ProgramListAdapters(Context context) {
            mContext = context;
            mProgramList = new ArrayList<>();
        }

        /**
         * Copies the given items into the adapter's list instead of keeping the reference, so
         * later changes to programsList show only after another setData; callers follow it with
         * notifyDataSetChanged.
         */
        public void setData(List<ProgramViewModel> list) {
            mProgramList.clear();
            mProgramList.addAll(list);
        }

        @Override
        public int getCount() {
            return mProgramList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProgramList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is inflated new, ignoring convertView, and its views are written into the
            // fragment's shared row fields for the length of this call.
            View view = View.inflate(_activity, R.layout.program_listview_item, null);
            program_type_icon = (ImageView) view.findViewById(R.id.program_type_icon);
            program_delete = (ImageView) view.findViewById(R.id.program_delete);
            program_Name = (TextView) view.findViewById(R.id.program_Name);
            program_Size = (TextView) view.findViewById(R.id.program_Size);
            program_ColorModel = (TextView) view.findViewById(R.id.program_ColorModel);
            program_GrayModel=(TextView)view.findViewById(R.id.program_GrayModle);
            program_status = (TextView) view.findViewById(R.id.program_status);
            program_time = (TextView) view.findViewById(R.id.program_time);
            program_checkbox = (CheckBox) view.findViewById(R.id.program_checkbox);
            final ProgramViewModel model = mProgramList.get(position);
//            程序分辨率定义
            program_GrayModel.setTextColor(Color.parseColor("#ff66cc"));
            // The definition label is derived from the program's catena, and the size is shown as
            // width*height, for example 128*64.
            program_GrayModel.setText(getProgramDefinition(model.getCatena()));
//            Setting the program type image display
            program_type_icon.setImageResource(R.drawable.program_item_full_color);
            program_ColorModel.setTextColor(Color.parseColor("#0099ff"));
            program_Name.setText(model.getName());
            program_Size.setText(model.getWidth() + "*" + model.getHeight());
            program_status.setText(getProgarmStatus(model));
            // Only month and day of the last modification are shown.
            program_time.setText(DateUtils.formatDate(model.getLastModified(), "MM/dd"));

            if (isEditMode) {
                program_delete.setVisibility(View.GONE);
                program_checkbox.setVisibility(View.VISIBLE);
                // The saved state is applied before the listener is attached, so redrawing a
                // checked row does not count it again in selectCount.
                program_checkbox.setChecked(isSelected.get(position));
                program_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        // Each toggle moves selectCount by one and writes the flag for this row's
                        // index, then shows the new count in the host activity.
                        if (isChecked) {
                            selectCount++;
                            isSelected.put(position, true);
                        } else {
                            selectCount--;
                            isSelected.put(position, false);
                        }
                        _activity.setChoiceCountTxt(selectCount);
                    }
                });
            } else {
                program_delete.setVisibility(View.VISIBLE);
                program_checkbox.setVisibility(View.GONE);
            }
            program_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {     //点击弹出删除框
                    // The sheet opens only with network and login. It is built on first use and
                    // reused afterwards, and its views are kept in the fragment fields that the
                    // delete callbacks restore.
                    boolean isNetwork=userService.isNetworkAndIsLogin(_activity);
                    if(isNetwork){
                        if (filerMenuDialog == null) {
                            View MsgView = View.inflate(_activity, R.layout.program_delete, null);
                            filerMenuDialog = new FilterMenuDialog(_activity, MsgView, R.style.Bright_setting_dialog_Animation, null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            deleteSingleHint = (TextView) MsgView.findViewById(R.id.txt_program_delete);

                            deleteSingleProgramBtGroup = (ButtonGroup) MsgView.findViewById(R.id.device_delete_submit);
                            deleteSingleProgramIng = (ButtonGroup) MsgView.findViewById(R.id.deleting);
                        }
                        // Each opening puts this row's name into the hint in place of "@E" and
                        // replaces the button group listener, so confirming always deletes the row
                        // tapped last. Index 0 closes the sheet; any other index locks outside
                        // touch, swaps in the deleting group and calls deleteSingleProgram with
                        // this position.
                        ProgramViewModel programViewModel = mProgramList.get(position);
                        deleteSingleHint.setText(getString(R.string.txt_program).replace("@E", programViewModel.getName()));
                        deleteSingleProgramBtGroup.setOnItemChangedListener(new ButtonGroup.OnItemChangedListener() {
                            @Override
                            public void onItemChanged(int index) {
                                if (index == 0) {
                                    filerMenuDialog.dismiss();
                                } else {
                                    filerMenuDialog.setOutsideTouchable(false);
                                    deleteSingleProgramBtGroup.setVisibility(View.GONE);
                                    deleteSingleProgramIng.setVisibility(View.VISIBLE);
                                    deleteSingleProgram(position);
                                }
                            }
                        });
                        // Shown at the bottom center of the activity's decor view.
                        filerMenuDialog.showAtLocation(_activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
            });
            return view;
        }

        /**
         * Maps Locked, Normal and Record to their status strings; any other status, null included,
         * shows a single space.
         */
        private String getProgarmStatus(ProgramViewModel model) {
            ProgramStatus status = model.getStatus();
            return status == ProgramStatus.Locked ? _activity.getString(R.string.web_program_status_locked) : status == ProgramStatus.Normal ? _activity
                    .getString(R.string.web_program_status_normal) : status == ProgramStatus.Record ? _activity.getString(R.string.web_program_status_record)
                    : " ";
        }
        // 判断catena 是否是以A开头 是的话就是高清 否则显示 标清
        private String getProgramDefinition(String catena) {
            // catena must be non-null, since startsWith is called on it directly; the check is
            // case-sensitive, so a catena starting with "a" counts as standard definition.
            return catena.startsWith("A")?mContext.getString(R.string.hardware_layout_HD):mContext.getString(R.string.hardware_layout_SD);
        }
    }
}
