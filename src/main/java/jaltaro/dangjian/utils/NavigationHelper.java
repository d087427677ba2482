/*
 * Maps menu entries to screens. openTarget sends type 2 straight to the web route with the raw
 * url. Otherwise it switches on url_key to pick a Router route with route-specific extras, and
 * unknown keys open the web route at AppConfig.baseUrl plus url. getFragmentForType does the same
 * job for embedded fragments. The party-member key goes through checkPartyStatus, which may ask
 * the server for the user's progress and chooses a dialog, route or message from the reply.
 */
package jaltaro.dangjian.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.annotations.Nullable;

import java.util.List;

import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.ChildEntity;
import jaltaro.dangjian.fragment.FollowListFragment;
import jaltaro.dangjian.fragment.VolunteerFragment;
import jaltaro.dangjian.net.JPStepBean;

public class NavigationHelper {

    /**
     * url_key must be non-null when type is not 2, because switching on a null String throws
     * NullPointerException. url, menu_name and child may be null and are passed to the routes
     * unchanged.
     */
    public static void openTarget(AppCompatActivity context, int type, String url_key, @Nullable String url, @Nullable String menu_name, @Nullable List<ChildEntity> child) {
        if (type == 2) {
            //打开第三方链接
            Router.build("web").with("web_url", url).go(context);
        } else {
            //打开app
            switch (url_key) {
                // Only this key and quntuangongzuo pass the child list; they also pass menu_name
                // as title.
                case "zhiyuanzhe":
                    //志愿者服务
                    Router.build("volunteer").with("title",menu_name).with("child",child).go(context);
                    break;
                // The numeric type extra tells uses of one shared route apart. slide_content gets
                // 101, 102 or 103, and view_pager gets 111, 112 or 114, depending on the key.
                case "huibao":
                    //述职汇报
                    Router.build("slide_content").with("type", 101).go(context);
                    break;
                case "dashuju":
                    //农业农村大数据
                    Router.build("view_pager").with("type", 111).go(context);
                    break;
                case "chengnuo":
                    //不忘初心不负党组织
                    Router.build("slide_content").with("type", 102).go(context);
                    break;
                case "shipin":
                    //村级组织视频会议
                    Router.build("vmeeting_list").go(context);
                    break;
                case "fupin":
                    //电商助力脱贫攻坚
                    Router.build("view_pager").with("type", 112).go(context);
                    break;
                // No route opens directly here; checkPartyStatus decides from local user data and,
                // if needed, a server reply.
                case "fazhandangyuan":
                    //发展党员
                    checkPartyStatus(context);
                    break;
                case "chuishao":
                    //吹哨报告
                    Router.build("whistle_list").go(context);
                    break;
                case "yijian":
                    //我提议
                    Router.build("slide_content").with("type", 103).go(context);
                    break;
                case "quntuangongzuo":
                    //群团工作
                    Router.build("view_pager").with("type",114).with("title",menu_name).with("child",child).go(context);
                    break;
                case "jingzhunfupin":
                    //精准扶贫
                    Router.build("poverty").go(context);
                    break;
                case "xinxiang":
                    //网络问政
                    Router.build("mail_box_list").go(context);
                    break;
                case "toupiao":
                    //我做评委
                    Router.build("vote_list").go(context);
                    break;
                case "jubao":
                    //标本兼治综合整治
                    Router.build("impeach").go(context);
                    break;
                // Builds the page URL from baseUrl and a fixed path, and passes menu_name as the
                // page title.
                case "jigou":
                    //全面整顿机构设置
                    Router.build("web").with("web_url", AppConfig.baseUrl + "/index/zhibu/zuzhigoujia").with("web_title", menu_name).go(context);
                    break;
                case "shop":
                    //我要兑换
                    Router.build("exchange_list").with("type", 1011).go(context);
                    break;
                // Here url is treated as a path appended to baseUrl; string concatenation turns a
                // null url into the text "null".
                default:
                    //直接打开链接
                    Router.build("web").with("web_url", AppConfig.baseUrl + url).go(context);
                    break;
            }
        }
    }

    /**
     * Two keys map to VolunteerFragment, with codes 10021 and 10022. Every other key, including
     * unknown ones, goes to FollowListFragment with the key itself and -1.
     */
    public static Fragment getFragmentForType(String url_key) {
        switch (url_key) {
            case "zhiyuanzhe":
                //志愿者服务
                return VolunteerFragment.newInstance(10021);
            case "bangfu":
                //帮扶
                return VolunteerFragment.newInstance(10022);
            default:
                //其他列表
                return FollowListFragment.newInstance(url_key, -1);
        }
    }

    /**
     * Checks local status first: a partyStatus of 1 shows the member message without any network
     * call. Otherwise it shows a wait dialog and gives EasyHttp.c the index URL, and the callback
     * below interprets the reply.
     */
    private static void checkPartyStatus(AppCompatActivity context) {
        if (AppConfig.userInfo.getData().getPartyStatus() == 1) {
            //已经是党员
            MessageDialog.build(context).setMessage("您已经是中国共产党员，请保持积极心态，为人民服务").show();
        } else {
            WaitDialog.show(context, "请稍候...");
            EasyHttp.c(AppConfig.baseUrl + "/api/dangyuanfazhan/index")
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                // Dismissal comes before parsing, so it still happens when the
                                // reply fails to parse and the catch below runs.
                                TipDialog.dismiss();
                                Gson gson = new Gson();
                                JPStepBean respBean = gson.fromJson(response, JPStepBean.class);
                                // When data is 1, step 25 shows the member message, step -1 opens
                                // party_prologue, and any other step opens join_party; for
                                // example, step 3 goes to join_party.
                                if (respBean.getData() == 1) {
                                    if (respBean.getCode().getStep() == 25) {
                                        MessageDialog.build(context).setMessage("您已经是中国共产党员，请保持积极心态，为人民服务").show();
                                    } else if (respBean.getCode().getStep() == -1) {
                                        Router.build("party_prologue").go(context);
                                    } else {
                                        Router.build("join_party").go(context);
                                    }
                                } else if (respBean.getData() == -1) {
                                    // A data value of -1 is handled as an expired session: a
                                    // message goes to p.b and the login route opens. Any other
                                    // data value passes the reply's msg to p.b.
                                    p.b("身份信息已过期,请重新登录");
                                    Router.build("login").go(context);
                                } else {
                                    p.b(respBean.getMsg());
                                }

                            } catch (Exception e) {
                                // Any exception thrown while parsing or branching lands here with
                                // a generic message; for example, a reply that is not valid JSON
                                // makes Gson throw.
                                e.printStackTrace();
                                p.b("服务器竟然出错了!");
                            }
                        }

                        @Override
                        public void onError(ApiException e) {
                            // Request failures also dismiss the dialog and include the
                            // ApiException code in the message passed to p.b.
                            TipDialog.dismiss();
                            e.printStackTrace();
                            p.b("服务器错误!错误代码:" + e.getCode());
                        }
                    });
        }

    }
}
