/*
 * Fills a shelf row that holds up to three books, with one cover slot per book. For each slot, the
 * first entry of the book's cover_id list is appended to AppConfig.baseUrl and loaded with Glide.
 * A book with no covers loads null instead, and a missing book removes its slot from the layout.
 * Clicks on the shown slots reach the adapter's child-click listener, which tells the three slots
 * apart by view id.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.entity.EBookEntity;
import mg.dangjian.system.AppConfig;

public class EbookAdapter extends BaseQuickAdapter<EBookEntity, BaseViewHolder> {
    /**
     * Handed to Glide.with for every cover load, so the loads follow this context's lifecycle.
     */
    Context context;

    public EbookAdapter(Context context, List<EBookEntity> list) {
        super(R.layout.layout_ebook_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, EBookEntity item) {
        if (item.getBook1() != null) {
            if (item.getBook1().getCover_id() != null && item.getBook1().getCover_id().size() > 0) {
                Glide.with(context).load(AppConfig.baseUrl + item.getBook1().getCover_id().get(0)).into((ImageView) holder.getView(R.id.iv_book1));
            } else {
                // Loading null rather than skipping the call makes Glide drop any cover left over
                // from the row this recycled view showed before.
                Glide.with(context).load((String) null).into((ImageView) holder.getView(R.id.iv_book1));
            }
            // In this holder, setGone(id, true) makes the view visible and setGone(id, false) sets
            // it to GONE.
            holder.setGone(R.id.iv_book1, true);
            holder.addOnClickListener(R.id.iv_book1);
        } else {
            holder.setGone(R.id.iv_book1, false);
        }
        if (item.getBook2() != null) {
            if (item.getBook2().getCover_id() != null && item.getBook2().getCover_id().size() > 0) {
                Glide.with(context).load(AppConfig.baseUrl + item.getBook2().getCover_id().get(0)).into((ImageView) holder.getView(R.id.iv_book2));
            } else {
                Glide.with(context).load((String) null).into((ImageView) holder.getView(R.id.iv_book2));
            }
            holder.setGone(R.id.iv_book2, true);
            holder.addOnClickListener(R.id.iv_book2);
        } else {
            holder.setGone(R.id.iv_book2, false);
        }
        if (item.getBook3() != null) {
            if (item.getBook3().getCover_id() != null && item.getBook3().getCover_id().size() > 0) {
                Glide.with(context).load(AppConfig.baseUrl + item.getBook3().getCover_id().get(0)).into((ImageView) holder.getView(R.id.iv_book3));
            } else {
                Glide.with(context).load((String) null).into((ImageView) holder.getView(R.id.iv_book3));
            }
            holder.setGone(R.id.iv_book3, true);
            holder.addOnClickListener(R.id.iv_book3);

        } else {
            // For example, if book1 and book2 are set and book3 is null, iv_book3 is removed and
            // the row shows two covers with two click targets.
            holder.setGone(R.id.iv_book3, false);
        }
    }
}
