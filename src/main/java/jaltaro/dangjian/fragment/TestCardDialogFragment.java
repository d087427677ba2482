/*
 * Shows an answer sheet in a dialog, with one numbered cell per page in activity.fragments, five
 * to a row. At creation it asks each TestObjEditFragment or TestChooseFragment page whether its
 * answer is correct, uses false for any other page, and marks the activity's current position as
 * selected. Tapping a cell moves the highlight only while the test is unsubmitted. Every tap posts
 * a jump_to_test MessageEvent3 with the tapped position.
 */
package jaltaro.dangjian.fragment;

import android.content.Context;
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

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.activity.TestActivity;
import jaltaro.dangjian.base.BaseButtonDialogFragment;
import jaltaro.dangjian.entity.TestQuestionsEntity;

public class TestCardDialogFragment extends BaseButtonDialogFragment {
    View rootView;
    /**
     * Cast from hostActivity after super.onAttach, so the dialog works only over a TestActivity.
     */
    TestActivity activity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (TestActivity) hostActivity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_test_card_dialog, container);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView rv = rootView.findViewById(R.id.rv_answer_sheet);
        rv.setLayoutManager(new GridLayoutManager(activity,5));
        List<TestQuestionsEntity> questions = new ArrayList<>();
        //获取每个fragment，得到每个fragment的答题情况问题id与是否正确
        for (int i = 0; i < activity.fragments.size(); i++) {
            if(activity.fragments.get(i) instanceof TestObjEditFragment){
                TestObjEditFragment fragment=(TestObjEditFragment)activity.fragments.get(i);

                // Cell numbers are 1-based, so fragment index 0 shows as 1, while the adapter
                // position still equals the fragment index.
                questions.add(new TestQuestionsEntity(i + 1,fragment.isAnswerCorrect()));
            }else if(activity.fragments.get(i) instanceof TestChooseFragment){
                TestChooseFragment fragment=(TestChooseFragment)activity.fragments.get(i);
                questions.add(new TestQuestionsEntity(i + 1,fragment.isAnswerCorrect()));

            }else
                questions.add(new TestQuestionsEntity(i + 1,false));

        }
        // Skips selection when there are no pages. Otherwise currentPosition must be below
        // fragments.size(), or get throws.
        if(questions.size()>0)
            questions.get(activity.currentPosition).setSelected(true);
        CardAdapter adapter = new CardAdapter(activity, questions);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // After submission, convert colours cells by answer state rather than selection,
                // so the highlight is left unchanged.
                if(!activity.submitted){//还在做题的时候
                    for (TestQuestionsEntity question : questions) {
                        question.setSelected(false);
                    }
                    questions.get(position).setSelected(true);
                    adapter.notifyDataSetChanged();
                }
                // Posted even after submission, so the cells keep working for navigation. position
                // is 0-based, matching the fragment index.
                org.greenrobot.eventbus.c.c().a(new MessageEvent3("jump_to_test", position));
            }
        });
        rv.setAdapter(adapter);
        return rootView;
    }

    /**
     * Colours are resolved once in the constructor. Before submission the selected cell is black
     * and the rest are gray. After submission a cell is brown when isAnswered is true and
     * primary-coloured otherwise.
     */
    class CardAdapter extends BaseQuickAdapter<TestQuestionsEntity, BaseViewHolder> {
        Context context;
        int primaryColor,blackColor,grayColor,brownColor;
        public CardAdapter(Context context, List<TestQuestionsEntity> data) {
            super(R.layout.layout_test_card_item, data);
            this.context = context;
            primaryColor=context.getResources().getColor(R.color.colorPrimaryDark);
            blackColor=context.getResources().getColor(R.color.text_black);
            grayColor=context.getResources().getColor(R.color.text_gray);
            brownColor=context.getResources().getColor(R.color.text_brown);
        }
        @Override
        protected void convert(BaseViewHolder helper, TestQuestionsEntity item) {
            helper.setText(R.id.tv_num,""+item.getQuestionId());
            if(activity.submitted)//如果已交卷
                helper.setTextColor(R.id.tv_num,item.isAnswered()?brownColor:primaryColor);
            else
                helper.setTextColor(R.id.tv_num,item.isSelected()?blackColor:grayColor);
        }

    }

}
