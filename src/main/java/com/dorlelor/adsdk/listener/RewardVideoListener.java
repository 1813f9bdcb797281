package com.dorlelor.adsdk.listener;

import com.dorlelor.adsdk.model.PingStartReward;

/**
 * Callbacks for a reward video; onVideoCompleted carries the reward object, the other events carry
 * no data.
 */
public interface RewardVideoListener extends BaseListener {

    /**
     * This is to notify user that user has completed the video
     */
    void onVideoCompleted(PingStartReward pingStartReward);

    /**
     * This is to notify user that the video ad has started
     */
    void onVideoStarted();

    /**
     * this is to notify user that a certain ad is loaded
     */
    void onVideoLoaded();

    /**
     * This is to notify user that the video ad play process is stopped
     */
    void onVideoAdClosed();

}
