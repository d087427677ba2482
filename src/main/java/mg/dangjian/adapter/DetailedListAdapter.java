/*
 * Binds list entries that each carry a title and content, picking one of two row layouts by the
 * entity's item type. Type 1001 shows the content as plain text, and type 1002 renders it as rich
 * text.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zzhoujay.richtext.RichText;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.entity.DetailedListEntity;

public class DetailedListAdapter extends BaseMultiItemQuickAdapter<DetailedListEntity, BaseViewHolder> {
    public DetailedListAdapter(Context context, List<DetailedListEntity> datas) {
        super(datas);
        // Both layouts must contain tv_title and tv_content, because convert writes the title to
        // every row and the content to both types.
        addItemType(1001, R.layout.layout_detailed_list_item);//普通样式
        addItemType(1002, R.layout.layout_detailed_list_html_item);//富文本的样式
    }

    @Override
    protected void convert(BaseViewHolder helper, DetailedListEntity item) {
        helper.setText(R.id.tv_title, item.getTitle());
        switch (helper.getItemViewType()) {
            case 1001:
                helper.setText(R.id.tv_content, item.getContent());
                break;
            case 1002:
                TextView textView = helper.getView(R.id.tv_content);
                // RichText parses the content markup and fills the TextView itself, so this type
                // gets no setText for its content.
                RichText.from(item.getContent())
                        .into(textView);
                break;
        }
    }

}
