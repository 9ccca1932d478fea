/*
 * Shows a screen's programs in a paged, draggable grid over a blurred copy of the main view, and
 * keeps mScreen.programs in step with what the user does there. Drags reorder the list, deletes
 * remove entries and reassign the edited program when needed, taps pick the program to edit, and
 * the add action appends a new empty program. Each of these saves the program JSON through
 * ProgramFileHelper, casting the context to ProgramActivity. The grid data is built once, in the
 * same order as the programs, so grid positions index mScreen.programs directly. Closing is left
 * to the OnCancelClickListener the caller sets.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.fenvinor.jumtop.MultiPageGrid;
import cn.fenvinor.jumtop.ProgramGridAdapter;
import cn.fenvinor.simplecolorprogram.ProgramFileHelper.ProgramType;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;

import com.fenvinor.applibs.common.ViewBlurHelper;

import java.util.ArrayList;
import java.util.List;

public class ProgramManagerView extends LinearLayout {

	private Context mContext;
	private SingleColorScreen mScreen;
	private View mContentView, mProgramShowManager, mMainView, mDialogCancel;
	private OnCancelClickListener mOnCancelClickListener;
	private MultiPageGrid mDynamicGridView;
	/**
	 * Index where the last drag began; the delete handler also uses it as the fallback selection.
	 */
	private int mStartPosition;
	private List<ProgramType> mList;

	public ProgramManagerView(Context context, View mainView, SingleColorScreen screen) {
		super(context);

		mContext = context;
		mMainView = mainView;
		mScreen = screen;
		this.removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		mContentView = layoutInflater.inflate(R.layout.program_manager_dialog, null);
		mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(mContentView);
		
		initData();
	}

	private void initData() {
		mDialogCancel = mContentView.findViewById(R.id.dialogCancel);
		mDynamicGridView = (MultiPageGrid) mContentView.findViewById(R.id.program_grid);
		mProgramShowManager = mContentView.findViewById(R.id.programShowManager);

		// Shows a blurred copy of the main view behind the program manager area.
		ViewBlurHelper.showBlurredBackground(mContext, mMainView, mProgramShowManager);

		mDynamicGridView.setTitle(mContext.getString(R.string.program_manager));

		mDialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mOnCancelClickListener) {
					mOnCancelClickListener.onCancel();
				}
			}
		});

		mDynamicGridView.setGridAdapter(new MultiPageGrid.GridAdapter() {

			@Override
			public void initItem(Object item, ProgramGridAdapter.ViewHolder holder) {
				ProgramType pt = (ProgramType) item;
				holder.hasOther(pt.isHasOther());
				holder.hasText(pt.isHasText());
				holder.hasVideo(pt.isHasVideo());
				holder.hasImage(pt.isHasImage());
			}
		});

		// The grid opens with the currently edited program selected.
		mList = getData(mScreen);
		mDynamicGridView.setData(mList, getSelectedPosition());
		mDynamicGridView.setOnGridDragListener(new MultiPageGrid.OnGridDragListener() {

            @Override
            public void onDragStart(int dragPosition) {
                mStartPosition = dragPosition;
            }

            @Override
            public void onPositionChange(int oldPosition, int newPosition, int selectedPosition) {
                // Moves by removing and then inserting at the new index; the guard skips no-op
                // moves and out-of-range indexes. Example: with [A,B,C], moving 0 to 2 removes A
                // to give [B,C], then inserts at 2 to give [B,C,A].
                if (oldPosition != newPosition && null != mScreen && null != mScreen.programs
                        && mScreen.programs.size() > Math.max(oldPosition, newPosition)) {
                    Program program = mScreen.programs.get(oldPosition);
                    mScreen.programs.remove(oldPosition);
                    mScreen.programs.add(newPosition, program);
                }
            }

            @Override
            public void onDragEnd(int selectedPosition) {
                // Saves once when the drag ends rather than on every position change.
                ProgramFileHelper.saveProgramJsonFile(mContext, mScreen,
                        ((ProgramActivity) mContext).filePath,
                        ((ProgramActivity) mContext).programUUID);
            }
        });

		mDynamicGridView.setOnGridItemDeleteListener(new MultiPageGrid.OnGridItemDeleteListener() {

            @Override
            public void onDelete(int position, int selectedPosition) {
                if (null != mScreen && null != mScreen.programs
                        && mScreen.programs.size() > position) {
                    Program program = mScreen.programs.get(position);
                    mScreen.programs.remove(position);

                    // If the deleted program was being edited, the next one is taken from
                    // mStartPosition, moved back by one only when it equals the new size. For
                    // example, with 3 programs left and mStartPosition 3, index 2 is picked; with
                    // none left, editProgramID becomes 0. The activity then reloads its current
                    // program.
                    if (mScreen.editProgramID == program.programID) {
                        int selectedPositionTemp = mStartPosition;
                        if (selectedPositionTemp == mScreen.programs.size()) {
                            selectedPositionTemp = mScreen.programs.size() - 1;
                        }
                        if(mScreen.programs.size() > 0) {
                            mScreen.editProgramID = mScreen.programs.get(selectedPositionTemp).programID;
                            mDynamicGridView.setSelectedPosition(selectedPositionTemp);
                        } else {
                            mScreen.editProgramID = 0;
                        }
                        ((ProgramActivity)mContext).loadCurrentProgram();
                    }

                    ProgramFileHelper.saveProgramJsonFile(mContext, mScreen,
                            ((ProgramActivity) mContext).filePath,
                            ((ProgramActivity) mContext).programUUID);
                }
            }
        });

		mDynamicGridView.setOnGridItemClickListener(new MultiPageGrid.OnGridItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Out-of-range taps skip selection and saving, but the dialog still closes and the
                // activity still reloads.
                if (null != mScreen && null != mScreen.programs
                        && mScreen.programs.size() > position) {
                    Program program = mScreen.programs.get(position);
                    mScreen.editProgramID = program.programID;
                    ProgramFileHelper.saveProgramJsonFile(mContext, mScreen,
                            ((ProgramActivity) mContext).filePath,
                            ((ProgramActivity) mContext).programUUID);
                }
                if (null != mOnCancelClickListener) {
                    mOnCancelClickListener.onCancel();
                }
                ((ProgramActivity)mContext).loadCurrentProgram();
            }
        });

		mDynamicGridView.setOnAddProgramListener(new MultiPageGrid.OnAddProgramListener() {

            @Override
            public void onAddProgram() {
                addProgram();
            }
        });
	}

	/**
	 * Returns the index of the program whose id equals editProgramID, or 0 when none matches or
	 * the list is empty.
	 */
	private int getSelectedPosition() {
		int programID = mScreen.editProgramID;
		int position = 0;
		for (int i = 0; i < mScreen.programs.size(); i++) {
			if (mScreen.programs.get(i).programID == programID) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Returns an empty list for a null screen or null or empty programs, giving the grid nothing
	 * to show.
	 */
	private List<ProgramType> getData(SingleColorScreen screen) {
		List<ProgramType> list = new ArrayList<ProgramType>();

		if (null != screen && null != screen.programs && screen.programs.size() > 0) {
			for (Program p : screen.programs) {
				ProgramType pt = ProgramFileHelper.getProgramType(p);
				list.add(pt);
			}
		}
		return list;
	}

	/**
	 * The new program gets an id from getNewProgramId and becomes the edited one. The grid's list
	 * is not updated; instead the dialog closes and the activity reloads the new program.
	 */
	private void addProgram() {
		if (null != mScreen && null != mScreen.programs) {
			Program program = new Program();
			int programId = ProgramFileHelper.getNewProgramId(mScreen);
			program.programID = programId;
			mScreen.programs.add(program);
			mScreen.editProgramID = programId;
			ProgramFileHelper.saveProgramJsonFile(mContext, mScreen,
					((ProgramActivity) mContext).filePath,
					((ProgramActivity) mContext).programUUID);

			if (null != mOnCancelClickListener) {
				mOnCancelClickListener.onCancel();
			}
			((ProgramActivity)mContext).loadCurrentProgram();
		}
	}

	/**
	 * With no listener set, or with null, cancel taps do nothing, and item taps and adds still
	 * reload without closing.
	 */
	public void setOnCancelClickListener(OnCancelClickListener listener) {
		mOnCancelClickListener = listener;
	}

	public interface OnCancelClickListener {
		public void onCancel();
	}
}
