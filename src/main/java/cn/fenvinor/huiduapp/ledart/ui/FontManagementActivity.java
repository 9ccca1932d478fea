/*
 * Shows fonts in a three-column grid and lets the user download those not yet on the device. The
 * grid starts from OptionLists' typeface list. A worker thread then fetches the font configuration
 * and loads fonts, and the UI thread swaps in TypefaceManager's list, showing either the grid or a
 * tappable retry view. Downloads start on tap, after a confirmation dialog on mobile data. Their
 * progress and outcome arrive through EventBus as FontDownloadEvent, which updates the model in
 * place and refreshes its item.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.adapter.FontAdapter;
import cn.fenvinor.huiduapp.ledart.ui.dialog.HintDialog;
import cn.fenvinor.huiduapp.ledart.util.FontDownloadManager;
import cn.fenvinor.huiduapp.ledart.util.NetworkUtils;
import cn.fenvinor.huiduapp.ledart.util.OptionLists;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;

import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FontManagementActivity extends BaseActivity implements FontAdapter.OnFontClickListener {

    private ProgressBar progressBar;
    private FrameLayout loadFailView;
    private RecyclerView fontRecyclerView;

    private List<FontTypefaceModel> fontList;
    private FontAdapter fontAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initViews, which builds the adapter from fontList.
        loadFontList();
        initViews();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadFontList() {
        fontList = OptionLists.getTypefaces();
    }

    private void initViews() {
        SystemBarHelper.integrationStatusBar(this);

        setContentView(R.layout.activity_font_management);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        loadFailView = (FrameLayout) findViewById(R.id.fl_load_font_fail);
        loadFailView.setOnClickListener(this::onRetryClick);

        fontRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_font);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        fontRecyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) fontRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        fontAdapter = new FontAdapter(this, fontList);
        fontAdapter.setOnFontClickListener(this);
        fontRecyclerView.setAdapter(fontAdapter);

        // Starts the first background load as soon as the views exist.
        refreshFonts();
    }

    private void onRetryClick(View view) {
        refreshFonts();
    }

    private void refreshFonts() {
        // Only the spinner is visible while a load runs; retry taps come through here too.
        progressBar.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        fontRecyclerView.setVisibility(View.GONE);
        new Thread(this::loadFontsInBackground).start();
    }

    private void loadFontsInBackground() {
        // Fonts are reloaded only when the configuration download reports success. The UI is
        // updated either way, so a failed fetch still shows whatever fonts TypefaceManager already
        // has, or the retry view if it has none.
        if (FontDownloadManager.getInstance().downloadFontConfig()) {
            TypefaceManager.loadAllFonts(FenvinorApplication.getAppContext());
        }

        // View changes must happen on the UI thread, so the worker posts showFontList back with
        // runOnUiThread.
        runOnUiThread(this::showFontList);
    }

    private void showFontList() {
        progressBar.setVisibility(View.GONE);

        // Replaces the initial OptionLists list with TypefaceManager's list.
        fontList = TypefaceManager.getInstance(this).getAllFonts();
        fontAdapter.setFontList(fontList);

        if (fontAdapter.getItemCount() > 0) {
            loadFailView.setVisibility(View.GONE);
            fontRecyclerView.setVisibility(View.VISIBLE);
        } else {
            loadFailView.setVisibility(View.VISIBLE);
            fontRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFontClick(FontTypefaceModel model) {
        // Taps on fonts already on the device or already downloading are ignored.
        if (model.isLocalFont()) {
            return;
        }

        if (model.isDownloading()) {
            return;
        }

        if (model.isLocalFont()) {
            return;
        }

        if (model.isDownloading()) {
            return;
        }

        // Mobile data asks for confirmation first, WiFi starts the download at once, and no
        // recognized network only shows a hint toast.
        NetworkInfo network = NetworkUtils.findConnectedNetwork(this);

        if (NetworkUtils.isMobile(network)) {
            HintDialog dialog = new HintDialog();
            dialog.setListener(isSuccess -> startFontDownload(model, isSuccess));
            dialog.show(getSupportFragmentManager(), "FontDownloadDialog");
        } else if (NetworkUtils.isWifi(network)) {
            // Marking the model as downloading first makes further taps on it return early while
            // the download runs.
            model.setDownloading(true);
            fontAdapter.notifyFontChanged(model);
            FontDownloadManager.getInstance().configDownloadTask(model);
        } else {
            ToastUtil.showIfEnabled(getString(R.string.check_network_settings), Toast.LENGTH_SHORT);
        }
    }

    private void startFontDownload(FontTypefaceModel model, boolean isSuccess) {
        // Nothing starts unless the dialog answers with true.
        if (isSuccess) {
            model.setDownloading(true);
            fontAdapter.notifyFontChanged(model);
            FontDownloadManager.getInstance().configDownloadTask(model);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FontDownloadEvent event) {
        if (event == null) {
            return;
        }

        FontTypefaceModel model = event.model;
        // Progress is copied on every event. Success and error events also end the downloading
        // state.
        model.setProgress(event.progress);

        if (event.success) {
            model.setDownloading(false);
            model.setLocalFont(true);
        }

        if (event.error) {
            model.setDownloading(false);
            // A failed font goes back to not-local so it can be tapped and downloaded again, and
            // the toast includes its name.
            model.setLocalFont(false);

            String hint = getString(R.string.input_fragment_download_font);
            ToastUtil.showIfEnabled(hint + model.getFontName() + getString(R.string.failed_word), Toast.LENGTH_SHORT);
        }

        if (fontAdapter != null) {
            fontAdapter.notifyFontChanged(model);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Slides out to the right instead of using the default exit animation.
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
