/*
 * Binds branch channel entries to cards with a title and subtitle, plus either a colored block or
 * a picture. When getPicture() is null, the colored view is shown and the picture hidden;
 * otherwise the picture is shown. Even then, the drawable comes from a cycle over pc1 to pc7 by
 * layout position, not from the entity's own picture. The block color also cycles by position,
 * through a string array loaded once in the constructor.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.entity.BranchChannelEntity;

public class BranchChannelAdapter extends BaseQuickAdapter<BranchChannelEntity, BaseViewHolder> {

    Context context;
    /**
     * Indexing by position % 10 requires at least ten entries. Each entry must be a color string
     * that Color.parseColor accepts, such as "#RRGGBB".
     */
    String[] colorArray;

    public BranchChannelAdapter(Context context, List<BranchChannelEntity> list) {
        super(R.layout.layout_branch_channel_item, list);
        this.context = context;
        colorArray = this.context.getResources().getStringArray(R.array.color_vote_array);
    }

    /**
     * Color and picture follow separate cycles of 10 and 7. For example, position 12 takes color
     * index 2 and picture case 5 (pc6), and the pairing repeats every 70 rows.
     */
    @Override
    protected void convert(BaseViewHolder helper, BranchChannelEntity item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_text, item.getSubtitle())
                .setBackgroundColor(R.id.view, Color.parseColor(colorArray[helper.getLayoutPosition() % 10]))
                .setVisible(R.id.view, item.getPicture() == null)
                .setVisible(R.id.iv_pic, item.getPicture() != null);

        switch (helper.getLayoutPosition() % 7) {
            case 0:
                helper.setImageResource(R.id.iv_pic, R.drawable.pc1);
                break;
            case 1:
                helper.setImageResource(R.id.iv_pic, R.drawable.pc2);
                break;
            case 2:
                helper.setImageResource(R.id.iv_pic, R.drawable.pc3);
                break;
            case 3:
                helper.setImageResource(R.id.iv_pic, R.drawable.pc4);
                break;
            case 4:
                helper.setImageResource(R.id.iv_pic, R.drawable.pc5);
                break;
            case 5:
                helper.setImageResource(R.id.iv_pic, R.drawable.pc6);
                break;
            case 6:
                helper.setImageResource(R.id.iv_pic, R.drawable.pc7);
                break;
        }
    }
}
