/*
 * Binds log notes with a title, a summary, a month.day label, the time of day and up to three
 * attachment thumbnails. The adapter holds one Calendar and resets it from each note's timestamp
 * before reading it, so binds must run one at a time, as they do on the UI thread. Thumbnails are
 * Glide loads from attachment paths appended to AppConfig.baseUrl.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import jaltaro.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.NoteListResponse;

public class PovertyLogAdapter extends BaseQuickAdapter<NoteListResponse.Note, BaseViewHolder> {
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    Context context;

    public PovertyLogAdapter(Context context, List<NoteListResponse.Note> datas) {
        super(R.layout.layout_proverty_log_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NoteListResponse.Note item) {

        // The timestamp in seconds is scaled by 1000L to milliseconds. This must happen before the
        // day label below reads the calendar.
        calendar.setTimeInMillis(item.getTimestamp() * 1000L);

        // Calendar.MONTH is zero-based, so 1 is added: the fifth of March has MONTH 2 and yields
        // "3.5". There is no zero padding, so the tenth of November shows "11.10".
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_text, item.getSummary())
                .setText(R.id.tv_day, (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH))
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getTimestamp() * 1000L, timeFormat));

        // The attachment count decides how many thumbnails show. None hides all three, one shows
        // only iv_img1, two show the first two, and three or more show all three and ignore any
        // further paths. Every branch sets all three views, so a recycled row never shows a
        // thumbnail slot left over from an earlier note.
        if (item.getAttachments() != null && item.getAttachments().size() > 0) {
            Glide.with(context)
                    .load(AppConfig.baseUrl + item.getAttachments().get(0))
                    .into(helper.<ImageView>getView(R.id.iv_img1));

            if (item.getAttachments().size() > 1) {
                Glide.with(context)
                        .load(AppConfig.baseUrl + item.getAttachments().get(1))
                        .into(helper.<ImageView>getView(R.id.iv_img2));

                if (item.getAttachments().size() > 2) {
                    Glide.with(context)
                            .load(AppConfig.baseUrl + item.getAttachments().get(2))
                            .into(helper.<ImageView>getView(R.id.iv_img3));

                    helper.setGone(R.id.iv_img1, true)
                            .setGone(R.id.iv_img2, true)
                            .setGone(R.id.iv_img3, true);
                } else {
                    helper.setGone(R.id.iv_img1, true)
                            .setGone(R.id.iv_img2, true)
                            .setGone(R.id.iv_img3, false);
                }

            } else {
                helper.setGone(R.id.iv_img1, true)
                        .setGone(R.id.iv_img2, false)
                        .setGone(R.id.iv_img3, false);
            }
        } else {
            helper.setGone(R.id.iv_img1, false)
                    .setGone(R.id.iv_img2, false)
                    .setGone(R.id.iv_img3, false);
        }
    }
}
