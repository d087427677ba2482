/*
 * Binds each tag to a row of layout_paa_item, writing only its label into the btn_name view. The
 * context argument is not kept.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.TagListResponse;

public class PAAAdapter extends BaseQuickAdapter<TagListResponse.Tag, BaseViewHolder> {

    public PAAAdapter(Context context, List<TagListResponse.Tag> datas) {
        super(R.layout.layout_paa_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, TagListResponse.Tag item) {
        helper.setText(R.id.btn_name, item.getLabel());
    }
}
