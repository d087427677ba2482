/*
 * Binds branch file rows: uploader name and avatar, file name, a download label from the file's
 * exist flag, a human-readable size, and an upload date.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import mg.dangjian.utils.TimeUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.BranchFileBean;
import mg.dangjian.system.AppConfig;

public class BranchFileAdapter extends BaseQuickAdapter<BranchFileBean.DataBean, BaseViewHolder> {

    Context context;

    /**
     * Date-only format built once in the constructor and shared by every row.
     */
    SimpleDateFormat dateFormat;

    public BranchFileAdapter( Context context, List<BranchFileBean.DataBean> list) {
        super(R.layout.layout_branch_file_item, list);
        this.context = context;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    protected void convert(BaseViewHolder helper, BranchFileBean.DataBean data) {
        // tv_state reads 已下载 when isExist() is true and 下载 otherwise. ConvertUtils scales the byte
        // count to a fitting unit, and create_time seconds are scaled by 1000 before formatting.
        helper.setText(R.id.tv_name, data.getUsername())
                .setText(R.id.tv_title, data.getFilename())
                .setText(R.id.tv_state, data.isExist()? "已下载": "下载")
                .setText(R.id.tv_size, ConvertUtils.byte2FitMemorySize(data.getFilesize()))
                .setText(R.id.tv_time, TimeUtils.millis2String(data.getCreate_time() * 1000, dateFormat));

        Glide
                .with(context)
                .load(AppConfig.baseUrl + data.getAvatar())
                .into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
