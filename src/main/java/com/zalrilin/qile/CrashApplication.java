package com.zalrilin.qile;

import android.app.Application;

import com.zalrilin.qile.bean.SDKTxtBean;

import java.io.IOException;

public class CrashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            SDKTxtBean.getInstance().load(getAssets().open(SDKTxtBean.FILE_NAME));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getParam(String name) {
        return SDKTxtBean.getInstance().getParam(name);
    }
}
