/*
 * Binds plain strings as row titles, passing layout id 0 to the base class.
 */
package jaltaro.dangjian.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import jaltaro.dangjian.R;

public class JoinPartyJumpAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    protected JoinPartyJumpAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_title, item);
    }
}
