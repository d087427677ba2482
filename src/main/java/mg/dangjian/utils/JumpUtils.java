/*
 * Navigation helpers for menu items. openTarget turns an item's type and target key into a Router
 * route with extras, createFragment maps an item key to a list fragment, and showPartyDialog,
 * reached from one target, checks the user's state locally and then with the server before
 * choosing a dialog or route.
 */
package mg.dangjian.utils;

import androidx.appcompat.app.AppCompatActivity;
import com.zhouyou.http.callback.SimpleCallBack;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.annotations.Nullable;

import java.util.List;

import mg.dangjian.entity.ChildEntity;
import mg.dangjian.fragment.FollowListFragment;
import mg.dangjian.fragment.VolunteerFragment;
import mg.dangjian.net.JPStepBean;
import mg.dangjian.system.AppConfig;

public class JumpUtils {
    public static void openTarget(AppCompatActivity activity, int type, String target, @Nullable String url, @Nullable String title, @Nullable List<ChildEntity> child) {
       // Type 2 always opens the web page at url, whatever target is; every other type is routed
       // by target.
       if (type == 2) {
           Router.build("web")
                   .with("web_url", url)
                   .go(activity);
       } else {
           // target must not be null here: a switch on a null String throws NullPointerException.
           switch (target) {
               case "shop":
                   // The numeric type extras are fixed values passed on to the destination;
                   // several keys share a route and differ only by type, e.g. three keys open
                   // slide_content with 101, 102 or 103.
                   Router.build("exchange_list")
                           .with("type", 1011)
                           .go(activity);
                   break;
               case "huibao":
                   Router.build("slide_content")
                           .with("type", 101)
                           .go(activity);
                   break;
               case "chengnuo":
                   Router.build("slide_content")
                           .with("type", 102)
                           .go(activity);
                   break;
               case "yijian":
                   Router.build("slide_content")
                           .with("type", 103)
                           .go(activity);
                   break;
               case "dashuju":
                   Router.build("view_pager")
                           .with("type",111)
                           .go(activity);
                   break;
               case "fupin":
                   Router.build("view_pager")
                           .with("type",112)
                           .go(activity);
                   break;
               case "jingzhunfupin":
                   Router.build("poverty").go(activity);
                   break;
               case "xinxiang":
                   Router.build("mail_box_list").go(activity);
                   break;
               case "toupiao":
                   Router.build("vote_list").go(activity);
                   break;
               case "jubao":
                   Router.build("impeach").go(activity);
                   break;
               case "jigou":
                   // Uses a fixed path under baseUrl and ignores url; title is forwarded as
                   // web_title.
                   Router.build("web")
                           .with("web_url", AppConfig.baseUrl + "/index/zhibu/zuzhigoujia")
                           .with("web_title", title)
                           .go(activity);
                   break;
               case "shipin":
                   Router.build("vmeeting_list").go(activity);
                   break;
               case "fazhandangyuan":
                   showPartyDialog(activity);
                   break;
               case "quntuangongzuo":
                   // Also forwards title and the child list, which may be null.
                   Router.build("view_pager")
                           .with("type",114)
                           .with("title",title)
                           .with("child",child)
                           .go(activity);
                   break;
               case "chuishao":
                   Router.build("whistle_list")
                           .go(activity);
                   break;
               case "zhiyuanzhe":
                   Router.build("volunteer")
                           .with("title",title)
                           .with("child",child)
                           .go(activity);
                   break;
               default:
                   Router.build("web")
                           .with("web_url", AppConfig.baseUrl + url)
                           .go(activity);
                   break;
           }
       }
    }

    /**
     * Two keys get a VolunteerFragment with fixed codes; any other key, including unknown ones,
     * becomes a FollowListFragment for that key with -1 as its second argument.
     */
    public static Fragment createFragment(String item) {
        switch (item) {
            case "zhiyuanzhe":
                return VolunteerFragment.newInstance(10021);
            case "bangfu":
                return VolunteerFragment.newInstance(10022);
            default:
                return FollowListFragment.newInstance(item,-1);
        }
    }

    private static void showPartyDialog(AppCompatActivity activity){
        // Needs AppConfig.userInfo and its info to be loaded; a value of 1 answers at once with a
        // message and sends no request.
        if(AppConfig.userInfo.getInfo().getIs_dangyuan()==1){
            MessageDialog.build(activity)
                    .setMessage("您已经是中国共产党员，请保持积极心态，为人民服务")
                    .show();
        }else{
            // The wait dialog covers the request; both callbacks call TipDialog.dismiss() before
            // showing anything else.
            WaitDialog.show(activity,"请稍候...");
            EasyHttp.get(AppConfig.baseUrl + "/api/dangyuanfazhan/index")
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            // Network or API failures only show a toast with the error code.
                            ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                TipDialog.dismiss();
                                Gson gson = new Gson();
                                // Any parse failure or missing data throws inside the try and ends
                                // in the generic toast below.
                                JPStepBean bean = gson.fromJson(s, JPStepBean.class);
                                // Status 1 branches on the step id: 25 shows the same message as
                                // the local check, -1 opens party_prologue and any other value,
                                // e.g. 3, opens join_party. Status -1 sends the user to login; any
                                // other status shows the server's msg.
                                if (bean.getStatus() == 1) {
                                    if(bean.getData().getBuzhouid()==25){
                                        MessageDialog.build(activity)
                                                .setMessage("您已经是中国共产党员，请保持积极心态，为人民服务")
                                                .show();
                                    }else if(bean.getData().getBuzhouid()==-1){
                                        Router.build("party_prologue")
                                                .go(activity);
                                    }else{
                                        Router.build("join_party")
                                                .go(activity);
                                    }
                                } else if (bean.getStatus() == -1) {
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login")
                                            .go(activity);
                                }else {
                                    ToastUtils.showShort(bean.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showShort("服务器竟然出错了!");
                            }
                        }
                    });
        }
    }
}
