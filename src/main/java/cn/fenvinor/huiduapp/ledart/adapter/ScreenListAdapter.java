/*
 * Shows a list of LED screens (ProgramInfo) as ScreenViewHolder rows and acts as the selection
 * listener, action listener, expand callback and program-view factory those rows call back into.
 * List storage and mutations go to ScreenListDataManager, which calls notifyDataSetChanged after
 * its changes, so rows rebind and redraw their header, buttons and program lines. Each user action
 * first asks one shared RateLimiter whether it came too soon, then either changes data through the
 * data manager or goes out through ScreenActionCallback. pendingIndex and checkedIndex record
 * which row should animate open and which closed across the rebind that a selection triggers.
 * Program lines inside an expanded screen are pooled in recyclePrograms and reused by
 * createProgramView.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.util.RateLimiter;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.huiduapp.ledart.cache.ProgramInfo;
import cn.fenvinor.huiduapp.ledart.cache.ProgramItem;

import java.util.ArrayList;
import java.util.List;

public class ScreenListAdapter extends RecyclerView.Adapter implements ScreenViewHolder.ScreenItemListener, ScreenViewHolder.ExpandCallback, ScreenViewHolder.ProgramViewFactory, ScreenViewHolder.ScreenActionListener {

    private ScreenActionCallback actionCallback;

    /**
     * Row that should animate open after a selection: the newly chosen position, or -1 when
     * nothing is pending.
     */
    private int pendingIndex;
    /**
     * Row that should animate closed: the position that was checked before the latest selection,
     * not the current one; -1 once its collapse ends or when no screen was checked.
     */
    private int checkedIndex;
    /**
     * Program holders handed back by screen rows; obtainProgramView takes from the front before
     * inflating new ones.
     */
    private List<ProgramViewHolder> recyclePrograms = new ArrayList<>();
    private RateLimiter rateLimiter = new RateLimiter();

    /**
     * Receives this adapter so its mutations can call notifyDataSetChanged on it.
     */
    private ScreenListDataManager dataManager = new ScreenListDataManager(this);
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createScreenHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindScreenHolder((ScreenViewHolder) viewHolder, i);
    }

    /**
     * Both indices are reset after the list is replaced so a row at an old position does not start
     * an expand or collapse animation for a screen it no longer shows.
     */
    public void setScreens(List<ProgramInfo> screens) {
        dataManager.replaceScreens(screens);

        checkedIndex = -1;
        pendingIndex = -1;
    }

    public void setActionCallback(ScreenActionCallback callback) {
        actionCallback = callback;
    }

    @NonNull
    public ScreenViewHolder createScreenHolder(@NonNull ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_screen, parent, false);
        return new ScreenViewHolder(view);
    }

    /**
     * The listeners are set on every bind before holder.bind, because bind already calls
     * getExpandState and createProgramView through them.
     */
    public void bindScreenHolder(@NonNull ScreenViewHolder holder, int position) {
        holder.setSelectionListener(this);
        holder.setProgramViewFactory(this);
        holder.setActionListener(this);
        holder.setExpandCallback(this);
        holder.bind(dataManager.getScreen(position));
    }

    @Override
    public int getItemCount() {
        return dataManager.getScreenCount();
    }

    /**
     * Deletion happens only when the host calls this or deleteSelectedScreen; onDelete itself just
     * asks the callback.
     */
    public void deleteSelectedPrograms() {
        dataManager.deleteCheckedPrograms();
    }

    public void deleteSelectedScreen() {
        dataManager.deleteCheckedScreen();
    }

    public ProgramInfo getCheckedScreen() {
        return dataManager.getCheckedScreen();
    }

    /**
     * Every click handler below consults this one limiter, so the interval is shared across rows
     * and buttons rather than tracked per control.
     */
    private boolean isClickTooFast() {
        return rateLimiter.isWithinInterval(500);
    }

    // ====== screen item listener ======
    @Override
    public void onItemSelected(int position) {
        if (isClickTooFast()) {
            return;
        }
        ProgramInfo item = dataManager.getScreen(position);
        // Tapping the already checked screen does nothing, which also keeps pendingIndex and
        // checkedIndex from pointing at the same row.
        if (item.isChecked()) {
            return;
        }
        pendingIndex = position;
        // checkedIndex must be read before checkScreen moves the checked flag; example: screen 2
        // checked and the user taps 0, so row 0 expands and row 2 collapses on the rebind.
        checkedIndex = dataManager.getCheckedIndex();
        dataManager.checkScreen(position);
    }

    @Override
    public void onSettingsClicked(int position) {
        if (isClickTooFast()) {
            return;
        }
        ProgramInfo item = dataManager.getScreen(position);
        if (actionCallback != null) {
            actionCallback.onScreenSettings(item);
        }
    }

    // ====== screen item action listener ======
    @Override
    public void onDelete(int position) {
        if (isClickTooFast()) {
            return;
        }

        // Deletion is left to the callback's owner; position is not used here.
        if (actionCallback != null) {
            actionCallback.onDeleteRequested();
        }
    }

    @Override
    public void onAddProgram(int position) {
        if (isClickTooFast()) {
            return;
        }

        ProgramInfo item = dataManager.getScreen(position);
        // A screen holds at most 99 programs; at 99 a toast is shown and no program is created.
        if (item.getChildren().size() >= 99) {
            ToastUtil.showResource(R.string.max_program_99);
        } else {
            // The new program is handed straight to the editor callback together with its screen.
            ProgramItem programItem = dataManager.createProgram(item);
            if (actionCallback != null) {
                actionCallback.onProgramEdit(item, programItem);
            }
        }
    }

    @Override
    public void onMoveUp(int position) {
        if (isClickTooFast()) {
            return;
        }
        ProgramInfo item = dataManager.getScreen(position);
        // Offset -1 moves the single checked program one place toward the start; the data manager
        // ignores the request unless exactly one program is checked.
        dataManager.moveProgram(item, -1);
    }

    @Override
    public void onMoveDown(int position) {
        if (isClickTooFast()) {
            return;
        }
        ProgramInfo item = dataManager.getScreen(position);
        dataManager.moveProgram(item, 1);
    }

    @Override
    public void onToggleCheck(int position) {
        if (isClickTooFast()) {
            return;
        }
        ProgramInfo item = dataManager.getScreen(position);
        // Checks every program of this screen unless all are already checked, in which case it
        // clears them.
        dataManager.toggleAllPrograms(item);
    }

    // ====== expand callback ======
    @Override
    public int getExpandState(int position) {
        // The collapsing row is tested first; example: pendingIndex 0 and checkedIndex 2 give -1
        // for row 2, 1 for row 0 and 0 for every other row.
        if (position == checkedIndex) {
            return -1;
        }

        if (position == pendingIndex) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onExpandFinished(int position) {
        // A finished collapse clears only checkedIndex; a finished expand clears both, so a row
        // that rebinds afterwards gets state 0 and is drawn without animation.
        if (position == checkedIndex) {
            checkedIndex = -1;
        } else if (position == pendingIndex) {
            pendingIndex = -1;
            checkedIndex = -1;
        }
    }

    // ====== program view factory ======
    class ProgramViewHolder {
        private ImageView treeLineIcon;
        private TextView nameText;
        private RadioButton checkBox;
        private View itemRoot;

        private ProgramItem program;
        private ProgramInfo screen;
        /**
         * Adapter position of the owning screen row, not the program's index; the checkbox uses it
         * to rebind that row.
         */
        private int position;

        public ProgramViewHolder(View itemView) {
            itemRoot = itemView;
            treeLineIcon = itemView.findViewById(R.id.img_tree_line);
            nameText = itemView.findViewById(R.id.tv_program_name);
            checkBox = itemView.findViewById(R.id.cb_tree);

            // Rebinding the screen row recycles and recreates its program lines and refreshes the
            // delete, move and check-all buttons from the new flags.
            checkBox.setOnClickListener((v) -> {
                program.setChecked(!program.checked);
                notifyItemChanged(position);
            });

            // Tapping the line outside the checkbox opens the program in the editor through the
            // adapter's callback.
            itemRoot.setOnClickListener((v)-> {
                if (actionCallback != null) {
                    actionCallback.onProgramEdit(screen, program);
                }
            });
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void bind(ProgramInfo screen, int programIndex) {
            this.screen = screen;
            List<ProgramItem> children = this.screen.getChildren();
            program = children.get(programIndex);
            nameText.setText(program.name);
            checkBox.setChecked(program.checked);

            // The last program gets the closing tree-line image; all others get the continuing
            // one.
            if (programIndex == children.size() - 1) {
                treeLineIcon.setImageResource(R.drawable.tree_line_bottom);
            } else {
                treeLineIcon.setImageResource(R.drawable.tree_line);
            }
        }

        public View getItemView() {
            return itemRoot;
        }
    }

    @Override
    public void recycleProgramView(View view) {
        // Only views tagged by obtainProgramView are pooled; any other view is ignored.
        Object obj = view.getTag();
        if (obj instanceof ProgramViewHolder) {
            recyclePrograms.add((ProgramViewHolder) obj);
        }
    }

    @Override
    public View createProgramView(ViewGroup parent, int screenIndex, int programIndex) {
        ProgramInfo item = dataManager.getScreen(screenIndex);
        ProgramViewHolder itemHolder = obtainProgramView(parent);
        itemHolder.setPosition(screenIndex);
        itemHolder.bind(item, programIndex);
        return itemHolder.getItemView();
    }

    /**
     * Reuses the oldest pooled holder when one exists; otherwise inflates list_item_program and
     * tags the view with its new holder, which recycleProgramView relies on.
     */
    private ProgramViewHolder obtainProgramView(ViewGroup parent) {
        if (!recyclePrograms.isEmpty()) {
            ProgramViewHolder viewHolder = recyclePrograms.get(0);
            recyclePrograms.remove(0);
            return viewHolder;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_program, parent, false);
        ProgramViewHolder programHolder = new ProgramViewHolder(view);
        view.setTag(programHolder);
        return programHolder;
    }

    public interface ScreenActionCallback {
        void onScreenSettings(ProgramInfo screen);
        void onProgramEdit(ProgramInfo screen, ProgramItem program);
        void onDeleteRequested();
    }
}
