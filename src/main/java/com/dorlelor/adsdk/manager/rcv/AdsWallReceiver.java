/*
 * Routes ad-wall callback broadcasts to an AdsWallManager: only the ad-wall callback action is
 * handled, a type extra picks click, close or shown, and click and shown also pass a position
 * extra. setManager must be called before a matching broadcast arrives, because onReceive uses the
 * manager with no null check.
 */
package com.dorlelor.adsdk.manager.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.manager.AdsWallManager;

public class AdsWallReceiver extends BroadcastReceiver {
    private AdsWallManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action, or a type that matches none of the three, is ignored.
        if (SdkConfig.ACTION_CALLBACK_ADSWALL.getText().equals(action)) {
            String type = intent.getStringExtra(SdkConfig.ACTION_CALLBACK_TYPE_ADSWALL.getText());
            if (SdkConfig.ACTION_CALLBACK_CLICK_ADSWALL.getText().equals(type)) {
                // When the intent has no position extra the manager receives -1.
                int position = intent.getIntExtra(SdkConfig.ACTION_CALLBACK_ADSWALL_EXTRA_POSITION.getText(), -1);
                manager.clickAd(position);
            } else if (SdkConfig.ACTION_CALLBACK_CLOSE_ADSWALL.getText().equals(type)) {
                manager.notifyClosed();
            } else if (SdkConfig.ACTION_CALLBACK_SHOWN_ADSWALL.getText().equals(type)) {
                int position = intent.getIntExtra(SdkConfig.ACTION_CALLBACK_ADSWALL_EXTRA_POSITION.getText(), -1);
                manager.openAd(position);
            }
        }
    }

    public void setManager(AdsWallManager manager) {
        this.manager = manager;
    }
}
