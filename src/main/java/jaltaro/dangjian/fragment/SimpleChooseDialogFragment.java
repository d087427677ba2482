/*
 * Shows a titled list of strings taken from the "title" and "text" arguments. Tapping a row passes
 * a ChooseEvent holding the row's position and text to c.c().a and then dismisses the dialog,
 * while cancel only dismisses.
 */
package jaltaro.dangjian.fragment;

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
import java.util.List;

import org.greenrobot.eventbus.c;

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.ChooseEvent;
import jaltaro.dangjian.base.BaseButtonDialogFragment;

public class SimpleChooseDialogFragment extends BaseButtonDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is removed before the layout is inflated, so only the layout's own
        // title view shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = getArguments();
        String title = "";
        List<String> datalist = new ArrayList<>();
        // Without arguments the title is "" and the list is empty, so only the title and cancel
        // views appear.
        if (bundle != null) {
            datalist = bundle.getStringArrayList("text");
            title = bundle.getString("title");
        }
        rootView = inflater.inflate(R.layout.fragment_simple_choose_dialog, container);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_data);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        // datalist is handed straight to the adapter as its data.
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_simple_text_item_center, (datalist)) {
            @Override
            protected void convert(final BaseViewHolder baseViewHolder, final String str) {
                baseViewHolder.setText(R.id.tv_text, str);
                baseViewHolder.getView(R.id.tv_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens rather than captured during
                        // binding, so it matches the row's current adapter position.
                        c.c().a(new ChooseEvent(baseViewHolder.getAdapterPosition(), str));
                        dismiss();
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);
        return rootView;
    }

}
