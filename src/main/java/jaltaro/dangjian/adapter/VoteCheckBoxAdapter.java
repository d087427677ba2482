/*
 * Binds each vote question to a row with its title, description and a nested list of options shown
 * by VoteCheckBoxSingleAdapter. On each bind the option votes are summed and passed to the nested
 * adapter as the total its bars are scaled by. Tapping an option sends one vote request. On
 * success the option's count and selected flag change locally and this outer adapter is notified,
 * so the question is rebound with a new nested adapter and a new total.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.VoteDetailBean2.VoteDetailData.VoteInfo.VoteItem;
import jaltaro.dangjian.net.VoteDetailBean2.VoteDetailData.VoteInfo.VoteItem.VoteOption;

public class VoteCheckBoxAdapter extends BaseQuickAdapter<VoteItem, BaseViewHolder> {
    Context context;
	/**
	 * Id of the vote that every question in this list belongs to. It goes into every request.
	 */
	int voteId;
    public VoteCheckBoxAdapter(Context context, List<VoteItem> data,int voteId) {
        super(R.layout.layout_vote_checkbox_item, data);
		this.context=context;
		int primaryColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
		this.voteId = voteId;
    }

    @Override
    protected void convert(BaseViewHolder helper, final VoteItem item) {
		// Summed again on every bind. For example, options with 3 and 1 votes give 4; after a
		// successful vote for the first, the rebind gives 5 and bars of 80% and 20%.
		int totalVotes = 0;
		for(VoteOption option:item.getOptions()){
			totalVotes+=option.getVoteCount();
		}
        helper.setText(R.id.tv_title,item.getTitle())
                .setText(R.id.tv_text, item.getDesc())

				;
        RecyclerView rvData = helper.getView(R.id.rv_data);
		// A new nested adapter is made on each bind, so it always holds the current total, and its
		// listener refers to this row's item.
		final BaseQuickAdapter<VoteOption, BaseViewHolder> adapter = new VoteCheckBoxSingleAdapter(context, item.getOptions(),totalVotes);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final BaseQuickAdapter quickAdapter, View view, final int position) {

				// only one vote per item: skip if an option is already selected
				boolean canVoted = true;
				for(VoteOption option:item.getOptions()){
					if(option.isSelected()){
						canVoted=false;
						break;
					}
				}
				// The values passed with the request are this vote's id, the id of the option at
				// the tapped position and the fixed type "3".
				if(canVoted) {
					a_2 	baseRequest = EasyHttp.c(AppConfig.baseUrl + "/api/toupiao/addtoupiao");
					((c) ((c) ((c) ((c) baseRequest
							.b("id", voteId + ""))
							.b("child_id", item.getOptions().get(position).getId() + ""))
							.b("type","3"))
									  .b(TextUtils.isEmpty(k.a().d("sp_token"))?"shebeixinxi":"", AppConfig.deviceId))
							.a(new SimpleCallBack<String>() {
								@Override
								public void onError(ApiException e) {
									// Network and server failures show the error code to the user
									// and change nothing locally.
									e.printStackTrace();
									p.b("服务器错误!错误代码:"+e.getCode());
								}

								@Override
								public void onSuccess(String response) {
									try {
										EmptyResultBean emptyResultBean = new Gson().fromJson(response,EmptyResultBean.class);
										// Code 1 counts the vote locally and marks the option. The
										// mark also makes later taps on this item do nothing. The
										// rows are rebound so every bar uses the new total.
										if(emptyResultBean.getCode()==1){
											VoteOption option = item.getOptions().get(position);
											option.setVoteCount(option.getVoteCount()+1);
											option.setSelected(true);
											VoteCheckBoxAdapter.this.notifyDataSetChanged();
										}else if(emptyResultBean.getCode()==-1){
											// Code -1 is taken as an expired login, so the user is
											// sent to the login route. Any other code shows the
											// server's message.
											p.b("身份信息已过期,请重新登录");
											Router.build("login").go(context);
										}else{
											p.b(emptyResultBean.getMsg());
										}
									}catch(Exception e){
										// A response that fails to parse is caught here and shown
										// as a general error, so the callback does not crash.
										e.printStackTrace();
										p.b("服务器竟然出错了!");
									}

								}
							})
					;
				}
			}
		});
        rvData.setAdapter(adapter);
    }

}
