/*
 * Shows a list of NumberModel values, each drawn in one of three styles: selected, highlighted or
 * plain. When a model is both selected and highlighted, the selected style is used. Clicks report
 * the model together with the listenerPosition given to setOnNumberClickListener, so the callback
 * receives a value chosen by the caller rather than the row's index.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.NumberViewHolder> {

    private final LayoutInflater inflater;
    /**
     * 数字列表
     */
    private List<NumberModel> numbers;
    private OnNumberClickListener listener;
    /**
     * Value handed back on every click; it is set together with the listener and is not a row
     * index.
     */
    private int listenerPosition;

    /**
     * Keeps the caller's list reference rather than a copy, and getItemCount reports zero rows
     * when EmptyUtils finds the list empty.
     */
    public NumberAdapter(Context context, List<NumberModel> numbers) {
        this.numbers = numbers;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public NumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_number, parent, false);
        return new NumberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NumberViewHolder holder, int position) {

        NumberModel model = numbers.get(position);
        holder.bind(model);
    }

    @Override
    public int getItemCount() {

        return EmptyUtils.isEmpty(numbers) ? 0 : numbers.size();
    }

    /**
     * 设置数字点击监听
     *
     * @param listener 监听
     * @param position 回调时传回的位置
     */
    public void setOnNumberClickListener(OnNumberClickListener listener, int position) {
        this.listener = listener;
        this.listenerPosition = position;
    }

    class NumberViewHolder extends RecyclerView.ViewHolder {

        private TextView numberView;

        public NumberViewHolder(View itemView) {
            super(itemView);

            numberView = itemView.findViewById(R.id.tv_number);
        }

        /**
         * Text color and background are set in every branch, so a recycled view never keeps
         * another number's style. The click listener is replaced on each bind so it reports this
         * row's model.
         */
        public void bind(final NumberModel model) {

            numberView.setText(String.valueOf(model.getNum()));
            if (model.isSelectState()) {
                // 如果处于选中状态
                numberView.setTextColor(Color.parseColor("#ffffff"));
                numberView.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
            } else {
                if (model.isHighlight()) {
                    // 如果已经高亮了
                    numberView.setTextColor(Color.parseColor("#3366ff"));
                    numberView.setBackgroundResource(R.drawable.bg_round_3_rectangle_stroke_3399ff_transparent);
                } else {
                    // 非高亮
                    numberView.setTextColor(Color.parseColor("#666666"));
                    numberView.setBackgroundResource(R.drawable.bg_round_3_rectangle_stroke_d7_transparent);
                }
            }

            numberView.setOnClickListener(v -> onClick(model, v));
        }

        /**
         * Sends the stored listenerPosition instead of this row's adapter position.
         */
        private void onClick(NumberModel model, View view) {
            if (listener != null) {
                listener.onNumberClick(model, listenerPosition);
            }
        }
    }

    public interface OnNumberClickListener {
        /**
         * 号码单击
         *
         * @param model    号码
         * @param position 设置监听时传入的位置
         */
        void onNumberClick(NumberModel model, int position);
    }
}
