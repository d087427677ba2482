/*
 * Shows organisation-life entries in the star-item layout, each with a title and a creation date
 * formatted yyyy-MM-dd.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.text.TextUtils;

import mg.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.OrgLifeListBean;

public class OrgLifeAdapter extends BaseQuickAdapter<OrgLifeListBean.DataBean, BaseViewHolder> {
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
    public OrgLifeAdapter(Context context, List<OrgLifeListBean.DataBean> data) {
        super(R.layout.layout_star_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrgLifeListBean.DataBean item) {
        try{
            // A null or empty title is replaced by the "no title yet" placeholder. Any exception
            // thrown while binding is printed and swallowed, so the row keeps whatever its views
            // showed before instead of halting the bind.
            helper.setText(R.id.tv_title,!TextUtils.isEmpty(item.getTitle())?item.getTitle():"暂无标题")
                    .setText(R.id.tv_time,TimeUtils.millis2String(item.getCreate_time()*1000L,dateFormat));
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
