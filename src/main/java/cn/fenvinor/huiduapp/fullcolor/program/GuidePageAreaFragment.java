/*
 * First of two guide pages: it shows the area guide layout, and a tap on the query layout asks
 * programActivity to show GuidePageWidgetFragment, which finishes the guide. programActivity comes
 * from BaseProgramFragment and is only used on that tap.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;

public class GuidePageAreaFragment extends BaseProgramFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_page_area, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lambda forwards the tapped view, but onQueryClick ignores it.
        view.findViewById(R.id.query_layout).setOnClickListener(v -> onQueryClick(v));
    }

    private void onQueryClick(View v) {
        openWidgetGuide();
    }

    private void openWidgetGuide() {
        // The false flag is passed through unchanged to showProgramItem.
        programActivity.showProgramItem(new GuidePageWidgetFragment(), false);
    }

    @Override
    public int getPageType() {
        // Page type 10 marks this guide step; the widget step reports 11.
        return 10;
    }
}
