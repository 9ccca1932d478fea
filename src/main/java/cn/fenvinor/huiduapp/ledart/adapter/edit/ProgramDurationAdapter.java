/*
 * Shows each duration string as a row with a SeekBar and an EditText that follow each other, both
 * reporting the chosen number to an OnProgramDurationSelect listener. Each string must parse as a
 * decimal integer, because binding passes it straight to Integer.parseInt. On every bind,
 * refreshData removes the old seek and text listeners before writing the bound value, so the bind
 * itself reports nothing. It then attaches fresh listeners if one is set.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ProgramDurationAdapter extends RecyclerView.Adapter<ProgramDurationAdapter.DurationViewHolder> {

    private List<String> mDatas;

    private OnProgramDurationSelect mListener;

    /**
     * This only swaps the list reference; rows are not redrawn until the caller notifies the
     * adapter.
     */
    public void setmDatas(List<String> mDatas) {
        this.mDatas = mDatas;
    }

    public ProgramDurationAdapter(List<String> datas) {
        mDatas = datas;
    }

    @Override
    public DurationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_duration, parent, false);
        return new DurationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DurationViewHolder holder, int position) {
        final String model = mDatas.get(position);
        holder.refreshData(model);
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    public void setmListener(OnProgramDurationSelect listener) {
        mListener = listener;
    }

    public interface OnProgramDurationSelect {
        void OnProgramDurationSelect(int progress);
    }

    class DurationViewHolder extends RecyclerView.ViewHolder {
        private SeekBar durationBar;
        private EditText durationText;
        /**
         * Kept so that this exact watcher can be removed on the next bind; an EditText can hold
         * several watchers at once.
         */
        private TextWatcher mTextWatcher;

        public DurationViewHolder(View itemView) {
            super(itemView);
            durationBar = itemView.findViewById(R.id.duration_seekbar);
            // Progress runs from 0 to 9999, and SeekBar clamps any larger value to that maximum.
            durationBar.setMax(9999);

            durationText = itemView.findViewById(R.id.duration_text);
        }

        public void refreshData(String duration) {
            // Detaching first keeps the setProgress and setText below from reporting the bound
            // value as a user change.
            durationBar.setOnSeekBarChangeListener(null);
            if (null != mTextWatcher) {
                durationText.removeTextChangedListener(mTextWatcher);
                mTextWatcher = null;
            }
            durationBar.setProgress(Integer.parseInt(duration));
            durationText.setText(duration);
            if (null != mListener) {
                durationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mListener.OnProgramDurationSelect(progress);
                        // Writing the text fires the watcher below, which reports the value again
                        // and moves the bar to the same number, so a drag to 120 reaches the
                        // listener through both paths.
                        durationText.setText(Integer.toString(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // a cleared field has no number to parse
                        if (editable.length() == 0) {
                            return;
                        }
                        // Each edit reports the number typed so far and moves the bar to match;
                        // typing 45 reports 4, then 45.
                        mListener.OnProgramDurationSelect(Integer.parseInt(editable.toString()));
                        durationBar.setProgress(Integer.parseInt(editable.toString()));
                    }
                };
                durationText.addTextChangedListener(mTextWatcher);
            }
        }
    }
}
