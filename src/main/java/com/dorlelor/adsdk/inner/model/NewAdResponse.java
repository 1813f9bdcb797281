/*
 * Models an ad server response as plain value objects, each filled through its own nested Builder:
 * a response holds settings, a request id and a list of ads, and each ad may hold native,
 * rich-media and video content, where video can carry VAST timing and tracking URL lists. Each
 * Builder's setters return the builder for chaining, and build() copies the builder's fields into
 * a new instance; unset fields keep Java defaults of null, 0, 0.0 or false. AdsBean and its
 * native, rich-media, video, VAST and tracking types implement Parcelable. Each writeToParcel
 * writes fields in a fixed order that the matching Parcel constructor reads back in that same
 * order, with child objects nested through writeParcelable. NewAdResponse, AdSettings and
 * EndCardBean are not Parcelable.
 */
package com.dorlelor.adsdk.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorlelor.adsdk.model.BaseNativeAd;

import java.util.List;

/**
 * Result of one ad request, exposed only through getters after construction. References are kept
 * as given, so the ads list and the settings object are shared with whoever built them, and later
 * edits to that list show through getAds.
 */
public class NewAdResponse {
    private AdSettings settings;
    private String requestId;
    /**
     * Null when the builder's setAds was never called, so code that iterates the ads must check
     * for null first.
     */
    private List<AdsBean> ads;

    /**
     * Copies the three builder fields once and keeps no link to the builder, so later setter calls
     * on the same builder do not change this response; the list object itself is still shared.
     */
    public NewAdResponse(Builder builder) {
        this.settings = builder.settings;
        this.requestId = builder.requestId;
        this.ads = builder.ads;
    }

