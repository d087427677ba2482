/*
 * Binds each label into a grid cell, choosing the background from whether the label is fixed and
 * which grid holds it, and showing the move mark only while editing.
 */
package mg.dangjian.widget.labelselection;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;

/**
 * One grid of LabelSelectionFragment: the selected labels or the ones that can be added. While
 * editing, each label that can move shows its mark ("×" removes, "+" adds).
 */
class LabelAdapter extends BaseQuickAdapter<Label, BaseViewHolder> {
    private final boolean selectedGrid;
    /**
     * The fragment passes its own always-selected list, held by reference; fixed status is found
     * by id through LabelSelectionFragment.indexOf.
     */
    private final List<Label> fixedLabels;
    private boolean editing;

    LabelAdapter(List<Label> data, boolean selectedGrid, List<Label> fixedLabels) {
        super(R.layout.layout_label_item, data);
        this.selectedGrid = selectedGrid;
        this.fixedLabels = fixedLabels;
    }

    void setEditing(boolean editing) {
        this.editing = editing;
        // Redraws every cell, since the mark's visibility depends on this flag.
        notifyDataSetChanged();
    }

    boolean isFixed(Label label) {
        return LabelSelectionFragment.indexOf(fixedLabels, label) >= 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, Label item) {
        boolean fixed = isFixed(item);
        helper.setText(R.id.tv_label, item.getName())
                .setBackgroundRes(R.id.tv_label, fixed ? R.drawable.bg_label_fixed
                        : selectedGrid ? R.drawable.bg_label_selected : R.drawable.bg_label_unselected)
                .setGone(R.id.tv_mark, editing && !fixed)
                .setText(R.id.tv_mark, selectedGrid ? "×" : "+");
    }
}
