/* Stand-in for the Xiaomi game SDK's purchase. */
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

/**
 * Setters only store values; the stubbed miUniPay only logs them.
 */
public class MiBuyInfo {

    public String cpOrderId;
    public String cpUserInfo;
    public int amount;
    public Bundle extraInfo;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
