package com.zalrilin.qile.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zalrilin.qile.model.UploadUserData;
import com.zalrilin.qile.receiver.AlarmReceiver;
import com.zalrilin.qile.sdk.PlatformSDK;
import com.zalrilin.qile.sdk.imp.AbsPlatformSDK;

/**
 * 游戏界面的基类：渠道SDK、激活上传、推送闹钟
 */
public class BaseKot extends Activity {

    public static BaseKot baseKot;
    public static AbsPlatformSDK platformSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseKot = this;
        platformSDK = new PlatformSDK();
        platformSDK.init();
        UploadUserData.getInstance(this).firstEnter();
        AlarmReceiver.registerAlarmReceiver(this);
        AlarmReceiver.sendSystem(this);
    }
}
