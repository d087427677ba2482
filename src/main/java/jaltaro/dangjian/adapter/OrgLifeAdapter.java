/*
 * Binds article rows into the shared star-item layout, showing the article's category as the title
 * and its publish date as year-month-day. The context argument is not kept.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.text.TextUtils;

import jaltaro.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.ArticleListResponse;

public class OrgLifeAdapter extends BaseQuickAdapter<ArticleListResponse.Article, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public OrgLifeAdapter(Context context, List<ArticleListResponse.Article> datas) {
        super(R.layout.layout_star_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleListResponse.Article item) {
        // Any exception while binding is caught and printed, so a bad item leaves its row partly
        // filled instead of stopping the list.
        try{
            // A null or empty category falls back to the fixed text "暂无标题". publishedAt is in
            // seconds and is scaled by 1000L.
            helper
                    .setText(R.id.tv_title, !TextUtils.isEmpty(item.getCategory()) ? item.getCategory() : "暂无标题")
                    .setText(R.id.tv_time, TimeUtils.millis2String(item.getPublishedAt() * 1000L, dateFormat));
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
