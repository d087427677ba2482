/*
 * Binds rows of up to three book covers, one AnswerSetEntity per row, from its first, second and
 * third slots. For each slot that is present, convert loads the first path of that slot's items
 * prefixed with AppConfig.baseUrl. It also registers a child click on the cover, so the adapter's
 * child-click listener can tell which of the three was tapped.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.AnswerSetEntity;

public class EbookAdapter extends BaseQuickAdapter<AnswerSetEntity, BaseViewHolder> {

    /**
     * Used only as the owner of each Glide cover request.
     */
    Context context;

    public EbookAdapter(Context context, List<AnswerSetEntity> datas) {
        super(R.layout.layout_ebook_item, datas);
        this.context = context;
    }

    /**
     * A null slot hides its cover with GONE. A present slot is shown and clickable even when it
     * has no image path, in which case its cover is cleared.
     */
    @Override
    protected void convert(BaseViewHolder helper, AnswerSetEntity item) {
        if (item.getFirst() != null) {
            if (item.getFirst().getItems() != null && item.getFirst().getItems().size() > 0) {
                // Only the first path of a slot is loaded, so a slot with several paths still
                // shows one cover.
                Glide.with(context).load(AppConfig.baseUrl + item.getFirst().getItems().get(0)).into((ImageView) helper.getView(R.id.iv_book1));
            } else {
                // Loading null clears whatever a recycled row showed last, so a slot without paths
                // does not keep another book's cover.
                Glide.with(context).load((String) null).into((ImageView) helper.getView(R.id.iv_book1));
            }
            helper.setGone(R.id.iv_book1, true);
            // Registration happens on every bind; a null slot takes the other branch and is GONE,
            // so it cannot be tapped.
            helper.addOnClickListener(R.id.iv_book1);
        } else {
            helper.setGone(R.id.iv_book1, false);
        }
        if (item.getSecond() != null) {
            if (item.getSecond().getItems() != null && item.getSecond().getItems().size() > 0) {
                Glide.with(context).load(AppConfig.baseUrl + item.getSecond().getItems().get(0)).into((ImageView) helper.getView(R.id.iv_book2));
            } else {
                Glide.with(context).load((String) null).into((ImageView) helper.getView(R.id.iv_book2));
            }
            helper.setGone(R.id.iv_book2, true);
            helper.addOnClickListener(R.id.iv_book2);
        } else {
            helper.setGone(R.id.iv_book2, false);
        }
        if (item.getThird() != null) {
            if (item.getThird().getItems() != null && item.getThird().getItems().size() > 0) {
                Glide.with(context).load(AppConfig.baseUrl + item.getThird().getItems().get(0)).into((ImageView) helper.getView(R.id.iv_book3));
            } else {
                Glide.with(context).load((String) null).into((ImageView) helper.getView(R.id.iv_book3));
            }
            helper.setGone(R.id.iv_book3, true);
            helper.addOnClickListener(R.id.iv_book3);
        } else {
            helper.setGone(R.id.iv_book3, false);
        }
    }
}
