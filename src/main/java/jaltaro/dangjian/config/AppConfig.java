/*
 * Holds process-wide mutable settings and session state as public static fields. userId and
 * channel start empty, loggedIn and debugMode start false, readingBookId starts at 0, and the
 * object fields are null until assigned.
 */
package jaltaro.dangjian.config;

import com.baidu.tts.client.SpeechSynthesizer;

import jaltaro.dangjian.net.UserInfoResponse;

/**
 * @description 应用配置
 */
public class AppConfig {

    public static String baseUrl = "https://app.example";
    public static String deviceId;

    public static String userId = "";
    public static String channel = "";
    public static String logoUrl;
    public static boolean loggedIn = false;
    public static int readingBookId;
    public static UserInfoResponse.UserInfo userInfo;
    public static String[] sensitiveWords;

    public static SpeechSynthesizer speechSynthesizer;//百度语音合成
    public static boolean debugMode = false;//是否为debug
}
