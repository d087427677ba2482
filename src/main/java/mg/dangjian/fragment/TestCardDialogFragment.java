/*
 * Shows an answer-sheet dialog over a TestActivity, with one numbered cell per entry in
 * activity.fragments, five per row. Cells for TestObjEditFragment and TestChooseFragment pages
 * take their correctness from isCorrect; other pages count as wrong. When there is at least one
 * page, the cell at activity.currentPage starts selected. Tapping a cell moves the selection while
 * the test is unfinished and always posts a "jump_to_test" MessageEvent with the zero-based
 * position. The inner adapter reads activity.isFinished on every bind, coloring cells by right or
 * wrong after the end and by selection before it.
 */
package mg.dangjian.fragment;

import android.content.Context;
import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.activity.TestActivity;
import mg.dangjian.base.BaseButtonDialogFragment;
import mg.dangjian.entity.TestQuestionsEntity;
import mg.dangjian.model.MessageEvent;

public class TestCardDialogFragment extends BaseButtonDialogFragment {
    /**
     * Set in onAttach. onCreateView reads its fragments, currentPage and isFinished.
     */
    TestActivity activity;
    View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast from hostContext rather than from the context argument; throws ClassCastException
        // if that is not a TestActivity.
        activity = (TestActivity) hostContext;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Android only accepts window feature requests before the dialog's content is set, so this
        // must come before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_test_card_dialog, container);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_answer_sheet);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        List<TestQuestionsEntity> questions = new ArrayList<>();
        // Cell numbers are one-based, so the first page is cell 1, while list positions and
        // currentPage stay zero-based.
        for (int i = 0; i < activity.fragments.size(); i++) {
            if (activity.fragments.get(i) instanceof TestObjEditFragment) {
                TestObjEditFragment fragment = (TestObjEditFragment) activity.fragments.get(i);
                questions.add(new TestQuestionsEntity(i + 1, fragment.isCorrect()));
            } else if (activity.fragments.get(i) instanceof TestChooseFragment) {
                TestChooseFragment fragment = (TestChooseFragment) activity.fragments.get(i);
                questions.add(new TestQuestionsEntity(i + 1, fragment.isCorrect()));
            } else {
                questions.add(new TestQuestionsEntity(i + 1, false));
            }
        }
        // Skips selection for an empty test; otherwise currentPage must be a valid index into
        // questions.
        if (questions.size() > 0)
            questions.get(activity.currentPage).setSelect(true);
        BaseQuickAdapter adapter = new TestCardAdapter(activity, questions);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Once the test is finished, the adapter ignores selection, so only the jump event
                // is sent.
                if (!activity.isFinished) {
                    for (TestQuestionsEntity entity : questions) {
                        entity.setSelect(false);
                    }
                    questions.get(position).setSelect(true);
                    quickAdapter.notifyDataSetChanged();
                }
                // Sent whether or not the test is finished. The position is zero-based, like the
                // page index.
                EventBus.getDefault().post(new MessageEvent("jump_to_test",position));
            }
        });
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Declared as an inner, non-static class so that convert can read the enclosing fragment's
     * activity.
     */
    class TestCardAdapter extends BaseQuickAdapter<TestQuestionsEntity, BaseViewHolder> {
        Context context;
        int primaryDarkColor;
        int blackColor;
        int grayColor;
        int brownColor;

        public TestCardAdapter(Context context, List<TestQuestionsEntity> list) {
            super(R.layout.layout_test_card_item, list);
            this.context = context;
            // Colors are resolved once here instead of on every bind.
            primaryDarkColor = context.getResources().getColor(R.color.colorPrimaryDark);
            blackColor = context.getResources().getColor(R.color.text_black);
            grayColor = context.getResources().getColor(R.color.text_gray);
            brownColor = context.getResources().getColor(R.color.text_brown);
        }

        @Override
        protected void convert(BaseViewHolder helper, TestQuestionsEntity item) {
            helper.setText(R.id.tv_num, "" + item.getNum());
            // isFinished is read at bind time, so any row bound after the test ends uses the
            // correctness colors.
            if (activity.isFinished) {
                helper.setTextColor(R.id.tv_num, item.isRight() ? brownColor : primaryDarkColor);
            } else {
                helper.setTextColor(R.id.tv_num, item.isSelect() ? blackColor : grayColor);
            }
        }
    }
}
