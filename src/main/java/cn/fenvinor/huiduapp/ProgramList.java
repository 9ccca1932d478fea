/*
 * Lazy-loading fragment that fills its text view only once: the first time lazyLoad runs while the
 * fragment is prepared and visible; after that, isfirst is false and later calls do nothing.
 */
package cn.fenvinor.huiduapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ProgramList extends  FenvinorFragment {
    TextView txt_program;
    Button btn_test;
    View view;
    Boolean isPrepared = false;

    Boolean isfirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return view;
    }


    @Override
    public void lazyLoad() {
        if(isPrepared && isVisible && isfirst) {
            txt_program.setText("这是获取到的program数据");
            isfirst = false;
        }
    }


}
