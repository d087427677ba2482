/*
 * Binds file entries into rows showing name, title, download state, size, date and a thumbnail
 * loaded from AppConfig.baseUrl. The state label is "已下载" when isDownloaded() is true and "下载"
 * otherwise.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import jaltaro.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.FileListResponse;

public class BranchFileAdapter extends BaseQuickAdapter<FileListResponse.FileItem, BaseViewHolder> {

    Context context;

    /**
     * Created once in the constructor with the pattern yyyy-MM-dd and reused for every row.
     */
    SimpleDateFormat dateFormat;

    public BranchFileAdapter(Context context, List<FileListResponse.FileItem> list) {
        super(R.layout.layout_branch_file_item, list);
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * ConvertUtils.byte2FitMemorySize picks the unit from the byte count, so 1536 bytes shows in
     * kilobytes. The time is in seconds and is scaled by 1000 before formatting.
     */
    @Override
    protected void convert(BaseViewHolder helper, FileListResponse.FileItem item) {
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_state, item.isDownloaded() ? "已下载" : "下载")
                .setText(R.id.tv_size, ConvertUtils.byte2FitMemorySize(item.getSize()))
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getTime() * 1000L, dateFormat));

        Glide.with(context).load(AppConfig.baseUrl + item.getImageUrl()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
