package com.dorlelor.adsdk.mraid;

/**
 * Receives the URLs the user opens from inside an MraidView.
 */
public interface MraidActionListener {
    /**
     * url is either the decoded target of mraid.open() or a link the page tried to follow.
     */
    void handleClick(String url);
}
