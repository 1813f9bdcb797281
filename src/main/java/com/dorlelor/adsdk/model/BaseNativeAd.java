/*
 * Holds the text and image URLs a native ad shows, plus the name of the network that served it,
 * and carries them across a Parcel. writeToParcel and the Parcel constructor handle the same six
 * fields in the same order. A subclass that reads its own fields after super(in) therefore starts
 * exactly where the base stopped. displayIcon loads the icon URL into an ImageView through
 * VolleyUtil.
 */
package com.dorlelor.adsdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.dorlelor.adsdk.util.VolleyUtil;

/**
 * The display fields every native ad shares. Subclasses write their own fields after
 * writeToParcel's and chain their Parcel constructor to BaseNativeAd(Parcel).
 */
public abstract class BaseNativeAd implements Parcelable {
    protected String mTitle;
    protected String mDescription;
    protected String mIconUrl;
    protected String mCoverImageUrl;
    protected String mCallToAction;
    protected String mCategory;
    private String networkName;

    protected BaseNativeAd() {
    }

    /**
     * The read order must match writeToParcel field for field: title, description, icon URL, cover
     * URL, call to action, network name. A change on one side needs the same change on the other.
     */
    protected BaseNativeAd(Parcel in) {
        mTitle = in.readString();
        mDescription = in.readString();
        mIconUrl = in.readString();
        mCoverImageUrl = in.readString();
        mCallToAction = in.readString();
        networkName = in.readString();
    }

    /**
     * mCategory is left to the subclasses, which write it where their readers expect it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mIconUrl);
        dest.writeString(mCoverImageUrl);
        dest.writeString(mCallToAction);
        dest.writeString(networkName);
    }

    @Override
    public int describeContents() {
        // Every field is a string, so there are no file descriptors to flag.
        return 0;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    public String getAdCallToAction() {
        return mCallToAction;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    /**
     * Takes the context from the image view itself, so the ad keeps no context of its own.
     */
    public void displayIcon(ImageView imageView) {
        VolleyUtil.loadImage(imageView.getContext(), imageView, mIconUrl);
    }
}