    public AdSettings getSettings() {
        return settings;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller can add or remove ads in this
     * response through it.
     */
    public List<AdsBean> getAds() {
        return ads;
    }

    /**
     * Collects the three parts of a response; any part left unset reaches the response as null.
     * build() may be called more than once, and each call returns a new response that shares the
     * same settings object and list.
     */
    public static class Builder {

        private AdSettings settings;
        private String requestId;
        private List<AdsBean> ads;

        /**
         * Stores the value and returns this builder so calls chain, as in new
         * Builder().setSettings(s).setRequestId(id).setAds(list).build(); the other setters follow
         * the same pattern.
         */
        public Builder setSettings(AdSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setAds(List<AdsBean> ads) {
            this.ads = ads;
            return this;
        }


        /**
         * Passes the builder to the public constructor, which reads its current field values at
         * this moment.
         */
        public NewAdResponse build() {
            return new NewAdResponse(this);
        }
    }

    /**
     * Paging, template and locale settings of a response. Its constructor is package-private, so
     * code outside this package can get an instance only through AdSettings.Builder.
     */
    public static class AdSettings {

        /**
         * Unset int fields read back as 0 and enabled reads back as false, so a settings object
         * built with no setter calls reports a page size of 0 and is disabled.
         */
        private int pageSize;
        private int pageCount;
        private String template;
        /**
         * Kept exactly as given with no range check; it is 0.0 when the builder never set it.
         */
        private double ratio;
        private int frequency;
        private String language;
        private String region;
        /**
         * Held as text rather than a number, so any parsing of this value happens outside this
         * class.
         */
        private String refreshInterval;
        private String version;
        private boolean enabled;

        /**
         * Copies every builder field one to one; the builder is not kept, so changing it
         * afterwards does not affect this object.
         */
        AdSettings(Builder builder) {
            this.pageSize = builder.pageSize;
            this.pageCount = builder.pageCount;
            this.template = builder.template;
            this.ratio = builder.ratio;
            this.frequency = builder.frequency;
            this.language = builder.language;
            this.region = builder.region;
            this.refreshInterval = builder.refreshInterval;
            this.version = builder.version;
            this.enabled = builder.enabled;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageCount() {
            return pageCount;
        }

        public String getTemplate() {
            return template;
        }

        /**
         * Returns the double as stored, with no rounding or scaling applied.
         */
        public double getRatio() {
            return ratio;
        }

        public int getFrequency() {
            return frequency;
        }

        public String getLanguage() {
            return language;
        }

        public String getRegion() {
            return region;
        }

        public String getRefreshInterval() {
            return refreshInterval;
        }

        public String getVersion() {
            return version;
        }

        /**
         * False unless the builder's setEnabled(true) was called, because a boolean field defaults
         * to false.
         */
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Mirrors each AdSettings field; nothing is validated, so negative page sizes, zero
         * frequency or null strings pass straight through to the built object.
         */
        public static class Builder {
            private int pageSize;
            private int pageCount;
            private String template;
            private double ratio;
            private int frequency;
            private String language;
            private String region;
            private String refreshInterval;
            private String version;
            private boolean enabled;

            public Builder setPageSize(int pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public Builder setPageCount(int pageCount) {
                this.pageCount = pageCount;
                return this;
            }

            public Builder setTemplate(String template) {
                this.template = template;
                return this;
            }

            public Builder setRatio(double ratio) {
                this.ratio = ratio;
                return this;
            }

            public Builder setFrequency(int frequency) {
                this.frequency = frequency;
                return this;
            }

            public Builder setLanguage(String language) {
                this.language = language;
                return this;
            }

            public Builder setRegion(String region) {
                this.region = region;
                return this;
            }

            public Builder setRefreshInterval(String refreshInterval) {
                this.refreshInterval = refreshInterval;
                return this;
            }

            public Builder setVersion(String version) {
                this.version = version;
                return this;
            }

            public Builder setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            /**
             * Each call creates a new AdSettings from the builder's current values, so one builder
             * can produce several settings objects.
             */
            public AdSettings build() {
                return new AdSettings(this);
            }
        }
    }

    /**
     * One ad from the response. The type value drives nothing inside this class: nativeAd,
     * richMedia and video can each be set or left null on their own, and all three are parceled
     * together.
     */
    public static class AdsBean implements Parcelable {

        private String adId;
        /**
         * A plain int that this class never interprets; it is 0 when the builder never set it.
         */
        private int type;
        private String creative;
        private String packageName;
        /**
         * Any of the three content fields may be null; writeParcelable writes a null marker for it
         * and readParcelable returns null again.
         */
        private NativeBean nativeAd;
        private RichMediaBean richMedia;
        private String source;
        private VideoBean video;

        /**
         * Public, unlike the constructors of the content types, so an AdsBean can also be created
         * directly from a Builder; nested objects and strings are shared, not copied.
         */
        public AdsBean(Builder builder) {
            this.adId = builder.adId;
            this.type = builder.type;
            this.creative = builder.creative;
            this.packageName = builder.packageName;
            this.source = builder.source;
            this.nativeAd = builder.nativeAd;
            this.richMedia = builder.richMedia;
            this.video = builder.video;
        }

        public String getSource() {
            return source;
        }

        /**
         * Returns adId even though the getter is named getId and the builder setter setAdId.
         */
        public String getId() {
            return adId;
        }

        public int getType() {
            return type;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * Null unless the builder set a native part, so callers must check before reading fields
         * from it.
         */
        public NativeBean getNativeAd() {
            return nativeAd;
        }

        public RichMediaBean getRichMedia() {
            return richMedia;
        }

        public VideoBean getVideo() {
            return video;
        }

        public String getCreative() {
            return creative;
        }

        /**
         * Holds the same eight values as AdsBean. The declaration order differs from the
         * constructor's assignments, which has no effect because each value is copied by name.
         */
        public static class Builder {
            private String adId;
            private int type;
            private String packageName;
            private String creative;
            private String source;
            private NativeBean nativeAd;
            private RichMediaBean richMedia;
            private VideoBean video;


            /**
             * Chains like the other setters; the value is stored as given, including null.
             */
            public Builder setSource(String source) {
                this.source = source;
                return this;
            }

            public Builder setAdId(String adId) {
                this.adId = adId;
                return this;
            }

            public Builder setType(int type) {
                this.type = type;
                return this;
            }

            public Builder setPackageName(String packageName) {
                this.packageName = packageName;
                return this;
            }

            public Builder setNativeAd(NativeBean nativeAd) {
                this.nativeAd = nativeAd;
                return this;
            }

            public Builder setRichMedia(RichMediaBean richMedia) {
                this.richMedia = richMedia;
                return this;
            }

            public Builder setCreative(String creative) {
                this.creative = creative;
                return this;
            }

            public Builder setVideo(VideoBean video) {
                this.video = video;
                return this;
            }


            /**
             * Creates a new AdsBean on each call; content objects set on the builder are shared
             * between every AdsBean it builds.
             */
            public AdsBean build() {
                return new AdsBean(this);
            }
        }

        /**
         * Native ad content. Title, description, icon, cover image, call to action and category
         * live in inherited BaseNativeAd fields that the constructor fills; the rest are own
         * fields. AdsBean passes it to writeParcelable, so it is Parcelable through its
         * superclass.
         */
        public static class NativeBean extends BaseNativeAd {

            /**
             * Separate from AdsBean's own packageName; the two are set through different builders
             * and nothing here keeps them in step.
             */
            private String packageName;
            /**
             * Both counters hold whatever the builder was given; no method in this class
             * increments or resets them.
             */
            private int impressionCount;
            private int clickCount;
            private boolean sponsored;
            private String privacyUrl;
            private String price;
            /**
             * Array fields hold the builder's arrays by reference, and the getters return them
             * directly, so a change made through a getter also changes this object.
             */
            private String[] tags;
            private String[] screenshots;
            private int clickType;
            private String landingUrl;
            private String downloadUrl;
            /**
             * Null when unset; writeStringArray writes a null array as a length of -1, and
             * createStringArray turns that back into null.
             */
            private String[] clickTrackUrls;
            private String[] impressionTrackUrls;


            /**
             * Fills the inherited m-prefixed fields directly, next to the own fields; it is
             * package-private, so other code builds instances through NativeBean.Builder.
             */
            NativeBean(Builder builder) {
                this.mCategory = builder.category;
                this.mDescription = builder.description;
                this.mTitle = builder.title;
                this.mIconUrl = builder.iconUrl;
                this.packageName = builder.packageName;
                this.impressionCount = builder.impressionCount;
                this.clickCount = builder.clickCount;
                this.sponsored = builder.sponsored;
                this.privacyUrl = builder.privacyUrl;
                this.price = builder.price;
                this.mCoverImageUrl = builder.coverImageUrl;
                this.screenshots = builder.screenshots;
                this.tags = builder.tags;
                this.mCallToAction = builder.callToAction;
                this.clickType = builder.clickType;
                this.landingUrl = builder.landingUrl;
                this.downloadUrl = builder.downloadUrl;
                this.clickTrackUrls = builder.clickTrackUrls;
                this.impressionTrackUrls = builder.impressionTrackUrls;
            }


            public String getPackageName() {
                return packageName;
            }


            public int getImpressionCount() {
                return impressionCount;
            }


            public int getClickCount() {
                return clickCount;
            }


            public boolean isSponsored() {
                return sponsored;
            }


            public String getPrivacyUrl() {
                return privacyUrl;
            }


            public String getPrice() {
                return price;
            }


            /**
             * Returns the stored array, not a copy.
             */
            public String[] getScreenshots() {
                return screenshots;
            }


            public String[] getTags() {
                return tags;
            }

            /**
             * 1 sends the user to the app store (or downloads the APK); any other value opens the
             * landing URL in the browser.
             */
            public int getClickType() {
                return clickType;
            }

            public String getLandingUrl() {
                return landingUrl;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public String[] getClickTrackUrls() {
                return clickTrackUrls;
            }

            public String[] getImpressionTrackUrls() {
                return impressionTrackUrls;
            }

            /**
             * Collects both kinds of values: category, description, title, icon, cover image and
             * call to action go to superclass fields in the constructor, and everything else to
             * NativeBean's own fields.
             */
            public static class Builder {
                private String category;
                private String description;
                private String title;
                private String iconUrl;
                private String packageName;
                private int impressionCount;
                private int clickCount;
                private boolean sponsored;
                private String privacyUrl;
                private String price;
                private String coverImageUrl;
                private String[] screenshots;
                private String[] tags;
                private String callToAction;
                private int clickType;
                private String landingUrl;
                private String downloadUrl;
                private String[] clickTrackUrls;
                private String[] impressionTrackUrls;

                public Builder setCategory(String category) {
                    this.category = category;
                    return this;
                }

                public Builder setDescription(String description) {
                    this.description = description;
                    return this;
                }

                public Builder setTitle(String title) {
                    this.title = title;
                    return this;
                }

                public Builder setIconUrl(String iconUrl) {
                    this.iconUrl = iconUrl;
                    return this;
                }

                public Builder setPackageName(String packageName) {
                    this.packageName = packageName;
                    return this;
                }

                /**
                 * Sets the starting counter value with no range check, so negative numbers are
                 * kept as given.
                 */
                public Builder setImpressionCount(int impressionCount) {
                    this.impressionCount = impressionCount;
                    return this;
                }

                public Builder setClickCount(int clickCount) {
                    this.clickCount = clickCount;
                    return this;
                }

                /**
                 * Parceled later as a single byte, 1 for true and 0 for false.
                 */
                public Builder setSponsored(boolean sponsored) {
                    this.sponsored = sponsored;
                    return this;
                }

                public Builder setPrivacyUrl(String privacyUrl) {
                    this.privacyUrl = privacyUrl;
                    return this;
                }

                public Builder setPrice(String price) {
                    this.price = price;
                    return this;
                }

                public Builder setCoverImageUrl(String coverImageUrl) {
                    this.coverImageUrl = coverImageUrl;
                    return this;
                }

                public Builder setScreenshots(String[] screenshots) {
                    this.screenshots = screenshots;
                    return this;
                }

                public Builder setTags(String[] tags) {
                    this.tags = tags;
                    return this;
                }

                public Builder setCallToAction(String callToAction) {
                    this.callToAction = callToAction;
                    return this;
                }

                /**
                 * Any int is accepted and stored without checking.
                 */
                public Builder setClickType(int clickType) {
                    this.clickType = clickType;
                    return this;
                }

                public Builder setLandingUrl(String landingUrl) {
                    this.landingUrl = landingUrl;
                    return this;
                }

                public Builder setDownloadUrl(String downloadUrl) {
                    this.downloadUrl = downloadUrl;
                    return this;
                }

                public Builder setClickTrackUrls(String[] clickTrackUrls) {
                    this.clickTrackUrls = clickTrackUrls;
                    return this;
                }

                public Builder setImpressionTrackUrls(String[] impressionTrackUrls) {
                    this.impressionTrackUrls = impressionTrackUrls;
                    return this;
                }

                /**
                 * Each call returns a new NativeBean; the arrays passed to the builder are shared
                 * with every bean built from it.
                 */
                public NativeBean build() {
                    return new NativeBean(this);
                }
            }

            /**
             * 0 means none of the values this object flattens is a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes the superclass part, then mCategory, then the own fields. The Parcel
             * constructor must read them in the same order and with matching types, or every later
             * field is read from the wrong bytes.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Must stay first so that super(in) in the Parcel constructor finds the superclass
                // data at the start.
                super.writeToParcel(dest, flags);
                // This subclass writes mCategory itself, right after the superclass data, and the
                // Parcel constructor reads it back at the matching position.
                dest.writeString(this.mCategory);
                dest.writeString(this.packageName);
                dest.writeInt(this.impressionCount);
                dest.writeInt(this.clickCount);
                // The boolean goes out as one byte: true becomes 1 and false becomes 0.
                dest.writeByte(this.sponsored ? (byte) 1 : (byte) 0);
                dest.writeString(this.privacyUrl);
                dest.writeString(this.price);
                // Each string array is written as a length followed by its elements; a null array
                // is written as length -1 with no elements.
                dest.writeStringArray(this.screenshots);
                dest.writeStringArray(this.tags);
                // clickType is written between the tag array and landingUrl; the reader expects an
                // int at exactly this position.
                dest.writeInt(this.clickType);
                dest.writeString(this.landingUrl);
                dest.writeString(this.downloadUrl);
                dest.writeStringArray(this.clickTrackUrls);
                dest.writeStringArray(this.impressionTrackUrls);
            }

            /**
             * Reverses writeToParcel field by field. For example, a sponsored value of true was
             * written as byte 1 and reads back as 1 != 0, which is true.
             */
            NativeBean(Parcel in) {
                // Consumes the superclass data first, matching super.writeToParcel, before any
                // subclass field is read.
                super(in);
                this.mCategory = in.readString();
                this.packageName = in.readString();
                this.impressionCount = in.readInt();
                this.clickCount = in.readInt();
                this.sponsored = in.readByte() != 0;
                this.privacyUrl = in.readString();
                this.price = in.readString();
                // createStringArray returns a new array, or null when -1 was written for a null
                // array.
                this.screenshots = in.createStringArray();
                this.tags = in.createStringArray();
                this.clickType = in.readInt();
                this.landingUrl = in.readString();
                this.downloadUrl = in.readString();
                this.clickTrackUrls = in.createStringArray();
                this.impressionTrackUrls = in.createStringArray();
            }

            /**
             * Required by the Parcelable contract; readParcelable in AdsBean finds this static
             * field through the class name stored in the parcel and calls createFromParcel.
             */
            public static final Parcelable.Creator<NativeBean> CREATOR = new Parcelable.Creator<NativeBean>() {
                @Override
                public NativeBean createFromParcel(Parcel source) {
                    return new NativeBean(source);
                }

                @Override
                public NativeBean[] newArray(int size) {
                    // Returns an array of the requested size with every slot null.
                    return new NativeBean[size];
                }
            };
        }

        /**
         * Rich-media content: a media URL, HTML text, width, height and two tracker URL lists. It
         * has no superclass, so its parcel holds only its own six fields.
         */
        public static class RichMediaBean implements Parcelable {

            private String mediaUrl;
            /**
             * Width and height are stored as given; both are 0 when unset, and no unit or range
             * check is applied here.
             */
            private int width;
            private int height;
            private String htmlContent;
            private String[] impressionTrackers;
            private String[] clickTrackers;


            /**
             * Copies each builder value; the tracker arrays are shared with the builder, not
             * copied.
             */
            RichMediaBean(Builder builder) {
                this.mediaUrl = builder.mediaUrl;
                this.width = builder.width;
                this.height = builder.height;
                this.htmlContent = builder.htmlContent;
                this.clickTrackers = builder.clickTrackers;
                this.impressionTrackers = builder.impressionTrackers;
            }


            public String getMediaUrl() {
                return mediaUrl;
            }


            public int getWidth() {
                return width;
            }


            public int getHeight() {
                return height;
            }


            public String getHtmlContent() {
                return htmlContent;
            }


            /**
             * Returns the stored array itself, or null if the builder never set it.
             */
            public String[] getClickTrackers() {
                return clickTrackers;
            }


            public String[] getImpressionTrackers() {
                return impressionTrackers;
            }

            /**
             * Each setter stores its value unchecked and returns the builder for chaining.
             */
            public static class Builder {
                private String mediaUrl;
                private int width;
                private int height;
                private String htmlContent;
                private String[] clickTrackers;
                private String[] impressionTrackers;

                public Builder setMediaUrl(String mediaUrl) {
                    this.mediaUrl = mediaUrl;
                    return this;
                }

                public Builder setWidth(int width) {
                    this.width = width;
                    return this;
                }

                public Builder setHeight(int height) {
                    this.height = height;
                    return this;
                }

                public Builder setHtmlContent(String htmlContent) {
                    this.htmlContent = htmlContent;
                    return this;
                }

                public Builder setClickTrackers(String[] clickTrackers) {
                    this.clickTrackers = clickTrackers;
                    return this;
                }

                public Builder setImpressionTrackers(String[] impressionTrackers) {
                    this.impressionTrackers = impressionTrackers;
                    return this;
                }


                /**
                 * Returns a new RichMediaBean each call, sharing any arrays held by the builder.
                 */
                public RichMediaBean build() {
                    return new RichMediaBean(this);
                }
            }

            /**
             * 0 means no file descriptors are among the flattened values.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Fixed order: mediaUrl, width, height, htmlContent, clickTrackers,
             * impressionTrackers. clickTrackers comes before impressionTrackers here although the
             * fields are declared the other way round, and the Parcel constructor uses this same
             * write order.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.mediaUrl);
                dest.writeInt(this.width);
                dest.writeInt(this.height);
                dest.writeString(this.htmlContent);
                dest.writeStringArray(this.clickTrackers);
                dest.writeStringArray(this.impressionTrackers);
            }

            /**
             * Reads the six values in the order written; two ints follow mediaUrl, so the width
             * and height positions must not move in either method.
             */
            RichMediaBean(Parcel in) {
                this.mediaUrl = in.readString();
                this.width = in.readInt();
                this.height = in.readInt();
                this.htmlContent = in.readString();
                this.clickTrackers = in.createStringArray();
                this.impressionTrackers = in.createStringArray();
            }

            /**
             * Used by readParcelable in AdsBean to rebuild the rich-media slot from its parcel
             * data.
             */
            public static final Parcelable.Creator<RichMediaBean> CREATOR = new Parcelable.Creator<RichMediaBean>() {
                @Override
                public RichMediaBean createFromParcel(Parcel source) {
                    return new RichMediaBean(source);
                }

                @Override
                public RichMediaBean[] newArray(int size) {
                    return new RichMediaBean[size];
                }
            };
        }

        /**
         * Video ad content: playback URLs, optional VAST data, tracker lists and a reward, with
         * titles and images held in inherited BaseNativeAd fields. It declares Parcelable itself
         * and nests its VastBean inside its own parcel through writeParcelable.
         */
        public static class VideoBean extends BaseNativeAd implements Parcelable {
            /**
             * False unless the builder set it; parceled as a single byte.
             */
            private boolean skippable;
            private String videoUrl;
            /**
             * Null when the ad has no VAST block; writeParcelable and readParcelable carry that
             * null through a parcel.
             */
            private VastBean vast;
            private String thumbnailUrl;
            /**
             * An int with no unit fixed by this class; it is 0 when unset.
             */
            private int videoDuration;
            private String videoFileUrl;
            private String clickUrl;
            private String format;
            private String landingPageUrl;
            /**
             * This and the two tracker arrays are shared with the builder and returned by
             * reference from their getters.
             */
            private String[] playTimeUrls;
            private String[] clickTrackers;
            private String[] impressionTrackers;
            /**
             * rewardType and rewardAmount are set together only through Builder.setReward; without
             * that call they stay null and 0.
             */
            private String rewardType;
            private int rewardAmount;

            /**
             * Copies own fields and fills the inherited m-prefixed fields from the builder; the
             * two reward values both come from the single setReward call.
             */
            VideoBean(Builder builder) {
                this.skippable = builder.skippable;
                this.videoUrl = builder.videoUrl;
                this.vast = builder.vast;
                this.videoFileUrl = builder.videoFileUrl;
                this.clickUrl = builder.clickUrl;
                this.format = builder.format;
                this.playTimeUrls = builder.playTimeUrls;
                this.clickTrackers = builder.clickTrackers;
                this.impressionTrackers = builder.impressionTrackers;
                this.thumbnailUrl = builder.thumbnailUrl;
                this.videoDuration = builder.videoDuration;
                this.landingPageUrl = builder.landingPageUrl;
                this.mTitle = builder.title;
                this.mDescription = builder.description;
                this.mIconUrl = builder.iconUrl;
                this.mCoverImageUrl = builder.coverImageUrl;
                this.mCallToAction = builder.callToAction;
                this.mCategory = builder.category;
                this.rewardType = builder.rewardType;
                this.rewardAmount = builder.rewardAmount;
            }

            public boolean isSkippable() {
                return skippable;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            /**
             * Returns the nested VAST object, or null when the builder never set one.
             */
            public VastBean getVast() {
                return vast;
            }

            public String getVideoFileUrl() {
                return videoFileUrl;
            }

            public String getClickUrl() {
                return clickUrl;
            }

            public String getThumbnailUrl() {
                return thumbnailUrl;
            }

            public int getVideoDuration() {
                return videoDuration;
            }

            public String getLandingPageUrl() {
                return landingPageUrl;
            }

            public String getFormat() {
                return format;
            }

            /**
             * Returns the stored array, or null if it was never set.
             */
            public String[] getPlayTimeUrls() {
                return playTimeUrls;
            }

            public String[] getClickTrackers() {
                return clickTrackers;
            }

            public String[] getImpressionTrackers() {
                return impressionTrackers;
            }

            /**
             * What a user earns by watching the video to its end.
             */
            public String getRewardType() {
                return rewardType;
            }

            /**
             * 0 when setReward was never called, which matches a null reward type.
             */
            public int getRewardAmount() {
                return rewardAmount;
            }

            /**
             * Holds both the video's own values and the inherited display texts; each setter
             * stores its value unchecked and returns this builder.
             */
            public static class Builder {
                private boolean skippable;
                private String videoUrl;
                private VastBean vast;
                private String thumbnailUrl;
                private int videoDuration;
                private String videoFileUrl;
                private String clickUrl;
                private String format;
                private String landingPageUrl;
                private String[] playTimeUrls;
                private String[] clickTrackers;
                private String[] impressionTrackers;
                private String title;
                private String description;
                private String iconUrl;
                private String coverImageUrl;
                private String callToAction;
                private String category;
                private String rewardType;
                private int rewardAmount;

                /**
                 * The only setter for the reward, so type and amount change together; for example
                 * setReward("coins", 10) gives getRewardType() "coins" and getRewardAmount() 10.
                 */
                public Builder setReward(String rewardType, int rewardAmount) {
                    this.rewardType = rewardType;
                    this.rewardAmount = rewardAmount;
                    return this;
                }

                public Builder setSkippable(boolean skippable) {
                    this.skippable = skippable;
                    return this;
                }

                public Builder setVideoUrl(String videoUrl) {
                    this.videoUrl = videoUrl;
                    return this;
                }

                /**
                 * The VastBean is shared, not copied, between the builder and every VideoBean it
                 * builds.
                 */
                public Builder setVast(VastBean vast) {
                    this.vast = vast;
                    return this;
                }

                public Builder setVideoFileUrl(String videoFileUrl) {
                    this.videoFileUrl = videoFileUrl;
                    return this;
                }

                public Builder setClickUrl(String clickUrl) {
                    this.clickUrl = clickUrl;
                    return this;
                }

                public Builder setFormat(String format) {
                    this.format = format;
                    return this;
                }

                public Builder setTitle(String title) {
                    this.title = title;
                    return this;
                }

                public Builder setDescription(String description) {
                    this.description = description;
                    return this;
                }

                public Builder setIconUrl(String iconUrl) {
                    this.iconUrl = iconUrl;
                    return this;
                }

                public Builder setCoverImageUrl(String coverImageUrl) {
                    this.coverImageUrl = coverImageUrl;
                    return this;
                }

                public Builder setCallToAction(String callToAction) {
                    this.callToAction = callToAction;
                    return this;
                }

                public Builder setCategory(String category) {
                    this.category = category;
                    return this;
                }

                public Builder setThumbnailUrl(String thumbnailUrl) {
                    this.thumbnailUrl = thumbnailUrl;
                    return this;
                }

                public Builder setLandingPageUrl(String landingPageUrl) {
                    this.landingPageUrl = landingPageUrl;
                    return this;
                }

                public Builder setPlayTimeUrls(String[] playTimeUrls) {
                    this.playTimeUrls = playTimeUrls;
                    return this;
                }

                public Builder setClickTrackers(String[] clickTrackers) {
                    this.clickTrackers = clickTrackers;
                    return this;
                }

                public Builder setImpressionTrackers(String[] impressionTrackers) {
                    this.impressionTrackers = impressionTrackers;
                    return this;
                }

                /**
                 * Stored as given; no check compares it with the VAST duration.
                 */
                public Builder setVideoDuration(int videoDuration) {
                    this.videoDuration = videoDuration;
                    return this;
                }

                /**
                 * Each call creates a new VideoBean from the builder's current values.
                 */
                public VideoBean build() {
                    return new VideoBean(this);
                }
            }

            /**
             * Timing values and event tracking lists for a VAST-style video ad. skipOffset and
             * duration are plain ints with no unit applied here, and tracking is parceled inside
             * this object's own parcel.
             */
            public static class VastBean implements Parcelable {

                /**
                 * 0 when unset; nothing in this class compares it with duration.
                 */
                private int skipOffset;
                private int duration;
                private TrackingBean tracking;

                /**
                 * Copies the two ints and the tracking reference; tracking is null unless the
                 * builder set it.
                 */
                VastBean(Builder builder) {
                    this.skipOffset = builder.skipOffset;
                    this.duration = builder.duration;
                    this.tracking = builder.tracking;
                }


                public int getSkipOffset() {
                    return skipOffset;
                }


                public int getDuration() {
                    return duration;
                }


                public TrackingBean getTracking() {
                    return tracking;
                }

                /**
                 * Builder for the timing values and tracking lists; setters store values unchecked
                 * and chain.
                 */
                public static class Builder {
                    private int skipOffset;
                    private int duration;
                    private TrackingBean tracking;

                    public Builder setSkipOffset(int skipOffset) {
                        this.skipOffset = skipOffset;
                        return this;
                    }

                    public Builder setDuration(int duration) {
                        this.duration = duration;
                        return this;
                    }

                    public Builder setTracking(TrackingBean tracking) {
                        this.tracking = tracking;
                        return this;
                    }

                    public VastBean build() {
                        return new VastBean(this);
                    }
                }

                /**
                 * Fourteen tracking URL lists, one per playback or user event. Each list may be
                 * null, and all of them are parceled as string arrays in declaration order.
                 */
                public static class TrackingBean implements Parcelable {

                    private String[] impressionUrls;
                    private String[] startUrls;
                    private String[] firstQuartileUrls;
                    private String[] midpointUrls;
                    private String[] thirdQuartileUrls;
                    private String[] completeUrls;
                    private String[] pauseUrls;
                    private String[] resumeUrls;
                    private String[] muteUrls;
                    private String[] unmuteUrls;
                    private String[] skipUrls;
                    private String[] closeUrls;
                    private String[] clickUrls;
                    private String[] errorUrls;

                    /**
                     * Copies each of the fourteen array references from the builder; the arrays
                     * are shared, not copied.
                     */
                    TrackingBean(Builder builder) {
                        this.impressionUrls = builder.impressionUrls;
                        this.startUrls = builder.startUrls;
                        this.firstQuartileUrls = builder.firstQuartileUrls;
                        this.midpointUrls = builder.midpointUrls;
                        this.thirdQuartileUrls = builder.thirdQuartileUrls;
                        this.completeUrls = builder.completeUrls;
                        this.pauseUrls = builder.pauseUrls;
                        this.resumeUrls = builder.resumeUrls;
                        this.muteUrls = builder.muteUrls;
                        this.unmuteUrls = builder.unmuteUrls;
                        this.skipUrls = builder.skipUrls;
                        this.closeUrls = builder.closeUrls;
                        this.clickUrls = builder.clickUrls;
                        this.errorUrls = builder.errorUrls;
                    }


                    public String[] getImpressionUrls() {
                        return impressionUrls;
                    }

                    public String[] getStartUrls() {
                        return startUrls;
                    }

                    public String[] getFirstQuartileUrls() {
                        return firstQuartileUrls;
                    }


                    public String[] getMidpointUrls() {
                        return midpointUrls;
                    }

                    public String[] getThirdQuartileUrls() {
                        return thirdQuartileUrls;
                    }

                    public String[] getCompleteUrls() {
                        return completeUrls;
                    }

                    public String[] getPauseUrls() {
                        return pauseUrls;
                    }

                    public String[] getResumeUrls() {
                        return resumeUrls;
                    }

                    public String[] getMuteUrls() {
                        return muteUrls;
                    }

                    public String[] getUnmuteUrls() {
                        return unmuteUrls;
                    }

                    public String[] getSkipUrls() {
                        return skipUrls;
                    }

                    public String[] getCloseUrls() {
                        return closeUrls;
                    }

                    public String[] getClickUrls() {
                        return clickUrls;
                    }

                    public String[] getErrorUrls() {
                        return errorUrls;
                    }

                    /**
                     * One setter per tracking list; an unset list stays null in the built object.
                     */
                    public static class Builder {
                        private String[] impressionUrls;
                        private String[] startUrls;
                        private String[] firstQuartileUrls;
                        private String[] midpointUrls;
                        private String[] thirdQuartileUrls;
                        private String[] completeUrls;
                        private String[] pauseUrls;
                        private String[] resumeUrls;
                        private String[] muteUrls;
                        private String[] unmuteUrls;
                        private String[] skipUrls;
                        private String[] closeUrls;
                        private String[] clickUrls;
                        private String[] errorUrls;

                        public Builder setImpressionUrls(String[] impressionUrls) {
                            this.impressionUrls = impressionUrls;
                            return this;
                        }

                        public Builder setStartUrls(String[] startUrls) {
                            this.startUrls = startUrls;
                            return this;
                        }

                        public Builder setFirstQuartileUrls(String[] firstQuartileUrls) {
                            this.firstQuartileUrls = firstQuartileUrls;
                            return this;
                        }


                        public Builder setMidpointUrls(String[] midpointUrls) {
                            this.midpointUrls = midpointUrls;
                            return this;
                        }

                        public Builder setThirdQuartileUrls(String[] thirdQuartileUrls) {
                            this.thirdQuartileUrls = thirdQuartileUrls;
                            return this;
                        }

                        public Builder setCompleteUrls(String[] completeUrls) {
                            this.completeUrls = completeUrls;
                            return this;
                        }

                        public Builder setPauseUrls(String[] pauseUrls) {
                            this.pauseUrls = pauseUrls;
                            return this;
                        }

                        public Builder setResumeUrls(String[] resumeUrls) {
                            this.resumeUrls = resumeUrls;
                            return this;
                        }

                        public Builder setMuteUrls(String[] muteUrls) {
                            this.muteUrls = muteUrls;
                            return this;
                        }

                        public Builder setUnmuteUrls(String[] unmuteUrls) {
                            this.unmuteUrls = unmuteUrls;
                            return this;
                        }

                        public Builder setSkipUrls(String[] skipUrls) {
                            this.skipUrls = skipUrls;
                            return this;
                        }

                        public Builder setCloseUrls(String[] closeUrls) {
                            this.closeUrls = closeUrls;
                            return this;
                        }

                        public Builder setClickUrls(String[] clickUrls) {
                            this.clickUrls = clickUrls;
                            return this;
                        }

                        public Builder setErrorUrls(String[] errorUrls) {
                            this.errorUrls = errorUrls;
                            return this;
                        }

                        /**
                         * Each call returns a new TrackingBean sharing the builder's arrays.
                         */
                        public TrackingBean build() {
                            return new TrackingBean(this);
                        }
                    }

                    /**
                     * 0 means no file descriptors are among the flattened values.
                     */
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    /**
                     * Writes the fourteen arrays in declaration order; a null array is written
                     * only as its -1 length marker.
                     */
                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeStringArray(this.impressionUrls);
                        dest.writeStringArray(this.startUrls);
                        dest.writeStringArray(this.firstQuartileUrls);
                        dest.writeStringArray(this.midpointUrls);
                        dest.writeStringArray(this.thirdQuartileUrls);
                        dest.writeStringArray(this.completeUrls);
                        dest.writeStringArray(this.pauseUrls);
                        dest.writeStringArray(this.resumeUrls);
                        dest.writeStringArray(this.muteUrls);
                        dest.writeStringArray(this.unmuteUrls);
                        dest.writeStringArray(this.skipUrls);
                        dest.writeStringArray(this.closeUrls);
                        dest.writeStringArray(this.clickUrls);
                        dest.writeStringArray(this.errorUrls);
                    }

                    /**
                     * Reads the fourteen arrays back in the order written; a new list has to be
                     * added at the same position in both this constructor and writeToParcel.
                     */
                    protected TrackingBean(Parcel in) {
                        this.impressionUrls = in.createStringArray();
                        this.startUrls = in.createStringArray();
                        this.firstQuartileUrls = in.createStringArray();
                        this.midpointUrls = in.createStringArray();
                        this.thirdQuartileUrls = in.createStringArray();
                        this.completeUrls = in.createStringArray();
                        this.pauseUrls = in.createStringArray();
                        this.resumeUrls = in.createStringArray();
                        this.muteUrls = in.createStringArray();
                        this.unmuteUrls = in.createStringArray();
                        this.skipUrls = in.createStringArray();
                        this.closeUrls = in.createStringArray();
                        this.clickUrls = in.createStringArray();
                        this.errorUrls = in.createStringArray();
                    }

                    /**
                     * Lets VastBean's readParcelable rebuild the nested tracking object from the
                     * parcel.
                     */
                    public static final Parcelable.Creator<TrackingBean> CREATOR = new Parcelable.Creator<TrackingBean>() {
                        @Override
                        public TrackingBean createFromParcel(Parcel source) {
                            return new TrackingBean(source);
                        }

                        @Override
                        public TrackingBean[] newArray(int size) {
                            return new TrackingBean[size];
                        }
                    };
                }

                /**
                 * 0 because only ints and a nested Parcelable are written, with no file
                 * descriptors.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Two ints, then the nested tracking object; writeParcelable records the class
                 * name before the tracking data, or a null marker when tracking is null.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(this.skipOffset);
                    dest.writeInt(this.duration);
                    dest.writeParcelable(this.tracking, flags);
                }

                /**
                 * Reads the ints in write order, then the tracking object with TrackingBean's
                 * class loader so the class named in the parcel can be loaded.
                 */
                VastBean(Parcel in) {
                    this.skipOffset = in.readInt();
                    this.duration = in.readInt();
                    this.tracking = in.readParcelable(TrackingBean.class.getClassLoader());
                }

                /**
                 * Lets VideoBean's readParcelable rebuild its nested VAST object.
                 */
                public static final Parcelable.Creator<VastBean> CREATOR = new Parcelable.Creator<VastBean>() {
                    @Override
                    public VastBean createFromParcel(Parcel source) {
                        return new VastBean(source);
                    }

                    @Override
                    public VastBean[] newArray(int size) {
                        return new VastBean[size];
                    }
                };
            }

            /**
             * Title, icon, landing URL and tracker list for a card; unlike the other ad part types
             * it is not Parcelable and has no Parcel constructor.
             */
            public static class EndCardBean {

                private String title;
                private String[] trackers;
                private String mIconUrl;
                private String landingUrl;

                /**
                 * Copies the builder's four values; the trackers array is shared, not copied.
                 */
                EndCardBean(Builder builder) {
                    this.title = builder.title;
                    this.mIconUrl = builder.iconUrl;
                    this.trackers = builder.trackers;
                    this.landingUrl = builder.landingUrl;
                }

                public String getTitle() {
                    return title;
                }

                public String[] getTrackers() {
                    return trackers;
                }

                public String getIconUrl() {
                    return mIconUrl;
                }

                public String getLandingUrl() {
                    return landingUrl;
                }

                /**
                 * Each setter stores its value unchecked and returns the builder for chaining.
                 */
                public static class Builder {
                    private String title;
                    private String[] trackers;
                    private String iconUrl;
                    private String landingUrl;

                    public Builder setTitle(String title) {
                        this.title = title;
                        return this;
                    }

                    public Builder setTrackers(String[] trackers) {
                        this.trackers = trackers;
                        return this;
                    }

                    public Builder setIconUrl(String iconUrl) {
                        this.iconUrl = iconUrl;
                        return this;
                    }

                    public Builder setLandingUrl(String landingUrl) {
                        this.landingUrl = landingUrl;
                        return this;
                    }

                    public EndCardBean build() {
                        return new EndCardBean(this);
                    }
                }
            }

            /**
             * 0 means no file descriptors are among the flattened values.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Superclass data first, then mCategory, skippable as one byte, the nested VAST
             * object, the string and int fields, three tracker arrays and finally the reward pair;
             * the Parcel constructor reads the same sequence.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                dest.writeString(this.mCategory);
                dest.writeByte(this.skippable ? (byte) 1 : (byte) 0);
                dest.writeString(this.videoUrl);
                // Writes VastBean's class name and then its data, or a null marker when vast is
                // null.
                dest.writeParcelable(this.vast, flags);
                dest.writeString(this.thumbnailUrl);
                dest.writeInt(this.videoDuration);
                dest.writeString(this.videoFileUrl);
                dest.writeString(this.clickUrl);
                dest.writeString(this.format);
                dest.writeString(this.landingPageUrl);
                dest.writeStringArray(this.playTimeUrls);
                dest.writeStringArray(this.clickTrackers);
                dest.writeStringArray(this.impressionTrackers);
                // The reward pair comes last, so a new field added after it only has to be
                // appended to the end of both methods.
                dest.writeString(this.rewardType);
                dest.writeInt(this.rewardAmount);
            }

            /**
             * Used by CREATOR; super(in) runs first to consume the superclass part before
             * mCategory and the own fields are read.
             */
            protected VideoBean(Parcel in) {
                super(in);
                this.mCategory = in.readString();
                this.skippable = in.readByte() != 0;
                this.videoUrl = in.readString();
                // Uses VastBean's class loader to load the class named in the parcel; returns null
                // if null was written.
                this.vast = in.readParcelable(VastBean.class.getClassLoader());
                this.thumbnailUrl = in.readString();
                this.videoDuration = in.readInt();
                this.videoFileUrl = in.readString();
                this.clickUrl = in.readString();
                this.format = in.readString();
                this.landingPageUrl = in.readString();
                this.playTimeUrls = in.createStringArray();
                this.clickTrackers = in.createStringArray();
                this.impressionTrackers = in.createStringArray();
                this.rewardType = in.readString();
                // Reads the last int written, so the rewardAmount read must stay after rewardType
                // just as in writeToParcel.
                this.rewardAmount = in.readInt();
            }

            /**
             * Lets AdsBean's readParcelable rebuild the video slot from its parcel data.
             */
            public static final Parcelable.Creator<VideoBean> CREATOR = new Parcelable.Creator<VideoBean>() {
                @Override
                public VideoBean createFromParcel(Parcel source) {
                    return new VideoBean(source);
                }

                @Override
                public VideoBean[] newArray(int size) {
                    return new VideoBean[size];
                }
            };
        }

        /**
         * 0 means no file descriptors are among the flattened values, including those of the
         * nested content objects.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order adId, type, creative, packageName, nativeAd, richMedia, source, video
            // defines the format. The Parcel constructor reads in exactly this order, with source
            // placed between richMedia and video.
            dest.writeString(this.adId);
            dest.writeInt(this.type);
            dest.writeString(this.creative);
            dest.writeString(this.packageName);
            // Each content object is written with its class name, so a null slot is written only
            // as a null marker and reads back as null.
            dest.writeParcelable(this.nativeAd, flags);
            dest.writeParcelable(this.richMedia, flags);
            dest.writeString(this.source);
            dest.writeParcelable(this.video, flags);
        }

        /**
         * Used by CREATOR. Each readParcelable passes the class loader of the type it expects, and
         * any slot written as null comes back null.
         */
        protected AdsBean(Parcel in) {
            this.adId = in.readString();
            this.type = in.readInt();
            this.creative = in.readString();
            this.packageName = in.readString();
            // Reads the native part at its fixed position; it must stay between packageName and
            // richMedia to match the write order.
            this.nativeAd = in.readParcelable(NativeBean.class.getClassLoader());
            this.richMedia = in.readParcelable(RichMediaBean.class.getClassLoader());
            this.source = in.readString();
            this.video = in.readParcelable(VideoBean.class.getClassLoader());
        }

        /**
         * Rebuilds a whole ad, including its nested native, rich-media and video parts, by calling
         * the Parcel constructor, which in turn reaches each nested type's CREATOR through
         * readParcelable.
         */
        public static final Parcelable.Creator<AdsBean> CREATOR = new Parcelable.Creator<AdsBean>() {
            @Override
            public AdsBean createFromParcel(Parcel source) {
                return new AdsBean(source);
            }

            @Override
            public AdsBean[] newArray(int size) {
                // Returns an array of the requested size with every slot null.
                return new AdsBean[size];
            }
        };
    }
}
