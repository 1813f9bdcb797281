/*
 * Turns interstitial callback broadcasts into calls on an InterstitialAdManager. The action is the
 * callback action text followed by this app's package name, built the same way in register and
 * onReceive, so only broadcasts scoped to this app match. A type extra picks click, close or
 * shown, and a close is passed on at most once per receiver instance.
 */
package com.dorlelor.adsdk.manager.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.manager.InterstitialAdManager;

public class InterstitialReceiver extends BroadcastReceiver {
    private InterstitialAdManager manager;
    private boolean registered = false;
    /**
     * Set on the first close and never reset in this class, so later close broadcasts to the same
     * instance are ignored.
     */
    private boolean closeReported = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((SdkConfig.ACTION_CALLBACK_INTERSTITIAL.getText() + context.getPackageName()).equals(action)) {
            String type = intent.getStringExtra(SdkConfig.ACTION_CALLBACK_TYPE_INTERSTITIAL.getText());
            // With no manager set, a matching broadcast is dropped whatever its type.
            if (manager != null) {
                if (SdkConfig.ACTION_CALLBACK_CLICK_INTERSTITIAL.getText().equals(type)) {
                    manager.clickAd();
                } else if (SdkConfig.ACTION_CALLBACK_CLOSE_INTERSTITIAL.getText().equals(type)) {
                    if (!closeReported) {
                        manager.notifyAdClosed();
                        closeReported = true;
                    }
                } else if (SdkConfig.ACTION_CALLBACK_SHOWN_INTERSTITIAL.getText().equals(type)) {
                    manager.notifyAdShown();
                }
            }
        }
    }

    public void setManager(InterstitialAdManager manager) {
        this.manager = manager;
    }

    public void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        // Must stay built the same way as the check in onReceive, or registered broadcasts would
        // never match.
        filter.addAction(SdkConfig.ACTION_CALLBACK_INTERSTITIAL.getText() + context.getPackageName());
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        if (!registered) {
            return;
        }
        registered = false;
        context.unregisterReceiver(this);
    }
}
