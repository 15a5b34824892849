/*
 * Thin static wrappers over the AppLovin SDK instance for the core activity. One sets the user
 * identifier and prints any exception instead of throwing; the other opens the mediation debugger.
 */
package com.my.hustlecastle;

import android.util.Log;

import com.applovin.sdk.AppLovinSdk;

public class XMediator {
    static private final String TAG = XMediator.class.getName();

    public static void setUserIdFix(String DeviceIdentifier) {
        try {
            Log.d(TAG, "setUserId " + DeviceIdentifier);
            AppLovinSdk.getInstance(AndroidCoreActivity.instance).getSettings().setUserIdentifier(DeviceIdentifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAppLovinSDKDebugger() {
        AppLovinSdk.getInstance(AndroidCoreActivity.instance).showMediationDebugger();
    }
}
