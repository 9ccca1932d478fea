/*
 * Lazy-loading fragment that inflates the user info layout and fills its text view once, on the
 * first lazyLoad call made while it is prepared and visible.
 */
package cn.fenvinor.huiduapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UserInfo extends FenvinorFragment {


    TextView txt_userinfo;

    Boolean isPrepared;
    View view;

    Boolean isfirst = true;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Marks the fragment prepared, which is one of the three conditions lazyLoad checks before
        // filling the text.
        isPrepared = true;
        view = inflater.inflate(R.layout.fragment_user_info, container, false);

        // Detaches the view if it already has a parent before it is handed back as the fragment's
        // view.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        txt_userinfo=(TextView)view.findViewById(R.id.txt_userinfo);

        return view;
    }
    @Override
    public void lazyLoad() {
        // isfirst is cleared after the first fill, so later calls do nothing.
        if(isPrepared && isVisible && isfirst) {
            txt_userinfo.setText("这是获取的userinfo数据");
            isfirst = false;
        }
    }
}
