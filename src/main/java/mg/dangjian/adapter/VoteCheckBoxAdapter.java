/*
 * Binds each vote item to a row with its name, description and a nested option list drawn by
 * VoteCheckBoxSingleAdapter. The item's option counts are summed and passed to that adapter as its
 * total. Tapping an option sends a vote request only if none of the item's options is already
 * voted. Replies update the option in place, route to login, or show the server message.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.net.VoteDetailBean;
import mg.dangjian.system.AppConfig;

public class VoteCheckBoxAdapter extends BaseQuickAdapter<VoteDetailBean.DataBean.InfoBean.ItemBean, BaseViewHolder> {
    Context context;
    /**
     * Identifies the whole vote and is sent as the id parameter of every vote request.
     */
    int voteId;

    public VoteCheckBoxAdapter(Context context, List<VoteDetailBean.DataBean.InfoBean.ItemBean> data, int voteId) {
        super(R.layout.layout_vote_checkbox_item, data);
        this.context = context;
        context.getResources().getColor(R.color.colorPrimaryDark);
        this.voteId = voteId;
    }

    @Override
    protected void convert(BaseViewHolder helper, VoteDetailBean.DataBean.InfoBean.ItemBean item) {
        // Total votes across this item's options: counts 2, 3 and 5 give 10. It becomes the
        // denominator for each option's bar.
        int fenncount = 0;
        for (VoteDetailBean.DataBean.InfoBean.ItemBean.ChildItemBean itemBean : item.getChild_item()) {
            fenncount += itemBean.getCount();
        }
        helper.setText(R.id.tv_title, item.getMingcheng())
                .setText(R.id.tv_text, item.getJieshao());
        RecyclerView rv = (RecyclerView) helper.getView(R.id.rv_data);
        // A new nested adapter is built on every bind, so its total and click handling always
        // match the item now shown in this row.
        VoteCheckBoxSingleAdapter adapter = new VoteCheckBoxSingleAdapter(context, item.getChild_item(), fenncount);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // One vote per item: the request goes out only if no option of this item has
                // is_vote set; otherwise the tap does nothing.
                boolean is_vote = true;
                for (VoteDetailBean.DataBean.InfoBean.ItemBean.ChildItemBean itemBean : item.getChild_item()) {
                    if (itemBean.isIs_vote()) {
                        is_vote = false;
                        break;
                    }
                }
                if (is_vote) {
                    GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/toupiao/addtoupiao");
                    request.params("id", "" + voteId);
                    // position is the tapped row within the nested list, so it indexes this item's
                    // child options directly.
                    request.params("child_id", "" + item.getChild_item().get(position).getId());
                    request.params("type", "3");
                    // When no login token is saved, the push registration id is sent under the
                    // shebeixinxi key.
                    request.params(TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token")) ? "shebeixinxi" : "", AppConfig.pushRegistrationId);
                    request.execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            // Network or HTTP failures show the error code carried by the
                            // ApiException.
                            e.printStackTrace();
                            ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                SimpleBean simpleBean = new Gson().fromJson(s, SimpleBean.class);
                                // On status 1 the child is updated in place: the count and the
                                // option list's total are raised by one, the child is marked
                                // voted, and the option rows are redrawn instead of reloading.
                                if (simpleBean.getStatus() == 1) {
                                    // Here adapter is the callback's parameter, which is the
                                    // nested VoteCheckBoxSingleAdapter, so the cast and the redraw
                                    // act on the option list.
                                    VoteDetailBean.DataBean.InfoBean.ItemBean.ChildItemBean child = item.getChild_item().get(position);
                                    child.setCount(child.getCount() + 1);
                                    child.setIs_vote(true);
                                    ((VoteCheckBoxSingleAdapter) adapter).maxCount++;
                                    adapter.notifyDataSetChanged();
                                } else if (simpleBean.getStatus() == -1) {
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    // A status of -1 means the login has expired, so the user is
                                    // sent to the login route.
                                    Router.build("login").go(context);
                                } else {
                                    ToastUtils.showShort(simpleBean.getMsg());
                                }
                            } catch (Exception e) {
                                // Parse failures and errors during the update are caught here and
                                // shown as a generic server-error toast.
                                e.printStackTrace();
                                ToastUtils.showShort("服务器竟然出错了!");
                            }
                        }
                    });
                }


            }
        });
        rv.setAdapter(adapter);
    }
}
