package com.dorlelor.adsdk.mraid;

/**
 * Events of an MraidView and of the ad's MRAID calls.
 */
public interface MraidViewListener {
    /**
     * Fires once, on the first page finish, just before onMraidViewLoaded.
     */
    void onMraidLoaded(MraidView mraidView);

    /**
     * The page has loaded; shownFlag is the flag the view was created with.
     */
    void onMraidViewLoaded(MraidView mraidView, boolean shownFlag);

    void onMraidShown(MraidView mraidView);

    boolean onMraidResize(MraidView mraidView, int width, int height, int offsetX, int offsetY);

    void onMraidNoContent(MraidView mraidView);

    /**
     * state is "hidden" for the closes MraidView reports.
     */
    void onMraidClose(String state);

    void onMraidExpand(String url);

    void onMraidAudio(String url);

    void onMraidVideo(String url);

    /**
     * url is the decoded target of mraid.open(); actionListener gets the same one right after.
     */
    void onMraidOpen(String url);
}
