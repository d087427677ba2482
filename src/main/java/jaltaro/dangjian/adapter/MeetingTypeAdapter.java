/*
 * Binds category chips in a list. Each row shows the category name and switches between a selected
 * and an unselected image according to the item's selected flag. The image pair comes from seven
 * drawable pairs that repeat by row position. The context argument is not kept; only the row
 * layout and the data list go to the base adapter.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.CategoryResponse;

public class MeetingTypeAdapter extends BaseQuickAdapter<CategoryResponse.Category, BaseViewHolder> {

        public MeetingTypeAdapter(Context context, List<CategoryResponse.Category> datas) {
            super(R.layout.layout_meeting_type_item, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryResponse.Category item) {

            // A selected row gets white title text and shows only iv_selected, because setGone
            // makes a view visible when its flag is true; an unselected row gets black text and
            // shows only iv_unselected. Both views are set on every bind, so a recycled row never
            // keeps the previous item's state.
            helper.setTextColor(R.id.tv_title, item.isSelected() ? 0xffffffff : 0xff000000)
                    .setText(R.id.tv_title, item.getName())
                    .setGone(R.id.iv_selected, item.isSelected())
                    .setGone(R.id.iv_unselected, !item.isSelected());

            // The layout position (which counts any header rows) modulo 7 picks one of seven image
            // pairs, so the styles repeat every seven rows: position 9 gives 2 and uses the zd3
            // pair, and position 7 wraps back to the zd1 pair.
            switch (helper.getLayoutPosition() % 7) {
                case 0:
                    helper.setImageResource(R.id.iv_selected, R.drawable.zd1_bg);
                    helper.setImageResource(R.id.iv_unselected, R.drawable.zd1_bg1);
                    break;
                case 1:
                    helper.setImageResource(R.id.iv_selected, R.drawable.zd2_bg);
                    helper.setImageResource(R.id.iv_unselected, R.drawable.zd2_bg1);
                    break;
                case 2:
                    helper.setImageResource(R.id.iv_selected, R.drawable.zd3_bg);
                    helper.setImageResource(R.id.iv_unselected, R.drawable.zd3_bg1);
                    break;
                case 3:
                    helper.setImageResource(R.id.iv_selected, R.drawable.zd4_bg);
                    helper.setImageResource(R.id.iv_unselected, R.drawable.zd4_bg1);
                    break;
                case 4:
                    helper.setImageResource(R.id.iv_selected, R.drawable.zd5_bg);
                    helper.setImageResource(R.id.iv_unselected, R.drawable.zd5_bg1);
                    break;
                case 5:
                    helper.setImageResource(R.id.iv_selected, R.drawable.zd6_bg);
                    helper.setImageResource(R.id.iv_unselected, R.drawable.zd6_bg1);
                    break;
                case 6:
                    helper.setImageResource(R.id.iv_selected, R.drawable.zd7_bg);
                    helper.setImageResource(R.id.iv_unselected, R.drawable.zd7_bg1);
                    break;
            }

        }
    }
