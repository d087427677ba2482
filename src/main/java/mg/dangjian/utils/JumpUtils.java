package mg.dangjian.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.p;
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
       if (type == 2) {
           com.chenenyu.router.i.a("web")
                   .a("web_url", url)
                   .a(activity);
       } else {
           switch (target) {
               case "shop":
                   com.chenenyu.router.i.a("exchange_list")
                           .a("type", 1011)
                           .a(activity);
                   break;
               case "huibao":
                   com.chenenyu.router.i.a("slide_content")
                           .a("type", 101)
                           .a(activity);
                   break;
               case "chengnuo":
                   com.chenenyu.router.i.a("slide_content")
                           .a("type", 102)
                           .a(activity);
                   break;
               case "yijian":
                   com.chenenyu.router.i.a("slide_content")
                           .a("type", 103)
                           .a(activity);
                   break;
               case "dashuju":
                   com.chenenyu.router.i.a("view_pager")
                           .a("type",111)
                           .a(activity);
                   break;
               case "fupin":
                   com.chenenyu.router.i.a("view_pager")
                           .a("type",112)
                           .a(activity);
                   break;
               case "jingzhunfupin":
                   com.chenenyu.router.i.a("poverty").a(activity);
                   break;
               case "xinxiang":
                   com.chenenyu.router.i.a("mail_box_list").a(activity);
                   break;
               case "toupiao":
                   com.chenenyu.router.i.a("vote_list").a(activity);
                   break;
               case "jubao":
                   com.chenenyu.router.i.a("impeach").a(activity);
                   break;
               case "jigou":
                   com.chenenyu.router.i.a("web")
                           .a("web_url", AppConfig.baseUrl + "/index/zhibu/zuzhigoujia")
                           .a("web_title", title)
                           .a(activity);
                   break;
               case "shipin":
                   com.chenenyu.router.i.a("vmeeting_list").a(activity);
                   break;
               case "fazhandangyuan":
                   showPartyDialog(activity);
                   break;
               case "quntuangongzuo":
                   com.chenenyu.router.i.a("view_pager")
                           .a("type",114)
                           .a("title",title)
                           .a("child",child)
                           .a(activity);
                   break;
               case "chuishao":
                   com.chenenyu.router.i.a("whistle_list")
                           .a(activity);
                   break;
               case "zhiyuanzhe":
                   com.chenenyu.router.i.a("volunteer")
                           .a("title",title)
                           .a("child",child)
                           .a(activity);
                   break;
               default:
                   com.chenenyu.router.i.a("web")
                           .a("web_url", AppConfig.baseUrl + url)
                           .a(activity);
                   break;
           }
       }
    }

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
        if(AppConfig.userInfo.getInfo().getIs_dangyuan()==1){
            MessageDialog.build(activity)
                    .setMessage("您已经是中国共产党员，请保持积极心态，为人民服务")
                    .show();
        }else{
            WaitDialog.show(activity,"请稍候...");
            com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/dangyuanfazhan/index")
                    .a(new com.zhouyou.http.e.f<String>() {
                        @Override
                        public void a(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            p.b("服务器错误!错误代码:" + e.getCode());
                        }

                        @Override
                        public void a(String s) {
                            try {
                                TipDialog.dismiss();
                                Gson gson = new Gson();
                                JPStepBean bean = gson.fromJson(s, JPStepBean.class);
                                if (bean.getStatus() == 1) {
                                    if(bean.getData().getBuzhouid()==25){
                                        MessageDialog.build(activity)
                                                .setMessage("您已经是中国共产党员，请保持积极心态，为人民服务")
                                                .show();
                                    }else if(bean.getData().getBuzhouid()==-1){
                                        com.chenenyu.router.i.a("party_prologue")
                                                .a(activity);
                                    }else{
                                        com.chenenyu.router.i.a("join_party")
                                                .a(activity);
                                    }
                                } else if (bean.getStatus() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    com.chenenyu.router.i.a("login")
                                            .a(activity);
                                }else {
                                    p.b(bean.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                p.b("服务器竟然出错了!");
                            }
                        }
                    });
        }
    }
}
