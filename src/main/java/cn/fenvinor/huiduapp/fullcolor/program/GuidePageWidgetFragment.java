/*
 * Last guide page: a tap on the query layout records that the guide is done, then returns
 * programActivity to page 0. The record is the boolean "load" set to true in the private "guide"
 * preferences file.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;

public class GuidePageWidgetFragment extends BaseProgramFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_page_widget, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.query_layout).setOnClickListener(v -> onQueryClick(v));
    }

    private void onQueryClick(View v) {
        finishGuide();
    }

    private void finishGuide() {
        // Runs only from a click on this fragment's own view, so the host activity is there to
        // supply the preferences.
        SharedPreferences preferences = getActivity().getSharedPreferences("guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("load", true);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so page 0 can read the flag straight away.
        editor.apply();
        // Switch pages only after the flag is stored, so the next page sees the guide as finished.
        programActivity.switchPage(0);
    }

    @Override
    public int getPageType() {
        // Page type 11 marks this guide step; the area step reports 10.
        return 11;
    }

}
