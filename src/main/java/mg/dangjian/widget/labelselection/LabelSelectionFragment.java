/*
 * Holds three lists: the selected labels, the labels that can be added, and the always-selected
 * ones, which also sit at the front of the selected list. Both grids show these lists directly, so
 * tap handlers move labels between them and then call refresh, whose adapter notifications redraw
 * the grids. An edit is marked by non-null snapshots of the two lists; cancelEdit copies them
 * back, while finishEdit compares the selection with its snapshot by id and reports the difference
 * to the attaching context when it implements OnEditFinishListener.
 */
package mg.dangjian.widget.labelselection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseFragment;

/**
 * Chooses labels: the selected ones above, the ones that can be added below. "编辑" starts an
 * edit in which a tap moves a label between the two grids; "完成" ends it and tells the host
 * (an OnEditFinishListener) the selection, the labels added and the labels removed.
 * cancelEdit() puts the labels back as they were when the edit began. Always-selected labels
 * stay first among the selected and cannot be removed, and the last selected label stays.
 */
public class LabelSelectionFragment extends BaseFragment {
    private static final String KEY_SELECTED = "selected_labels";
    private static final String KEY_UNSELECTED = "unselected_labels";
    private static final String KEY_ALWAYS_SELECTED = "always_selected_labels";

    private TextView editView;
    private TextView hintView;
    private LabelAdapter selectedAdapter;
    private LabelAdapter unselectedAdapter;

    private final List<Label> selectedLabels = new ArrayList<>();
    private final List<Label> unselectedLabels = new ArrayList<>();
    private final List<Label> alwaysSelectedLabels = new ArrayList<>();
    /** The two lists as they were when the edit began, null when not editing. */
    private List<Label> selectedBefore;
    private List<Label> unselectedBefore;

    private OnEditFinishListener onEditFinishListener;

    /**
     * The lists go into the arguments so a recreated fragment can read them again; Label being
     * Parcelable is what lets them be stored there.
     */
    public static LabelSelectionFragment newInstance(ArrayList<Label> selectedLabels, ArrayList<Label> unselectedLabels,
                                                     ArrayList<Label> alwaysSelectedLabels) {
        LabelSelectionFragment fragment = new LabelSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_SELECTED, selectedLabels);
        bundle.putParcelableArrayList(KEY_UNSELECTED, unselectedLabels);
        bundle.putParcelableArrayList(KEY_ALWAYS_SELECTED, alwaysSelectedLabels);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // A host without the listener is accepted, and finishing an edit then reports to nobody.
        if (ctx instanceof OnEditFinishListener) {
            onEditFinishListener = (OnEditFinishListener) ctx;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_label_selection, container, false);
        Bundle bundle = getArguments();
        // The lists are fields that outlive the view, so the arguments are loaded only while both
        // are empty; otherwise recreating the view would add the labels a second time.
        if (bundle != null && selectedLabels.isEmpty() && unselectedLabels.isEmpty()) {
            List<Label> always = bundle.getParcelableArrayList(KEY_ALWAYS_SELECTED);
            List<Label> selected = bundle.getParcelableArrayList(KEY_SELECTED);
            List<Label> unselected = bundle.getParcelableArrayList(KEY_UNSELECTED);
            if (always != null) {
                alwaysSelectedLabels.addAll(always);
                // Always-selected labels go in first, and later moves only remove other labels or
                // append, so they stay at the front.
                selectedLabels.addAll(always);
            }
            if (selected != null) {
                selectedLabels.addAll(selected);
            }
            if (unselected != null) {
                unselectedLabels.addAll(unselected);
            }
        }
        editView = rootView.findViewById(R.id.tv_edit);
        hintView = rootView.findViewById(R.id.tv_hint);
        RecyclerView selectedView = rootView.findViewById(R.id.rv_selected);
        RecyclerView unselectedView = rootView.findViewById(R.id.rv_unselected);

        selectedAdapter = new LabelAdapter(selectedLabels, true, alwaysSelectedLabels);
        selectedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps do nothing outside an edit, and fixed labels cannot be taken out.
                if (!isEditing() || selectedAdapter.isFixed(selectedLabels.get(position))) {
                    return;
                }
                // The count includes fixed labels, so with one fixed and one other label, size 2,
                // the other can still be removed and the fixed one remains.
                if (selectedLabels.size() <= 1) {
                    ToastUtils.showShort("至少保留一个标签");
                    return;
                }
                // The removed label is appended to the end of the other grid.
                unselectedLabels.add(selectedLabels.remove(position));
                refresh();
            }
        });
        selectedView.setAdapter(selectedAdapter);

        unselectedAdapter = new LabelAdapter(unselectedLabels, false, alwaysSelectedLabels);
        unselectedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!isEditing()) {
                    return;
                }
                selectedLabels.add(unselectedLabels.remove(position));
                refresh();
            }
        });
        unselectedView.setAdapter(unselectedAdapter);

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing()) {
                    finishEdit();
                } else {
                    // Copies are taken, not the lists themselves, because the lists keep changing
                    // during the edit.
                    selectedBefore = new ArrayList<>(selectedLabels);
                    unselectedBefore = new ArrayList<>(unselectedLabels);
                    refresh();
                }
            }
        });
        refresh();
        return rootView;
    }

    public boolean isEditing() {
        return selectedBefore != null;
    }

    /**
     * Ends an edit in progress without keeping its changes; returns false when there was none.
     */
    public boolean cancelEdit() {
        if (!isEditing()) {
            return false;
        }
        // Clearing and refilling in place keeps the adapters on the same list objects.
        selectedLabels.clear();
        selectedLabels.addAll(selectedBefore);
        unselectedLabels.clear();
        unselectedLabels.addAll(unselectedBefore);
        selectedBefore = null;
        unselectedBefore = null;
        refresh();
        return true;
    }

    private void finishEdit() {
        // Differences are found by id: before [A, B] and after [A, C] give adds [C] and deletes
        // [B]; a label moved out and back appears in neither.
        ArrayList<Label> adds = new ArrayList<>();
        ArrayList<Label> deletes = new ArrayList<>();
        for (Label label : selectedLabels) {
            if (indexOf(selectedBefore, label) < 0) {
                adds.add(label);
            }
        }
        for (Label label : selectedBefore) {
            if (indexOf(selectedLabels, label) < 0) {
                deletes.add(label);
            }
        }
        // Editing ends and the grids redraw before the listener runs; the listener gets a copy of
        // the selection, so changing it leaves the grids alone.
        selectedBefore = null;
        unselectedBefore = null;
        refresh();
        if (onEditFinishListener != null) {
            onEditFinishListener.onEditFinish(new ArrayList<>(selectedLabels), adds, deletes);
        }
    }

    /**
     * Called after every change to the lists as well as to the mode, because notifyDataSetChanged
     * inside setEditing is what redraws the grids.
     */
    private void refresh() {
        boolean editing = isEditing();
        editView.setText(editing ? R.string.label_edit_finish : R.string.label_edit);
        hintView.setText(editing ? R.string.label_hint_editing : R.string.label_hint);
        selectedAdapter.setEditing(editing);
        unselectedAdapter.setEditing(editing);
    }

    /** Position of the label of the same id in the list, -1 if none. */
    static int indexOf(List<Label> labels, Label label) {
        // A linear scan comparing ids only, so two Label objects with the same id count as the
        // same label.
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).getId() == label.getId()) {
                return i;
            }
        }
        return -1;
    }
}
