/*
 * Renders title and content rows in two layouts chosen by item type. Both types set the title
 * first. Type 1001 then sets the subtitle as plain text, and type 1002 passes it to RichText,
 * which writes it into the content TextView.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zzhoujay.richtext.RichText;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.entity.TypedItemEntity;

public class DetailedListAdapter extends BaseMultiItemQuickAdapter<TypedItemEntity, BaseViewHolder> {


    public DetailedListAdapter(Context context,List<TypedItemEntity> items) {
        super(items);
        addItemType(1001,R.layout.layout_detailed_list_item);
        // These two codes are also the cases in convert's switch. A new code needs both a layout
        // here and a case there.
        addItemType(1002,R.layout.layout_detailed_list_html_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TypedItemEntity item) {
        helper.setText(R.id.tv_title, item.getTitle());
        switch (helper.getItemViewType()){
            case 1002:
                TextView textView = helper.getView(R.id.tv_content);
                // Only this layout hands the subtitle to RichText; 1001 rows show the raw string.
                RichText.c(item.getSubtitle()).into(textView);
                break;
                case 1001:
                    helper.setText(R.id.tv_content, item.getSubtitle());
                    break;
        }
    }
}
