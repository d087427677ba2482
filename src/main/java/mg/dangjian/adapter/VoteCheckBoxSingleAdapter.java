/*
 * Binds the options of one vote item to rows with a checkbox label, voted state, vote count and a
 * progress bar showing the option's share of the item's total. The total sits in maxCount, which
 * the parent adapter sets at construction and raises by one after a successful vote before
 * redrawing. Each bind animates the bar from 0 to the current share.
 */
package mg.dangjian.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.VoteDetailBean;

public class VoteCheckBoxSingleAdapter extends BaseQuickAdapter<VoteDetailBean.DataBean.InfoBean.ItemBean.ChildItemBean, BaseViewHolder> {
    Context context;
    /**
     * Kept as a float so count / maxCount is floating-point division; integer division would give
     * 0 for every option short of the total.
     */
    float maxCount;

    public VoteCheckBoxSingleAdapter(Context context, List<VoteDetailBean.DataBean.InfoBean.ItemBean.ChildItemBean> data, int maxCount) {
        super(R.layout.layout_vote_checkbox_single_item, data);
        this.context = context;
        this.maxCount = maxCount;
    }

    @Override
    protected void convert(BaseViewHolder helper, VoteDetailBean.DataBean.InfoBean.ItemBean.ChildItemBean item) {
        helper.setText(R.id.cb, item.getItem())
                .setChecked(R.id.cb, item.isIs_vote())
                .setText(R.id.tv_gain_vote, item.getCount() + "票");

        ProgressBar progressBar = (ProgressBar) helper.getView(R.id.progress_bar);
        // Bars cycle through ten drawables by row position, so position 12 uses
        // vote_progressbar_bg3.
        switch (helper.getLayoutPosition() % 10) {

            case 0:
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vote_progressbar_bg1));
                break;
            case 1:
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vote_progressbar_bg2));
                break;
            case 2:
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vote_progressbar_bg3));
                break;
            case 3:
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vote_progressbar_bg4));
                break;
            case 4:
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vote_progressbar_bg5));
                break;
            case 5:
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vote_progressbar_bg6));
                break;
            case 6:
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vote_progressbar_bg7));
                break;
            case 7:
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vote_progressbar_bg8));
                break;
            case 8:
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vote_progressbar_bg9));
                break;
            case 9:
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vote_progressbar_bg10));
                break;
        }
        // A recycled bar's running animation is cancelled so it stops writing the old share.
        Object previous = progressBar.getTag(R.id.progress_bar);
        if (previous instanceof ValueAnimator) {
            ((ValueAnimator) previous).cancel();
        }
        // The tag is cleared before a new animator may be stored, so a later rebind cancels only
        // the animator from this bind.
        progressBar.setTag(R.id.progress_bar, null);
        // A zero total would divide by zero, so the bar is simply reset to 0. Otherwise, with 3 of
        // 8 votes, 100 * 0.375 gives a target of 37.
        if (maxCount > 0) {
            ValueAnimator animator = ValueAnimator.ofInt(0, (int) (100 * (item.getCount() / maxCount)));
            progressBar.setTag(R.id.progress_bar, animator);
            // The bar fills over 2.5 seconds, easing in and out.
            animator.setDuration(2500);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (int) valueAnimator.getAnimatedValue();
                    progressBar.setProgress(val);
                }
            });
            animator.start();
        } else {
            progressBar.setProgress(0);
        }
    }
}
