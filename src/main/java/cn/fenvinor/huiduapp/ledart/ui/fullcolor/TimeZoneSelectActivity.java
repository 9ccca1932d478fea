/*
 * Shows a list of time zones, preselects the one passed in through the "TimeZone" extra and
 * returns the user's choice to the caller. initData loads the zones through TimeZoneUtil and finds
 * the index of the incoming value, falling back to the first entry when there is no match. Tapping
 * a zone sends back its combined zone and region string with RESULT_OK. The back button closes
 * without setting a result. finish is overridden so that both exits play the same slide animation.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.TimeZoneAdapter;
import cn.fenvinor.huiduapp.ledart.util.TimeZoneUtil;
import cn.fenvinor.huiduapp.ledart.entity.model.TimeZoneModel;

import com.fenvinor.applibs.common.util.SystemBarHelper;

import java.util.List;

public class TimeZoneSelectActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TimeZoneAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone_select);
        SystemBarHelper.integrationStatusBar(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        adapter = new TimeZoneAdapter();
        // The adapter has to exist before initData runs, since initData fills it.
        adapter.setOnItemClickListener(this::onZoneSelected);
        recyclerView.setAdapter(adapter);
        initData();

    }

    private void onBackClicked(View view) {
        finish();
    }

    private void initData() {
        String oldTimeZone = getIntent().getStringExtra("TimeZone");
        List<TimeZoneModel> models = TimeZoneUtil.loadTimeZones(getResources());
        int pos = TimeZoneUtil.findTimeZoneIndex(models, oldTimeZone);
        // -1 means no match, e.g. when no extra was passed; the first entry is selected instead so
        // the list still shows a selection.
        if (pos == -1) {
            Log.d("TimeZoneSelectActivity", "initData::time zone not found!");
            pos = 0;
        }
        adapter.setTimeZones(models);
        adapter.setSelectedPosition(pos);
        adapter.notifyDataSetChanged();
        // Scrolls so the preselected zone is on screen when the list opens.
        recyclerView.scrollToPosition(pos);
    }

    private void onZoneSelected(TimeZoneModel model) {
        // The zone string is directly followed by the English region name with no separator, so
        // the caller receives that combined form.
        String result = model.getTimeZone() + model.getRegionEn();
        Intent data = new Intent();
        data.putExtra("TimeZone", result);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so both the back button and a selection use this left-to-right
        // transition instead of the default one.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
