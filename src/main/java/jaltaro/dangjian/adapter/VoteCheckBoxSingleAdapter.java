/*
 * Binds each vote option to a row with a checkbox for its name and selection, its vote count, and
 * a progress bar animated to the option's share of the total. The bar colour cycles through ten
 * drawables by row position. Each bar keeps its running animator in a view tag, so a rebind can
 * stop the old animator before starting a new one.
 */
package jaltaro.dangjian.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.VoteDetailBean2.VoteDetailData.VoteInfo.VoteItem.VoteOption;

public class VoteCheckBoxSingleAdapter extends BaseQuickAdapter<VoteOption, BaseViewHolder> {
    Context context;
	/**
	 * Stored as a float so the share below uses float division. With integer division, every
	 * option with fewer than all the votes would get 0.
	 */
	float totalVotes;
    public VoteCheckBoxSingleAdapter(Context context, List<VoteOption> data,int totalVotes) {
        super(R.layout.layout_vote_checkbox_single_item, data);
		this.context=context;
		this.totalVotes  = totalVotes;
    }

    @Override
    protected void convert(BaseViewHolder helper, final VoteOption item) {
        helper.setText(R.id.cb,item.getName())
              .setChecked(R.id.cb,item.isSelected())
              .setText(R.id.tv_gain_vote,item.getVoteCount()+"票")
		;
		final ProgressBar progressBar = helper.getView(R.id.progress_bar);
		// The row position modulo 10 picks the drawable, so rows 0 and 10 share bg1 and row 12
		// uses bg3.
		switch(helper.getLayoutPosition()%10){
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
		// A recycled bar may still be running an animator from its earlier row. Cancelling it
		// stops that animator from overwriting the new progress.
		Object previous = progressBar.getTag(R.id.progress_bar);
		if(previous instanceof ValueAnimator) {
			((ValueAnimator) previous).cancel();
		}
		progressBar.setTag(R.id.progress_bar, null);
		// With no votes the share is not computed, and the bar goes straight to 0 without
		// animation.
		if(totalVotes>0) {
			// The share is cut down to a whole percent: 1 vote of 3 gives 33.
			final ValueAnimator animator = ValueAnimator.ofInt(0, (int)(item.getVoteCount()/totalVotes*100));
			progressBar.setTag(R.id.progress_bar, animator);
			animator.setDuration(2500);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer)animation.getAnimatedValue();
					progressBar.setProgress(value);
				}
			});
			animator.start();
		}else{
			progressBar.setProgress(0);
		}
    }


}
