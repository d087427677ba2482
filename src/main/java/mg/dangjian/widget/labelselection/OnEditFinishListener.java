package mg.dangjian.widget.labelselection;

import java.util.ArrayList;

/**
 * Told by LabelSelectionFragment when an edit is finished. The host activity implements it.
 */
public interface OnEditFinishListener {
    /**
     * @param selectedLabels every selected label after the edit, in the order shown
     * @param adds           labels selected during the edit
     * @param deletes        labels removed during the edit
     */
    void onEditFinish(ArrayList<Label> selectedLabels, ArrayList<Label> adds, ArrayList<Label> deletes);
}
