/*
 * Shows a cache-clearing screen with the stored file length. A tap on the clear button, or a
 * change in the button group, starts the card service's clearCache with this activity's handler.
 * At the same time a self-rescheduling message 8 moves a round and a horizontal progress view from
 * 0 to 100, one step every 50 ms. The displayed size falls with the progress, and when the
 * animation ends a success toast appears and the screen closes through onBackPressed. Language is
 * reapplied on create, resume and configuration change, and the analytics agent is told of resume
 * and pause.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.RoundProgressView;
import cn.fenvinor.view.SpringProgressView;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SizeHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.service.ICard;
import com.fenvinor.applibs.service.ServiceManager;
import com.umeng.analytics.MobclickAgent;

public class CacheClearActivity extends Activity implements Handler.Callback {

    /**
     * Handler that routes messages to this activity's handleMessage; message 8 is the progress
     * tick, and the same handler is also passed to clearCache.
     */
    private Handler mHandler = new Handler(this);
    private Activity mActivity;
    private SpringProgressView horizontalProgressView;
    private RoundProgressView roundProgressView;
    private TextView editText;
    /**
     * Counts success toasts so the toast and the close happen at most once per activity instance.
     */
    private int iTotal = 0;
    /**
     * Read once in onCreate; each tick derives the displayed remaining size from it.
     */
    private long fileSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LangHelper.initLanguage(this);
        setContentView(R.layout.activity_cache_clear);
        SystemBarHelper.integrationStatusBar(this);

        mActivity = this;

        findViewById(R.id.clear_btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        roundProgressView= (RoundProgressView) findViewById(R.id.round_progress_view);
        findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending ticks are dropped before restarting from zero so only one tick chain
                // runs; two chains would advance the progress twice as fast.
                mHandler.removeMessages(8);
                horizontalProgressView.setCurrentCount(0);
                roundProgressView.setProgress(0);
                mHandler.sendEmptyMessage(8);

                ICard card= ServiceManager.getInstance().GetCard();
                card.clearCache(mHandler,mActivity);
            }
        });

        horizontalProgressView= (SpringProgressView) findViewById(R.id.spring_progress_view);
        editText= (TextView) findViewById(R.id.txtFileLength);
        fileSize= ServiceManager.getInstance().GetCard().getFileLenght(mActivity);
        editText.setText(SizeHelper.getSize(fileSize));
        ButtonGroup btn_ClearCache= (ButtonGroup) findViewById(R.id.btn_cacheClear);

        // Changing the selected item restarts the same progress animation and clear call as the
        // clear button does.
        btn_ClearCache.setOnItemChangedListener(new ButtonGroup.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index) {
                mHandler.removeMessages(8);
                horizontalProgressView.setCurrentCount(0);
                roundProgressView.setProgress(0);
                mHandler.sendEmptyMessage(8);

                ICard card= ServiceManager.getInstance().GetCard();
                card.clearCache(mHandler,mActivity);
            }
        });

        // Both views share a maximum of 100, so handleMessage can treat progress as a percentage
        // of fileSize.
        roundProgressView.setMax(100.0f);
        horizontalProgressView.setMaxCount(100.0f);
        horizontalProgressView.setCurrentCount(0);
        roundProgressView.setProgress(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 8:
                // Advance the progress by one step every 50 ms until it reaches the maximum
           	 	int iNumber=(int) roundProgressView.getProgress();
                if(roundProgressView.getProgress()<roundProgressView.getMax())
                {
                	roundProgressView.setProgress(roundProgressView.getProgress()+1);
                	horizontalProgressView.setCurrentCount(roundProgressView.getProgress());
                	// Remaining size is fileSize minus the cleared percentage, computed in long
                	// arithmetic; for fileSize 2000 at progress 25 it shows the size for 2000 -
                	// 25*2000/100 = 1500.
                	editText.setText(SizeHelper.getSize(fileSize-((long)roundProgressView.getProgress()*fileSize/100)));
                    mHandler.sendEmptyMessageDelayed(8,50);
                }
                if(iNumber==100&&iTotal<1){
                	++iTotal;
                    Toast.makeText(this,getString(R.string.clearCache_Success), Toast.LENGTH_SHORT).show();
                    // The screen is closed only while the activity is not already finishing.
                    if (mActivity!=null && !mActivity.isFinishing()){
                        mActivity.onBackPressed();
                    }
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this one.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LangHelper.initLanguage(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        try {
            // Language setup is wrapped so a failure is only logged and resume continues.
            LangHelper.initLanguage(this);
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back navigation uses its own exit animation, while finish sets a different pair.
        overridePendingTransition(R.anim.null_anim, R.anim.exit_from_top);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
