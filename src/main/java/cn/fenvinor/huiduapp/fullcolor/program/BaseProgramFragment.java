/*
 * Common base for the program-editor pages. It binds programActivity to a ProgramView2 host on
 * attach, clears it on detach, and supplies getPageType, which subclasses override with their page
 * number for navigation.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.fenvinor.huiduapp.fullcolor.ProgramView2;

public class BaseProgramFragment extends Fragment {

    protected ProgramView2 programActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
        // Attaching to any other kind of activity throws, so programActivity is set before
        // onCreate runs.
        if (activity instanceof ProgramView2) {
            programActivity = (ProgramView2) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement IProgramActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set to null on detach, so the field must not be used after onDetach.
        programActivity = null;
    }

    /**
     * Get the type of the page.
     * @return the type of the page.
     */
    public int getPageType(){
        return 0;
    }
}
