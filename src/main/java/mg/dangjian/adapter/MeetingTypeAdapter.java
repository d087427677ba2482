/*
 * Renders meeting-type tiles whose look follows each item's press flag. A pressed item gets white
 * title text and shows its selected image, and any other item gets black text and the unselected
 * image. Both images come from a fixed set of seven drawable pairs chosen by row position, so the
 * pictures repeat every seven rows.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.MeetingTypeBean;

public class MeetingTypeAdapter extends BaseQuickAdapter<MeetingTypeBean.DataBean, BaseViewHolder> {

    public MeetingTypeAdapter(Context context,List<MeetingTypeBean.DataBean> data) {
        super(R.layout.layout_meeting_type_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeetingTypeBean.DataBean item) {
        // setGone shows a view when its flag is true, so exactly one of the two image views is
        // visible per tile.
        helper.setTextColor(R.id.tv_title,item.isPress()?Color.WHITE: Color.BLACK)
                .setText(R.id.tv_title,item.getTitle())
                .setGone(R.id.iv_selected,item.isPress())
                .setGone(R.id.iv_unselected,!item.isPress());
        // Position modulo 7 picks the pair, so layout position 9 gives 2 and the third pair. Both
        // images are set on every bind, so a recycled tile never keeps the pictures of its
        // previous position.
        switch (helper.getLayoutPosition()%7){
            case 0:
                helper.setImageResource(R.id.iv_selected,R.drawable.zd1_bg);
                helper.setImageResource(R.id.iv_unselected,R.drawable.zd1_bg1);
                break;
            case 1:
                helper.setImageResource(R.id.iv_selected,R.drawable.zd2_bg);
                helper.setImageResource(R.id.iv_unselected,R.drawable.zd2_bg1);
                break;
            case 2:
                helper.setImageResource(R.id.iv_selected,R.drawable.zd3_bg);
                helper.setImageResource(R.id.iv_unselected,R.drawable.zd3_bg1);
                break;
            case 3:
                helper.setImageResource(R.id.iv_selected,R.drawable.zd4_bg);
                helper.setImageResource(R.id.iv_unselected,R.drawable.zd4_bg1);
                break;
            case 4:
                helper.setImageResource(R.id.iv_selected,R.drawable.zd5_bg);
                helper.setImageResource(R.id.iv_unselected,R.drawable.zd5_bg1);
                break;
            case 5:
                helper.setImageResource(R.id.iv_selected,R.drawable.zd6_bg);
                helper.setImageResource(R.id.iv_unselected,R.drawable.zd6_bg1);
                break;
            case 6:
                helper.setImageResource(R.id.iv_selected,R.drawable.zd7_bg);
                helper.setImageResource(R.id.iv_unselected,R.drawable.zd7_bg1);
                break;
        }
    }
}
