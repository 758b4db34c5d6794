package com.zalrilin.qile.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    private static ProgressDialog loadingDialog;

    public static void showLoadingDialog(Context context) {
        loadingDialog = ProgressDialog.show(context, null, "请稍候…");
    }

    /**
     * 可在工作线程调用
     */
    public static void stopLoadingDialog() {
        loadingDialog.dismiss();
    }
}
