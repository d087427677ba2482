package mg.dangjian.system;

import com.baidu.tts.client.SpeechSynthesizer;

import mg.dangjian.net.UserInfoBean;

/**
 * app 全局变量
 */
public class AppConfig {

    public static boolean firstLaunch;
    /**
     * 服务器地址
     */
    public static String baseUrl = "http://server.example";

    /**
     * 登陆类型标记
     */
    public static int loginType;


    public static boolean loggedIn;
    public static String userName = "";
    public static String userPhone;
    public static String userToken = "";
    /**
     * 标签图片对应名称
     */
    public static String[] pictureTags;

    //个人信息
    public static UserInfoBean.DataBean userInfo;
    //login的注册id
    public static String pushRegistrationId;
    //语音合成对象 全局唯一
    public static SpeechSynthesizer speechSynthesizer;


}
