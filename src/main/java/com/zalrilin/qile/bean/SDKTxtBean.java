package com.zalrilin.qile.bean;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * assets里sdk.txt的设置
 */
public class SDKTxtBean {

    public static final String FILE_NAME = "sdk.txt";
    private static final SDKTxtBean sdkTxtBean = new SDKTxtBean();
    private final Properties params = new Properties();

    public static SDKTxtBean getInstance() {
        return sdkTxtBean;
    }

    public void load(InputStream is) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(is, "UTF-8")) {
            params.load(reader);
        }
    }

    public String getParam(String name) {
        return params.getProperty(name, "");
    }

    public int getVersion() {
        return Integer.parseInt(params.getProperty("version", "0"));
    }

    public String getChannel() {
        return getParam("channel");
    }

    public String getVersionCheckURL() {
        return getParam("versionCheckURL");
    }

    public String getPushUrl() {
        return getParam("pushUrl");
    }

    public int getUserType() {
        return Integer.parseInt(params.getProperty("userType", "0"));
    }
}
