/*
 * Base for the program-editing fragments. On attach it requires the host activity to implement
 * IProgramActivity and throws a RuntimeException otherwise. It keeps the activity in
 * programActivity until onDetach sets it back to null.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.fenvinor.huiduapp.fullcolor.IProgramActivity;

public class BaseProgramFragment extends Fragment
{
    protected IProgramActivity programActivity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
        if(!(activity instanceof IProgramActivity))
        {
            throw new RuntimeException(activity.toString()+" must implement IProgramActivity");
        }
        programActivity = (IProgramActivity) activity;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        programActivity = null;
    }
}
