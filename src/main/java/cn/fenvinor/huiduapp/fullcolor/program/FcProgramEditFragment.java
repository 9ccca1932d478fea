/*
 * Shows the screen's programs as a paged grid of summaries and keeps the screen model in step with
 * what the user does in that grid. onCreate caches the screen from the host activity, and
 * onCreateView inflates the layout and wires the grid's listeners. A background task then
 * summarizes each program and hands the list to the grid. Drags reorder programs, deletes remove
 * them and clicks load them, all through the shared screen model, and the drag and delete handlers
 * mark the host activity as modified.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.jumtop.MultiPageGrid;
import cn.fenvinor.jumtop.ProgramGridAdapter;

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.text.ProgramSummarizer;
import com.galtedex.fullcolorprogram.text.ProgramSummary;

import java.util.ArrayList;
import java.util.List;

public class FcProgramEditFragment extends BaseProgramFragment {

    private MultiPageGrid mGridView;
    private int mStartPosition;
    /**
     * Cached in onCreate, so the grid listeners and the background summary task all read and
     * change this same screen object.
     */
    private Screen mScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreen = programActivity.getScreen();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fc_program_edit, container, false);
        View fuzzyView = view.findViewById(R.id.fuzzy_view);
        programActivity.fuzzyView(fuzzyView);
        mGridView = (MultiPageGrid) view.findViewById(R.id.grid_area);
        view.findViewById(R.id.program_edit_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programActivity.switchPage(0);
            }
        });
        initGridView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the screen has no programs left as the view is destroyed, null is passed to
        // loadProgram rather than any program.
        if (mScreen.getChildCount() == 0) {
            programActivity.loadProgram(null);
        }
    }

    private void initGridView() {
        mGridView.setTitle(getString(R.string.program_manager));
        mGridView.setOnAddProgramListener(new MultiPageGrid.OnAddProgramListener() {
            @Override
            public void onAddProgram() {
                // Adding switches to page 0 and clears the loaded program by passing null.
                programActivity.switchPage(0);
                programActivity.loadProgram(null);
            }
        });
        mGridView.setOnGridDragListener(new MultiPageGrid.OnGridDragListener() {
            @Override
            public void onDragStart(int position) {
                mStartPosition = position;
            }

            @Override
            public void onPositionChange(int oldPosition, int newPosition, int selectedPosition) {
                // The child at oldPosition is moved to newPosition in the screen itself, so the
                // order of programs on the screen follows the order shown in the grid.
                mScreen.moveChildTo(mScreen.getChildAt(oldPosition), newPosition);
                programActivity.setModified(true);
            }

            @Override
            public void onDragEnd(int position) {
            }
        });
        mGridView.setOnGridItemDeleteListener(new MultiPageGrid.OnGridItemDeleteListener() {
            @Override
            public void onDelete(int position, int selectedPosition) {
                // The node is removed before the count is read below, so getChildCount already
                // reflects the deletion.
                mScreen.removeNode(mScreen.getChildAt(position));
                if (position == selectedPosition) {
                    int i;
                    // The deleted position is reused. When it equals the new count it would be
                    // past the end, so the last index is used instead. For example, with 3
                    // programs and position 2, deleting leaves 2 children, so i = 1.
                    if (position == mScreen.getChildCount()) {
                        i = mScreen.getChildCount() - 1;
                    } else {
                        i = position;
                    }
                    // When the only program is deleted, position 0 equals the new count of 0 and i
                    // becomes -1, so this check skips loading and selecting anything.
                    if (mScreen.getChildCount() > 0) {
                        programActivity.loadProgram((Program) mScreen.getChildAt(i));
                        mGridView.setSelectedPosition(i);
                    }
                }
                Toast.makeText(getActivity(), getString(R.string.delete_succcess), Toast.LENGTH_SHORT).show();
                programActivity.setModified(true);
            }
        });
        mGridView.setOnGridItemClickListener(new MultiPageGrid.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                programActivity.switchPage(0);
                // Grid positions match screen child indices because summaries are built in child
                // order and drags and deletes change the screen in the same way.
                programActivity.loadProgram((Program) mScreen.getChildAt(position));
            }
        });
        mGridView.setGridAdapter(new MultiPageGrid.GridAdapter() {
            @Override
            public void initItem(Object itemData, ProgramGridAdapter.ViewHolder viewHolder) {
                // itemData is one of the ProgramSummary entries built by loadProgramInfo; clocks,
                // timers, temperature and humidity count as other.
                ProgramSummary programInfo = (ProgramSummary) itemData;
                viewHolder.hasOther(programInfo.getHasTime());
                viewHolder.hasText(programInfo.getHasText());
                viewHolder.hasVideo(programInfo.getHasVideo());
                viewHolder.hasImage(programInfo.getHasImage());
            }
        });
        LoadProgramInfoTask task = new LoadProgramInfoTask();
        // The summaries are built off the main thread; the grid only receives them in
        // onPostExecute.
        task.execute();
    }

    private List<ProgramSummary> loadProgramInfo() {
        List<ProgramSummary> list = new ArrayList<>();
        // A null screen yields an empty list, so the grid is then given no items.
        if (mScreen != null) {
            for (int i = 0; i < mScreen.getChildCount(); i++) {
                // Each screen child is cast to Program, and summaries are appended in child order.
                Program program = (Program) mScreen.getChildAt(i);
                list.add(ProgramSummarizer.summarize(program));
            }
        }
        return list;
    }

    private class LoadProgramInfoTask extends AsyncTask<Object, Object, List<ProgramSummary>> {

        @Override
        protected List<ProgramSummary> doInBackground(Object[] params) {
            return loadProgramInfo();
        }

        @Override
        protected void onPostExecute(List<ProgramSummary> list) {
            // Runs on the main thread after doInBackground returns, which is where the grid may be
            // updated.
            mGridView.setData(list, 0);
        }
    }

    @Override
    public int getPageType() {
        return 5;
    }
}
