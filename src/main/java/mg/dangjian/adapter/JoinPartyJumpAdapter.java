/*
 * Binds each string in the list to the tv_title view of its row, with no other per-row state.
 */
package mg.dangjian.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import mg.dangjian.R;

public class JoinPartyJumpAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    protected JoinPartyJumpAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, String text) {
        helper.setText(R.id.tv_title, text);
    }

}
