/*
 * Holds process-wide static state that other classes read and write directly, from the server
 * address and login data to shared SDK objects; apart from the defaults shown, nothing here
 * assigns it.
 */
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
    public static String baseUrl = "https://server.example";

    /**
     * 正在阅读的电子书 id,阅读计时按它上报
     */
    public static int readingBookId;


    public static boolean loggedIn;
    /**
     * Defaults to an empty string rather than null, as channel does.
     */
    public static String userName = "";
    public static String logoUrl;
    public static String channel = "";
    /**
     * 敏感词,提交的内容不得含有
     */
    public static String[] sensitiveWords;

    //个人信息
    public static UserInfoBean.DataBean userInfo;
    //login的注册id
    public static String pushRegistrationId;
    //语音合成对象 全局唯一
    public static SpeechSynthesizer speechSynthesizer;


}
