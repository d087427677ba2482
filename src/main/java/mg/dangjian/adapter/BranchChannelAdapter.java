/*
 * Binds branch channel cards that are decorated by position rather than by data. A color from a
 * string array cycles every 10 rows, and a drawable from pc1 to pc7 cycles every 7 rows. Whether
 * the color block or the picture shows depends only on whether the entity's image is null.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.entity.BranchChannelEntity;

public class BranchChannelAdapter extends BaseQuickAdapter<BranchChannelEntity, BaseViewHolder> {

    Context context;
    
    public BranchChannelAdapter( Context context, List<BranchChannelEntity> list) {
        super(R.layout.layout_branch_channel_item, list);
        this.context = context;

        // Each bind parses an entry with Color.parseColor, so the array needs at least ten
        // entries, each a valid color string.
        colors = this.context.getResources().getStringArray(R.array.color_vote_array);
    }

    String[] colors;

    @Override
    protected void convert(BaseViewHolder helper, BranchChannelEntity data) {
        helper
                .setText(R.id.tv_title,data.getTilte())
                .setText(R.id.tv_text,data.getContent())
                .setBackgroundColor(R.id.view, Color.parseColor(colors[helper.getLayoutPosition() % 10]))
                .setVisible(R.id.view, data.getImg() == null)
                .setVisible(R.id.iv_pic, data.getImg() != null);
        
        // Position 9 gets pc3 (9 % 7 = 2) and color entry 9; position 10 gets pc4 and wraps to
        // color entry 0. The picture is set even when iv_pic is hidden.
        switch (helper.getLayoutPosition() % 7){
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
