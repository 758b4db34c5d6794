package com.zalrilin.qile;

/**
 * 启动器交给游戏引擎的值
 */
public class JniHelper {

    public static int static_runningVersion;
    public static String static_downloadResourcePath;
}
