/*
 * Hosts a two-page pager, with a local programs list at index 0 and a web programs list at index
 * 1, under a title bar whose two tabs switch pages and dim the inactive one. The local page can
 * put the screen into an edit state: paging is locked, the title bar is swapped for a delete bar
 * that shows a selection count, and the delete button forwards to the local fragment. The delete
 * bar's back button and the system back key both leave that edit state before anything closes the
 * screen. The adapter keeps localProgramsFragment pointing at the instance the pager actually
 * attaches.
 */
package cn.fenvinor.huiduapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.InternetVersion.WebProgramsFragment;
import cn.fenvinor.view.CustomViewPager;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProgramsActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private CustomViewPager viewPager;

    private TextView localTitle;
    private TextView webTitle;
    private LocalProgramsFragment localProgramsFragment;
    private ProgramsFragmentPagerAdapter programsFragmentPagerAdapter;
    private LinearLayout titleLinear;
    private LinearLayout deleteLinear;
    private TextView choiceCountTxt;
    private ImageView deleteAllImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applies the saved language before the layout is inflated.
        LangHelper.initLanguage(this);
        setContentView(R.layout.activity_my_program);

        SystemBarHelper.integrationStatusBar(this);
        initView();
    }

    private void initView(){
        viewPager = (CustomViewPager) findViewById(R.id.programs_viewpager);
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.btn_program_delete_go_back).setOnClickListener(this);

        titleLinear = (LinearLayout) findViewById(R.id.programs_main_title);
        deleteLinear = (LinearLayout) findViewById(R.id.fragment_program_all_delete);
        localTitle = (TextView) findViewById(R.id.programs_txt_local);
        webTitle = (TextView) findViewById(R.id.programs_txt_web);
        choiceCountTxt = (TextView) findViewById(R.id.program_all_delete_textview);
        deleteAllImg = (ImageView) findViewById(R.id.program_all_delete_delete);
        localTitle.setOnClickListener(this);
        webTitle.setOnClickListener(this);
        deleteAllImg.setOnClickListener(this);

        // This first instance can be replaced in instantiateItem if the FragmentManager already
        // holds a restored local fragment, so later calls go through the reassigned field.
        localProgramsFragment = new LocalProgramsFragment();

        // Order fixes the page indexes that onClick, onPageSelected and the delete-all check rely
        // on: 0 is local and 1 is web.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(localProgramsFragment);
        fragmentList.add(new WebProgramsFragment());
        programsFragmentPagerAdapter = new ProgramsFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(programsFragmentPagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_go_back){
            finish();
        }else if(id == R.id.btn_program_delete_go_back){
            // The bar is restored before the fragment is told to leave edit mode, and nothing
            // happens while the local fragment is hidden.
            if (localProgramsFragment == null || localProgramsFragment.isHidden()) {
                return;
            }
            exitEditStatus();
            localProgramsFragment.exitEditMode();
        }else if(id == R.id.program_all_delete_delete){
            // Delete-all acts only while the local page, index 0, is showing.
            if (localProgramsFragment == null || viewPager.getCurrentItem() != 0) {
                return;
            }
            localProgramsFragment.startAllDelete();
        }else{
            // The remaining ids are the two tabs: the chosen tab gets alpha 1, the other 0.4, and
            // the pager moves to its page.
            switch (v.getId()) {
                case R.id.programs_txt_local:
                    localTitle.setAlpha(1);
                    webTitle.setAlpha((float) 0.4);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.programs_txt_web:
                    localTitle.setAlpha((float) 0.4);
                    webTitle.setAlpha(1);
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    }

    /**
     * Locks swiping through setIsCanScoll(false) and shows the delete bar in place of the title
     * bar; exitEditStatus undoes each of these three changes.
     */
    public void enterEditStatus(){
        viewPager.setIsCanScoll(false);
        titleLinear.setVisibility(View.GONE);
        deleteLinear.setVisibility(View.VISIBLE);
    }

    public void exitEditStatus(){
        viewPager.setIsCanScoll(true);
        titleLinear.setVisibility(View.VISIBLE);
        deleteLinear.setVisibility(View.GONE);
    }

    /**
     * The count is shown as a bare number, so 3 becomes "3".
     */
    public void setChoiceCountTxt(int count){
        choiceCountTxt.setText(String.valueOf(count));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors the tab alphas set in onClick so swiping and tapping leave the titles in the
        // same state; any position other than 0 or 1 changes nothing, and the adapter has only two
        // pages.
        if(position == 0) {
            localTitle.setAlpha(1);
            webTitle.setAlpha((float) 0.4);
        }
        if(position == 1) {
            localTitle.setAlpha((float) 0.4);
            webTitle.setAlpha(1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    class ProgramsFragmentPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList;
        public ProgramsFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns an existing fragment when the FragmentManager already has one
            // for this position, which may not be the list element, so the field is refreshed from
            // what is actually attached.
            Object item = super.instantiateItem(container, position);
            if (item instanceof LocalProgramsFragment) {
                localProgramsFragment = (LocalProgramsFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Language is applied again on every resume; a failure is only logged so the resume still
        // completes.
        try {
            LangHelper.initLanguage(this);
        } catch (Exception ex) {
            LogUtils.e("error", ex.getMessage());
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back first leaves edit mode and stays on the screen; only a second press,
        // or a press outside edit mode, reaches the default handling.
        if (localProgramsFragment != null && !localProgramsFragment.isHidden() && localProgramsFragment.isEditMode) {
            exitEditStatus();
            localProgramsFragment.exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out animation is set right after finish, so it applies both to the go-back
        // button and to system back reaching finish.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

}
