/*
 * Describes a video ad response. The builder puts adId, adType and pkgName into the inherited
 * AdInfo fields adId, category and format, and stores the VideoBean in its own field. isLoaded
 * starts false, and only setLoaded changes it. The response is Serializable, so its fields take
 * part in Java serialization.
 */
package com.dorlelor.adsdk.inner.model;

import com.dorlelor.adsdk.base.AdInfo;

import java.io.Serializable;

public final class AdVideoResponse extends AdInfo implements Serializable {
    private NewAdResponse.AdsBean.VideoBean videoAd;
    private boolean isLoaded;

    @Override
    public String toString() {
        // The labels follow the builder's names, so category prints as adType and format prints as
        // pkgName.
        return "AdVideoResponse{" +
                "id='" + adId + '\'' +
                ", adType=" + category +
                ", mVideoAd=" + videoAd +
                ", isLoaded=" + isLoaded +
                ", pkgName=" + format +
                '}';
    }

    private AdVideoResponse(Builder builder) {
        this.adId = builder.adId;
        // adType lands in the inherited category field and pkgName in format, so getFormat returns
        // the package name given to the builder.
        this.category = builder.adType;
        this.videoAd = builder.videoBean;
        this.format = builder.pkgName;
    }

    public NewAdResponse.AdsBean.VideoBean getVideoAd() {
        return videoAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public String getFormat() {
        return format;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * Setters return this for chaining. Of the stored values, only adId, adType, pkgName and
     * videoBean reach the built response.
     */
    public static class Builder {
        public String adId;
        public String adType;
        public String extraInfo;
        private String pkgName;
        private NewAdResponse.AdsBean.VideoBean videoBean;
        private AdInfo.AdSettings adConfig;

        public Builder adId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder adType(String adType) {
            this.adType = adType;
            return this;
        }

        public Builder pkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder extraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder adConfig(AdInfo.AdSettings adSettings) {
            this.adConfig = adSettings;
            return this;
        }

        public Builder videoBean(NewAdResponse.AdsBean.VideoBean videoBean) {
            this.videoBean = videoBean;
            return this;
        }

        public AdVideoResponse build() {
            return new AdVideoResponse(this);
        }
    }
}
