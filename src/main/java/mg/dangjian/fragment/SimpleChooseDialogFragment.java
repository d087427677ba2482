/*
 * Shows a titled dialog that lists the strings from the text argument. Tapping a row posts a
 * SelectEvent with the row position and text on the default EventBus and closes the dialog; cancel
 * only closes it. The caller puts text and title into the arguments bundle before showing the
 * dialog.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;
import mg.dangjian.model.SelectEvent;

import org.greenrobot.eventbus.EventBus;

public class SimpleChooseDialogFragment extends BaseButtonDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the dialog's own title bar, because the layout supplies its own title view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ArrayList<String> list = new ArrayList<>();
        String title = "";
        // Without arguments the list stays empty and the title stays blank.
        if (getArguments() != null) {
            list = getArguments().getStringArrayList("text");
            title = getArguments().getString("title");
        }
        rootView = inflater.inflate(R.layout.fragment_simple_choose_dialog, container);
        TextView titleView = rootView.findViewById(R.id.tv_title);
        titleView.setText(title);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_data);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_simple_text_item_center, list) {
            @Override
            protected void convert(final BaseViewHolder helper, final String item) {
                helper.setText(R.id.tv_text, item);
                helper.getView(R.id.tv_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, so it reflects the row's current place
                        // in the adapter. The dialog closes right after posting the event.
                        EventBus.getDefault().post(new SelectEvent(helper.getAdapterPosition(), item));
                        dismiss();
                    }
                });
            }
        });
        return rootView;
    }
}
