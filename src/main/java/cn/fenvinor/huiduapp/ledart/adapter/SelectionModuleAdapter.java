/*
 * Lists selectable modules as rows with a name, a radio-style status icon and a dashed separator,
 * and passes a tapped module to ModuleSelectListener. The adapter keeps the list it was
 * constructed with and never changes selection state itself; icons follow isSelectState() only
 * when rows are rebound.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.SelectionModuleModel;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class SelectionModuleAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list itself, so changes to it appear on the next rebind.
     */
    private List<SelectionModuleModel> modules;
    private LayoutInflater inflater;
    private ModuleSelectListener moduleSelectListener;

    public SelectionModuleAdapter(Context context, List<SelectionModuleModel> moduleList) {
        inflater = LayoutInflater.from(context);
        modules = moduleList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createModuleHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindModuleHolder((ModuleViewHolder) holder, position);
    }

    public ModuleViewHolder createModuleHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_selection_module, parent, false);
        ModuleViewHolder holder = new ModuleViewHolder(view);
        return holder;
    }

    public void bindModuleHolder(ModuleViewHolder holder, int position) {
        holder.bind(modules.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows whenever EmptyUtils.isEmpty judges the list empty.
        return EmptyUtils.isEmpty(modules) ? 0 : modules.size();
    }

    public void setModuleSelectListener(ModuleSelectListener moduleSelectListener){
        this.moduleSelectListener = moduleSelectListener;
    }

    public interface ModuleSelectListener {
        void onModuleSelected(SelectionModuleModel selectionModuleModel);
    }

    class ModuleViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView statusIcon;
        private View dashedLine;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            statusIcon = itemView.findViewById(R.id.img_select_status);
            dashedLine = itemView.findViewById(R.id.v_dashed_line);
        }

        /**
         * The dashed line is hidden on the final row only, so it acts as a separator between rows.
         */
        public void bind(SelectionModuleModel module, int position) {
            nameText.setText(module.getModuleName());
            statusIcon.setImageResource(module.isSelectState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);

            if (position == modules.size() - 1) {
                dashedLine.setVisibility(View.GONE);
            } else {
                dashedLine.setVisibility(View.VISIBLE);
            }

            // The click listener is replaced on every bind so it always carries the module this
            // row currently shows.
            itemView.setOnClickListener((v)->{this.onItemClicked(module, v);});
        }

        /**
         * Ignored when no listener has been set.
         */
        private void onItemClicked(SelectionModuleModel module, View view) {
            if (moduleSelectListener != null) {
                moduleSelectListener.onModuleSelected(module);
            }
        }
    }
}
