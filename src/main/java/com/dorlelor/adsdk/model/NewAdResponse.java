/*
 * Models an ad server response as value objects that are built through fluent builders.
 * NewAdResponse holds an AdInfo, a placement id and a list of AdsBean entries. Each AdsBean may
 * carry a native, rich-media or video payload, and the video payload nests a VastBean with a
 * TrackingBean. Every setter stores its argument and returns the builder, and build() passes the
 * builder to the target's constructor, which copies each field reference at that moment. AdsBean
 * and its payload types implement Parcelable: each writeToParcel is paired with a Parcel
 * constructor that reads the same values in the same order, and nested payloads travel through
 * writeParcelable/readParcelable.
 */
package com.dorlelor.adsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Top-level result for one placement, created only through NewAdResponseBuilder because its only
 * constructor takes a builder. It has getters but no setters. It does not implement Parcelable, so
 * only its AdsBean entries can be put into a Parcel directly.
 */
public class NewAdResponse {
    private AdInfo info;
    private String placementId;

    /**
     * The list reference from the builder is kept as is, not copied. Adding to or clearing that
     * list after build() changes this response, and getAds() hands out the same list. A response
     * built without setAds holds null, not an empty list.
     */
    private List<AdsBean> ads;

    /**
     * Reads the three builder fields once, here. Later setter calls on the same builder do not
     * reach this object, although the AdInfo and list it received are still shared with the
     * builder. A null builder throws NullPointerException on the first field read.
     */
    public NewAdResponse(NewAdResponseBuilder builder) {
        this.info = builder.info;
        this.placementId = builder.placementId;
        this.ads = builder.ads;
    }

    public AdInfo getInfo() {
        return info;
    }

    public String getPlacementId() {
        return placementId;
    }

    public List<AdsBean> getAds() {
        return ads;
    }

    /**
     * Each setter returns this, so calls chain, e.g. new
     * NewAdResponseBuilder().setPlacementId(id).setAds(list).build(). No setter checks its
     * argument and no field is required, so build() on a fresh builder yields a response whose
     * three getters all return null. build() may be called repeatedly; each call makes a new
     * response sharing the same AdInfo and list references.
     */
    public static class NewAdResponseBuilder {
        private AdInfo info;
        private String placementId;
        private List<AdsBean> ads;

        /**
         * Stores the reference only. Passing null, or never calling this, leaves getInfo()
         * returning null on the built response.
         */
        public NewAdResponseBuilder setInfo(AdInfo info) {
            this.info = info;
            return this;
        }

        public NewAdResponseBuilder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        /**
         * The caller keeps ownership of the list. This builder and every response built from it
         * see later changes to it.
         */
        public NewAdResponseBuilder setAds(List<AdsBean> ads) {
            this.ads = ads;
            return this;
        }

        public NewAdResponse build() {
            return new NewAdResponse(this);
        }

    }

    /**
     * Settings for the whole response, with ten fields and getters only. Values are stored exactly
     * as given to AdInfoBuilder with no range or format checks, so a negative limit, a NaN weight
     * or a null strategy passes through unchanged. It is not Parcelable, unlike AdsBean.
     */
    public static class AdInfo {
        private int priority;
        private int limit;
        private String strategy;
        private double weight;
        private int frequency;
        private String adType;
        private String clickUrl;
        private String trackingUrl;
        private String deepLink;
        /**
         * isEnabled() returns false unless setEnabled(true) was called on the builder, because a
         * boolean field starts as false.
         */
        private boolean enabled;

        /**
         * Copies the builder's ten values at call time. Since all of them are primitives or
         * Strings, later builder changes cannot reach this object.
         */
        public AdInfo(AdInfoBuilder builder) {
            this.priority = builder.priority;
            this.limit = builder.limit;
            this.strategy = builder.strategy;
            this.weight = builder.weight;
            this.frequency = builder.frequency;
            this.adType = builder.adType;
            this.clickUrl = builder.clickUrl;
            this.trackingUrl = builder.trackingUrl;
            this.deepLink = builder.deepLink;
            this.enabled = builder.enabled;
        }

        public int getPriority() {
            return priority;
        }

        public int getLimit() {
            return limit;
        }

        public String getStrategy() {
            return strategy;
        }

        public double getWeight() {
            return weight;
        }

        public int getFrequency() {
            return frequency;
        }

        public String getAdType() {
            return adType;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getTrackingUrl() {
            return trackingUrl;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Mirrors AdInfo field for field. Until set, the int fields are 0, weight is 0.0, enabled
         * is false and the strings are null. Calling a setter twice keeps only the last value.
         */
        public static class AdInfoBuilder {
            private int priority;
            private int limit;
            private String strategy;
            private double weight;
            private int frequency;
            private String adType;
            private String clickUrl;
            private String trackingUrl;
            private String deepLink;
            private boolean enabled;

            public AdInfoBuilder setPriority(int priority) {
                this.priority = priority;
                return this;
            }

            public AdInfoBuilder setLimit(int limit) {
                this.limit = limit;
                return this;

            }

            public AdInfoBuilder setStrategy(String strategy) {
                this.strategy = strategy;
                return this;

            }

            /**
             * Accepts any double, including negative values, NaN and infinity. No check is made
             * here or in AdInfo.
             */
            public AdInfoBuilder setWeight(double weight) {
                this.weight = weight;
                return this;

            }

            public AdInfoBuilder setFrequency(int frequency) {
                this.frequency = frequency;
                return this;

            }

            public AdInfoBuilder setAdType(String adType) {
                this.adType = adType;
                return this;

            }

            public AdInfoBuilder setClickUrl(String clickUrl) {
                this.clickUrl = clickUrl;
                return this;

            }

            public AdInfoBuilder setTrackingUrl(String trackingUrl) {
                this.trackingUrl = trackingUrl;
                return this;

            }

            public AdInfoBuilder setDeepLink(String deepLink) {
                this.deepLink = deepLink;
                return this;

            }

            public AdInfoBuilder setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;

            }

            /**
             * Each call returns a new AdInfo from the current values. The builder stays usable
             * afterwards, and its later changes do not affect AdInfo objects already built.
             */
            public AdInfo build() {
                return new AdInfo(this);
            }
        }
    }

    /**
     * One ad entry with an id, an int type, a link, a package name, a source string and up to
     * three payload references: nativeAd, richMedia and video. Any payload may be null, and
     * nothing here ties the type value to which payload is filled. The entry is Parcelable, so it
     * can be put into a Parcel alone or inside a list.
     */
    public static class AdsBean implements Parcelable {
        private String id;
        private int type;
        private String link;
        private String packageName;
        /**
         * Declared as BaseNativeAd. The builder fills it only with a NativeBean, while the Parcel
         * constructor fills it with whatever Parcelable class was written. Callers that need
         * NativeBean's extra getters must check and cast.
         */
        private BaseNativeAd nativeAd;
        private RichMediaBean richMedia;
        private String source;
        private VideoBean video;

        /**
         * The builder keeps the native payload under the name nativeBean, and it is assigned here
         * to the wider nativeAd field. No field depends on another, so the assignment order does
         * not matter.
         */
        public AdsBean(AdsBeanBuilder builder) {
            this.id = builder.id;
            this.type = builder.type;
            this.link = builder.link;
            this.packageName = builder.packageName;
            this.source = builder.source;
            this.nativeAd = builder.nativeBean;
            this.richMedia = builder.richMedia;
            this.video = builder.video;
        }

        public String getSource() {
            return source;
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getPackageName() {
            return packageName;
        }

        public BaseNativeAd getNativeAd() {
            return nativeAd;
        }

        public RichMediaBean getRichMedia() {
            return richMedia;
        }

        public VideoBean getVideo() {
            return video;
        }

        public String getLink() {
            return link;
        }

        /**
         * setNativeBean accepts only a NativeBean, not any BaseNativeAd, so a native payload set
         * this way always carries NativeBean's extra fields. type stays 0 when setType is never
         * called, and the other fields stay null.
         */
        public static class AdsBeanBuilder {
            private String id;
            private int type;
            private String packageName;
            private String link;
            private String source;
            private NativeBean nativeBean;
            private RichMediaBean richMedia;
            private VideoBean video;

            public AdsBeanBuilder setSource(String source) {
                this.source = source;
                return this;
            }

            public AdsBeanBuilder setId(String id) {
                this.id = id;
                return this;


            }

            public AdsBeanBuilder setType(int type) {
                this.type = type;
                return this;


            }

            public AdsBeanBuilder setPackageName(String pkgName) {
                this.packageName = pkgName;
                return this;


            }

            public AdsBeanBuilder setNativeBean(NativeBean nativeBean) {
                this.nativeBean = nativeBean;
                return this;

            }


            public AdsBeanBuilder setRichMedia(RichMediaBean richMedia) {
                this.richMedia = richMedia;
                return this;


            }

            public AdsBeanBuilder setLink(String link) {
                this.link = link;
                return this;

            }


            /**
             * Takes a finished VideoBean, so a VideoBean.Builder must be turned into one with
             * build() before it is passed here.
             */
            public AdsBeanBuilder setVideo(VideoBean video) {
                this.video = video;
                return this;

            }

            /**
             * Returns a new AdsBean on each call. The payload objects are shared between every
             * AdsBean built from this builder, not duplicated.
             */
            public AdsBean build() {
                return new AdsBean(this);
            }
        }

        /**
         * Native-format payload. Title, description, category, icon URL, cover image URL and
         * call-to-action live in m-prefixed fields that this class assigns but does not declare,
         * so they come from BaseNativeAd. The app id, rating, downloads, verified flag, price,
         * store, screenshots and permissions are declared here.
         */
        public static class NativeBean extends BaseNativeAd {
            private String appId;
            private int rating;
            private int downloads;
            private boolean verified;
            private String price;
            private String store;
            private String[] screenshots;
            private String[] permissions;

            /**
             * Assigns the inherited fields directly instead of passing them to a BaseNativeAd
             * constructor. It therefore relies on the implicit super() call to BaseNativeAd's
             * no-argument constructor, and on those fields being visible to this subclass. Both
             * arrays are stored by reference.
             */
            public NativeBean(NativeBeanBuilder builder) {
                this.mCategory = builder.mCategory;
                this.mDescription = builder.mDescription;
                this.mTitle = builder.mTitle;
                this.mIconUrl = builder.mIconUrl;
                this.appId = builder.appId;
                this.rating = builder.rating;
                this.downloads = builder.downloads;
                this.verified = builder.verified;
                this.price = builder.price;
                this.store = builder.store;
                this.mCoverImageUrl = builder.mCoverImageUrl;
                this.screenshots = builder.screenshots;
                this.permissions = builder.permissions;
                this.mCallToAction = builder.callToAction;
            }

            public String getAppId() {
                return appId;
            }

            public int getRating() {
                return rating;
            }

            public int getDownloads() {
                return downloads;
            }

            public boolean isVerified() {
                return verified;
            }

            public String getPrice() {
                return price;
            }

            public String getStore() {
                return store;
            }

            /**
             * Returns the stored array itself, so writing to its elements changes this bean. The
             * same holds for getPermissions.
             */
            public String[] getScreenshots() {
                return screenshots;
            }

            public String[] getPermissions() {
                return permissions;
            }

            /**
             * Collects both the fields that NativeBean inherits (m-prefixed names) and the ones it
             * declares. build() hands all fourteen to NativeBean's constructor in one step. Unset
             * ints are 0, verified is false and the rest are null.
             */
            public static class NativeBeanBuilder {
                private String mTitle;
                private String mDescription;
                private String mCategory;
                private String mIconUrl;
                private String appId;
                private int rating;
                private int downloads;
                private boolean verified;
                private String price;
                private String store;
                private String mCoverImageUrl;
                private String[] screenshots;
                private String[] permissions;
                private String callToAction;

                public NativeBeanBuilder setCategory(String category) {
                    this.mCategory = category;
                    return this;
                }

                public NativeBeanBuilder setDescription(String description) {
                    this.mDescription = description;
                    return this;
                }

                public NativeBeanBuilder setTitle(String title) {
                    this.mTitle = title;
                    return this;
                }

                public NativeBeanBuilder setIconUrl(String iconUrl) {
                    this.mIconUrl = iconUrl;
                    return this;

                }

                public NativeBeanBuilder setAppId(String appId) {
                    this.appId = appId;
                    return this;


                }

                public NativeBeanBuilder setRating(int rating) {
                    this.rating = rating;
                    return this;


                }

                public NativeBeanBuilder setDownloads(int downloads) {
                    this.downloads = downloads;
                    return this;


                }

                public NativeBeanBuilder setVerified(boolean verified) {
                    this.verified = verified;
                    return this;

                }

                public NativeBeanBuilder setPrice(String price) {
                    this.price = price;
                    return this;

                }

                public NativeBeanBuilder setStore(String store) {
                    this.store = store;
                    return this;

                }

                public NativeBeanBuilder setCoverImageUrl(String coverImageUrl) {
                    this.mCoverImageUrl = coverImageUrl;
                    return this;

                }

                /**
                 * The array is kept by reference and ends up shared with the built NativeBean, so
                 * later writes to its elements change the bean as well.
                 */
                public NativeBeanBuilder setScreenshots(String[] screenshots) {
                    this.screenshots = screenshots;
                    return this;

                }

                public NativeBeanBuilder setPermissions(String[] permissions) {
                    this.permissions = permissions;
                    return this;

                }

                /**
                 * Stored here under the name callToAction. NativeBean's constructor copies it into
                 * the inherited mCallToAction.
                 */
                public NativeBeanBuilder setCallToAction(String cta) {
                    this.callToAction = cta;
                    return this;
                }

                public NativeBean build() {
                    return new NativeBean(this);
                }

            }

            /**
             * Returns 0 because no field holds a file descriptor, which is the only content flag
             * the Parcelable contract defines. The other describeContents methods here return 0
             * for the same reason.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * BaseNativeAd writes its part first, and NativeBean(Parcel) calls super(in) first, so
             * the superclass data always precedes these nine values. Both sides must keep that
             * order. A null string or array is written as a null marker and reads back as null.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                dest.writeString(this.mCategory);
                dest.writeString(this.appId);
                dest.writeInt(this.rating);
                dest.writeInt(this.downloads);
                // The flag travels as a byte, 1 for true and 0 for false. The reader maps any
                // non-zero byte back to true.
                dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
                dest.writeString(this.price);
                dest.writeString(this.store);
                dest.writeStringArray(this.screenshots);
                dest.writeStringArray(this.permissions);
            }

            /**
             * Reads in exactly the order writeToParcel writes: super(in) consumes the BaseNativeAd
             * portion, then come category, appId, rating, downloads, the verified byte, price,
             * store and the two string arrays. A read out of order shifts every later read; for
             * example, swapping rating and downloads would silently exchange their numbers.
             */
            protected NativeBean(Parcel in) {
                super(in);
                this.mCategory = in.readString();
                this.appId = in.readString();
                this.rating = in.readInt();
                this.downloads = in.readInt();
                this.verified = in.readByte() != 0;
                this.price = in.readString();
                this.store = in.readString();
                this.screenshots = in.createStringArray();
                this.permissions = in.createStringArray();
            }

            /**
             * Required by the Parcelable contract. readParcelable looks up this static field on
             * the class named in the parcel to rebuild a NativeBean. newArray returns an array of
             * nulls of the requested size.
             */
            public static final Parcelable.Creator<NativeBean> CREATOR = new Parcelable.Creator<NativeBean>() {
                @Override
                public NativeBean createFromParcel(Parcel source) {
                    return new NativeBean(source);
                }

                @Override
                public NativeBean[] newArray(int size) {
                    return new NativeBean[size];
                }
            };
        }


        /**
         * Payload made of an HTML string, an int width and height (0 when unset), a MIME type
         * string, and image and thumbnail string arrays. It can be built with RichMediaBeanBuilder
         * or read from a Parcel.
         */
        public static class RichMediaBean implements Parcelable {
            private String html;
            private int width;
            private int height;
            private String mimeType;
            private String source;
            private String[] images;
            private String[] thumbnails;

            /**
             * Copies six builder fields. The two arrays are kept as references, so elements
             * changed in the builder's arrays after build() show up here too.
             */
            public RichMediaBean(RichMediaBeanBuilder builder) {
                this.html = builder.html;
                this.width = builder.width;
                this.height = builder.height;
                this.mimeType = builder.mimeType;
                this.images = builder.images;
                this.thumbnails = builder.thumbnails;
            }

            public String getSource() {
                return source;
            }


            public String getHtml() {
                return html;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public String getMimeType() {
                return mimeType;
            }

            public String[] getImages() {
                return images;
            }

            public String[] getThumbnails() {
                return thumbnails;
            }

            public static class RichMediaBeanBuilder {
                private String html;
                private int width;
                private int height;
                private String mimeType;
                private String[] images;
                private String[] thumbnails;

                public RichMediaBeanBuilder setHtml(String html) {
                    this.html = html;
                    return this;

                }

                /**
                 * Any int is accepted, including 0 and negative values. Neither this builder nor
                 * RichMediaBean checks width or height.
                 */
                public RichMediaBeanBuilder setWidth(int width) {
                    this.width = width;
                    return this;

                }

                public RichMediaBeanBuilder setHeight(int height) {
                    this.height = height;
                    return this;
                }

                public RichMediaBeanBuilder setMimeType(String mimeType) {
                    this.mimeType = mimeType;
                    return this;

                }

                public RichMediaBeanBuilder setImages(String[] images) {
                    this.images = images;
                    return this;

                }


                public RichMediaBeanBuilder setThumbnails(String[] thumbnails) {
                    this.thumbnails = thumbnails;
                    return this;

                }

                /**
                 * Each call creates a new RichMediaBean that shares the builder's current arrays.
                 */
                public RichMediaBean build() {
                    return new RichMediaBean(this);
                }
            }


            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes six values in a fixed order that RichMediaBean(Parcel) mirrors.
             * writeStringArray writes a length of -1 for a null array, and createStringArray turns
             * that back into null, so null and empty arrays stay distinct across a parcel round
             * trip.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.html);
                dest.writeInt(this.width);
                dest.writeInt(this.height);
                dest.writeString(this.mimeType);
                dest.writeStringArray(this.images);
                dest.writeStringArray(this.thumbnails);
            }

            /**
             * Reads html, width, height, mimeType, images and thumbnails in the order they were
             * written. Each array comes back as a new array, or null if it was null.
             */
            protected RichMediaBean(Parcel in) {
                this.html = in.readString();
                this.width = in.readInt();
                this.height = in.readInt();
                this.mimeType = in.readString();
                this.images = in.createStringArray();
                this.thumbnails = in.createStringArray();
            }

            /**
             * Needed so readParcelable can rebuild the richMedia field of AdsBean from its class
             * name.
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
         * Video payload with a stream URL, an optional VastBean carrying timing and tracking
         * lists, poster, thumbnail and end-card URLs, image arrays, click tracker strings, an int
         * duration and a skipOffset kept as an unparsed String. It is created through its nested
         * Builder or from a Parcel.
         */
        public static class VideoBean implements Parcelable {
            private boolean autoPlay;
            private String streamUrl;
            private VastBean vast;
            private String thumbnailUrl;
            private String posterUrl;
            private String format;
            private String[] clickTrackers;
            private String[] images;
            private String[] thumbnails;
            private String endCardUrl;
            private int duration;
            private String skipOffset;

            /**
             * Copies all twelve builder fields by reference. The VastBean and the three arrays are
             * shared with the builder rather than duplicated.
             */
            public VideoBean(Builder builder) {
                this.autoPlay = builder.autoPlay;
                this.streamUrl = builder.streamUrl;
                this.vast = builder.vast;
                this.thumbnailUrl = builder.thumbnailUrl;
                this.posterUrl = builder.posterUrl;
                this.format = builder.format;
                this.clickTrackers = builder.clickTrackers;
                this.images = builder.images;
                this.thumbnails = builder.thumbnails;
                this.endCardUrl = builder.endCardUrl;
                this.duration = builder.duration;
                this.skipOffset = builder.skipOffset;

            }

            public boolean isAutoPlay() {
                return autoPlay;
            }

            public String getStreamUrl() {
                return streamUrl;
            }

            public VastBean getVast() {
                return vast;
            }

            public String getThumbnailUrl() {
                return thumbnailUrl;
            }

            public String getPosterUrl() {
                return posterUrl;
            }

            public String getEndCardUrl() {
                return endCardUrl;
            }

            public int getDuration() {
                return duration;
            }

            public String getSkipOffset() {
                return skipOffset;
            }

            public String getFormat() {
                return format;
            }

            public String[] getClickTrackers() {
                return clickTrackers;
            }

            public String[] getImages() {
                return images;
            }

            public String[] getThumbnails() {
                return thumbnails;
            }

            /**
             * Unlike the other builders, this one is also Parcelable. A partly filled builder can
             * therefore be written to a Parcel, restored through Builder.CREATOR and then finished
             * with build(). Its parcel layout is the same twelve values, in the same order, as
             * VideoBean's own writeToParcel.
             */
            public static class Builder implements Parcelable {
                private boolean autoPlay;
                private String streamUrl;
                private VastBean vast;
                private String thumbnailUrl;
                private String posterUrl;
                private String format;
                private String[] clickTrackers;
                private String[] images;
                private String[] thumbnails;
                private String endCardUrl;
                private int duration;
                private String skipOffset;

                public Builder setAutoPlay(boolean autoPlay) {
                    this.autoPlay = autoPlay;
                    return this;
                }

                public Builder setStreamUrl(String streamUrl) {
                    this.streamUrl = streamUrl;
                    return this;
                }

                /**
                 * Takes a built VastBean, not a VastBean.Builder, so the nested builder has to be
                 * finished with build() first.
                 */
                public Builder setVast(VastBean vast) {
                    this.vast = vast;
                    return this;
                }

                public Builder setThumbnailUrl(String thumbnailUrl) {
                    this.thumbnailUrl = thumbnailUrl;
                    return this;
                }

                public Builder setPosterUrl(String posterUrl) {
                    this.posterUrl = posterUrl;
                    return this;

                }

                public Builder setFormat(String format) {
                    this.format = format;
                    return this;
                }

                public Builder setClickTrackers(String[] clickTrackers) {
                    this.clickTrackers = clickTrackers;
                    return this;
                }

                public Builder setImages(String[] images) {
                    this.images = images;
                    return this;
                }


                public Builder setThumbnails(String[] thumbnails) {
                    this.thumbnails = thumbnails;
                    return this;

                }

                public Builder setEndCardUrl(String endCardUrl) {
                    this.endCardUrl = endCardUrl;
                    return this;

                }

                public Builder setDuration(int duration) {
                    this.duration = duration;
                    return this;

                }


                /**
                 * Kept as a String and not parsed or validated here, so any text, empty or null,
                 * is passed through to the VideoBean.
                 */
                public Builder setSkipOffset(String skipOffset) {
                    this.skipOffset = skipOffset;
                    return this;

                }

                /**
                 * Creates a new VideoBean from the current values. The builder stays usable, and
                 * later setter calls do not change a VideoBean already built, apart from shared
                 * array elements.
                 */
                public VideoBean build() {
                    return new VideoBean(this);
                }


                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * The order here differs from the field declarations: endCardUrl and duration come
                 * right after vast. Builder(Parcel) follows this written order. Any change must be
                 * repeated in VideoBean's writeToParcel and VideoBean(Parcel) to keep the two
                 * layouts identical.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeByte(this.autoPlay ? (byte) 1 : (byte) 0);
                    dest.writeString(this.streamUrl);
                    // writeParcelable records the VastBean class name before its data, or a null
                    // marker when vast is null. The reader gets back either null or a VastBean
                    // without a separate presence flag.
                    dest.writeParcelable(this.vast, flags);
                    dest.writeString(this.endCardUrl);
                    dest.writeInt(this.duration);
                    dest.writeString(this.thumbnailUrl);
                    dest.writeString(this.posterUrl);
                    dest.writeString(this.format);
                    dest.writeString(this.skipOffset);
                    dest.writeStringArray(this.clickTrackers);
                    dest.writeStringArray(this.images);
                    dest.writeStringArray(this.thumbnails);
                }

                /**
                 * This explicit no-argument constructor is needed because declaring the Parcel
                 * constructor below removes Java's implicit default constructor, and the builder
                 * must still be creatable with new Builder().
                 */
                public Builder() {
                }

                /**
                 * Reads the twelve values in the order writeToParcel wrote them. vast is resolved
                 * with VastBean's class loader so that class and its CREATOR can be found.
                 */
                protected Builder(Parcel in) {
                    this.autoPlay = in.readByte() != 0;
                    this.streamUrl = in.readString();
                    this.vast = in.readParcelable(VastBean.class.getClassLoader());
                    this.endCardUrl = in.readString();
                    this.duration = in.readInt();
                    this.thumbnailUrl = in.readString();
                    this.posterUrl = in.readString();
                    this.format = in.readString();
                    this.skipOffset = in.readString();
                    this.clickTrackers = in.createStringArray();
                    this.images = in.createStringArray();
                    this.thumbnails = in.createStringArray();
                }

                /**
                 * Restores a VideoBean.Builder, not a VideoBean. Callers still need build() on the
                 * result to get the payload.
                 */
                public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
                    @Override
                    public Builder createFromParcel(Parcel source) {
                        return new Builder(source);
                    }

                    @Override
                    public Builder[] newArray(int size) {
                        return new Builder[size];
                    }
                };
            }


            /**
             * Timing and tracking data for a video: startOffset and duration as ints (0 when
             * unset) and a TrackingBean of tracker string lists. Its nested Builder is Parcelable
             * too, like VideoBean.Builder.
             */
            public static class VastBean implements Parcelable {
                private int startOffset;
                private int duration;
                private TrackingBean tracking;

                /**
                 * Copies the two ints and the tracking reference. The TrackingBean is shared with
                 * the builder, not duplicated.
                 */
                public VastBean(Builder builder) {
                    this.startOffset = builder.startOffset;
                    this.duration = builder.duration;
                    this.tracking = builder.tracking;
                }

                public int getStartOffset() {
                    return startOffset;
                }

                public int getDuration() {
                    return duration;
                }

                public TrackingBean getTracking() {
                    return tracking;
                }

                /**
                 * Parcel layout is startOffset, duration, then tracking, the same three values
                 * VastBean itself writes, so the two writers should be changed together.
                 */
                public static class Builder implements Parcelable {
                    private int startOffset;
                    private int duration;
                    private TrackingBean tracking;

                    public Builder setStartOffset(int startOffset) {
                        this.startOffset = startOffset;
                        return this;
                    }

                    public Builder setDuration(int duration) {
                        this.duration = duration;
                        return this;
                    }

                    /**
                     * Takes a built TrackingBean, so TrackingBeanBuilder.build() must run first.
                     * Passing null leaves getTracking() returning null.
                     */
                    public Builder setTracking(TrackingBean tracking) {
                        this.tracking = tracking;
                        return this;
                    }

                    public VastBean build() {
                        return new VastBean(this);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeInt(this.startOffset);
                        dest.writeInt(this.duration);
                        // A null tracking is written as a null marker, and Builder(Parcel) reads
                        // it back as null through readParcelable.
                        dest.writeParcelable(this.tracking, flags);
                    }

                    /**
                     * Needed for the same reason as in VideoBean.Builder: the Parcel constructor
                     * below would otherwise leave no way to call new Builder().
                     */
                    public Builder() {
                    }

                    /**
                     * Reads startOffset and then duration before tracking, matching the write
                     * order above. Swapping the two int reads would exchange their values without
                     * any error.
                     */
                    protected Builder(Parcel in) {
                        this.startOffset = in.readInt();
                        this.duration = in.readInt();
                        this.tracking = in.readParcelable(TrackingBean.class.getClassLoader());
                    }

                    /**
                     * Restores a VastBean.Builder, which then needs build() to become the VastBean
                     * that VideoBean expects.
                     */
                    public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
                        @Override
                        public Builder createFromParcel(Parcel source) {
                            return new Builder(source);
                        }

                        @Override
                        public Builder[] newArray(int size) {
                            return new Builder[size];
                        }
                    };
                }

                /**
                 * Fourteen lists of tracker strings, each named after a playback or interaction
                 * event. Every list may be null. An unset list and an empty list are different
                 * values, and both survive a parcel round trip.
                 */
                public static class TrackingBean implements Parcelable {
                    private List<String> impressionTrackers;
                    private List<String> startTrackers;
                    private List<String> firstQuartileTrackers;
                    private List<String> midpointTrackers;
                    private List<String> thirdQuartileTrackers;
                    private List<String> completeTrackers;
                    private List<String> muteTrackers;
                    private List<String> unmuteTrackers;
                    private List<String> pauseTrackers;
                    private List<String> resumeTrackers;
                    private List<String> skipTrackers;
                    private List<String> clickTrackers;
                    private List<String> closeTrackers;
                    private List<String> errorTrackers;

                    /**
                     * Stores each list reference from the builder without copying, so a list that
                     * the caller keeps and later adds to changes what the getters return.
                     */
                    public TrackingBean(TrackingBeanBuilder builder) {
                        this.impressionTrackers = builder.impressionTrackers;
                        this.startTrackers = builder.startTrackers;
                        this.firstQuartileTrackers = builder.firstQuartileTrackers;
                        this.midpointTrackers = builder.midpointTrackers;
                        this.thirdQuartileTrackers = builder.thirdQuartileTrackers;
                        this.completeTrackers = builder.completeTrackers;
                        this.muteTrackers = builder.muteTrackers;
                        this.unmuteTrackers = builder.unmuteTrackers;
                        this.pauseTrackers = builder.pauseTrackers;
                        this.resumeTrackers = builder.resumeTrackers;
                        this.skipTrackers = builder.skipTrackers;
                        this.clickTrackers = builder.clickTrackers;
                        this.closeTrackers = builder.closeTrackers;
                        this.errorTrackers = builder.errorTrackers;
                    }

                    /**
                     * Each getter returns the stored list itself, or null if none was set. A
                     * caller that adds to or removes from it changes this TrackingBean.
                     */
                    public List<String> getImpressionTrackers() {
                        return impressionTrackers;
                    }

                    public List<String> getStartTrackers() {
                        return startTrackers;
                    }

                    public List<String> getFirstQuartileTrackers() {
                        return firstQuartileTrackers;
                    }

                    public List<String> getMidpointTrackers() {
                        return midpointTrackers;
                    }

                    public List<String> getThirdQuartileTrackers() {
                        return thirdQuartileTrackers;
                    }

                    public List<String> getCompleteTrackers() {
                        return completeTrackers;
                    }

                    public List<String> getMuteTrackers() {
                        return muteTrackers;
                    }

                    public List<String> getUnmuteTrackers() {
                        return unmuteTrackers;
                    }

                    public List<String> getPauseTrackers() {
                        return pauseTrackers;
                    }

                    public List<String> getResumeTrackers() {
                        return resumeTrackers;
                    }

                    public List<String> getSkipTrackers() {
                        return skipTrackers;
                    }

                    public List<String> getClickTrackers() {
                        return clickTrackers;
                    }

                    public List<String> getCloseTrackers() {
                        return closeTrackers;
                    }

                    public List<String> getErrorTrackers() {
                        return errorTrackers;
                    }

                    /**
                     * Each setter replaces the whole list for one event. There is no way to append
                     * a single tracker, so callers build the list first.
                     */
                    public static class TrackingBeanBuilder {
                        private List<String> impressionTrackers;
                        private List<String> startTrackers;
                        private List<String> firstQuartileTrackers;
                        private List<String> midpointTrackers;
                        private List<String> thirdQuartileTrackers;
                        private List<String> completeTrackers;
                        private List<String> muteTrackers;
                        private List<String> unmuteTrackers;
                        private List<String> pauseTrackers;
                        private List<String> resumeTrackers;
                        private List<String> skipTrackers;
                        private List<String> clickTrackers;
                        private List<String> closeTrackers;
                        private List<String> errorTrackers;

                        public TrackingBeanBuilder setImpressionTrackers(List<String> impressionTrackers) {
                            this.impressionTrackers = impressionTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setStartTrackers(List<String> startTrackers) {
                            this.startTrackers = startTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setFirstQuartileTrackers(List<String> firstQuartileTrackers) {
                            this.firstQuartileTrackers = firstQuartileTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setMidpointTrackers(List<String> midpointTrackers) {
                            this.midpointTrackers = midpointTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setThirdQuartileTrackers(List<String> thirdQuartileTrackers) {
                            this.thirdQuartileTrackers = thirdQuartileTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setCompleteTrackers(List<String> completeTrackers) {
                            this.completeTrackers = completeTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setMuteTrackers(List<String> muteTrackers) {
                            this.muteTrackers = muteTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setUnmuteTrackers(List<String> unmuteTrackers) {
                            this.unmuteTrackers = unmuteTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setPauseTrackers(List<String> pauseTrackers) {
                            this.pauseTrackers = pauseTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setResumeTrackers(List<String> resumeTrackers) {
                            this.resumeTrackers = resumeTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setSkipTrackers(List<String> skipTrackers) {
                            this.skipTrackers = skipTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setClickTrackers(List<String> clickTrackers) {
                            this.clickTrackers = clickTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setCloseTrackers(List<String> closeTrackers) {
                            this.closeTrackers = closeTrackers;
                            return this;
                        }

                        public TrackingBeanBuilder setErrorTrackers(List<String> errorTrackers) {
                            this.errorTrackers = errorTrackers;
                            return this;
                        }

                        /**
                         * Returns a new TrackingBean holding the current fourteen references.
                         * Calling setters afterwards only affects later builds.
                         */
                        public TrackingBean build() {
                            return new TrackingBean(this);
                        }
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    /**
                     * Writes the fourteen lists in declaration order, and TrackingBean(Parcel)
                     * reads them back in the same order. Since every value is a string list, a
                     * misordered read raises no error and silently attaches trackers to the wrong
                     * event; for example, swapping mute and unmute would exchange those two lists.
                     */
                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeStringList(this.impressionTrackers);
                        dest.writeStringList(this.startTrackers);
                        dest.writeStringList(this.firstQuartileTrackers);
                        dest.writeStringList(this.midpointTrackers);
                        dest.writeStringList(this.thirdQuartileTrackers);
                        dest.writeStringList(this.completeTrackers);
                        dest.writeStringList(this.muteTrackers);
                        dest.writeStringList(this.unmuteTrackers);
                        dest.writeStringList(this.pauseTrackers);
                        dest.writeStringList(this.resumeTrackers);
                        dest.writeStringList(this.skipTrackers);
                        dest.writeStringList(this.clickTrackers);
                        dest.writeStringList(this.closeTrackers);
                        dest.writeStringList(this.errorTrackers);
                    }

                    /**
                     * createStringArrayList returns an ArrayList, so a list that could not be
                     * modified before parceling comes back modifiable, while a null list comes
                     * back as null.
                     */
                    protected TrackingBean(Parcel in) {
                        this.impressionTrackers = in.createStringArrayList();
                        this.startTrackers = in.createStringArrayList();
                        this.firstQuartileTrackers = in.createStringArrayList();
                        this.midpointTrackers = in.createStringArrayList();
                        this.thirdQuartileTrackers = in.createStringArrayList();
                        this.completeTrackers = in.createStringArrayList();
                        this.muteTrackers = in.createStringArrayList();
                        this.unmuteTrackers = in.createStringArrayList();
                        this.pauseTrackers = in.createStringArrayList();
                        this.resumeTrackers = in.createStringArrayList();
                        this.skipTrackers = in.createStringArrayList();
                        this.clickTrackers = in.createStringArrayList();
                        this.closeTrackers = in.createStringArrayList();
                        this.errorTrackers = in.createStringArrayList();
                    }

                    /**
                     * Used by readParcelable when VastBean or VastBean.Builder restores its
                     * tracking field.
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

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Same three-value layout as VastBean.Builder. tracking may be null and is written
                 * with a class-name prefix so readParcelable can rebuild it.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(this.startOffset);
                    dest.writeInt(this.duration);
                    dest.writeParcelable(this.tracking, flags);
                }

                /**
                 * The TrackingBean class loader is passed so readParcelable can load the class
                 * named in the parcel and find its CREATOR. A null marker yields a null tracking
                 * field.
                 */
                protected VastBean(Parcel in) {
                    this.startOffset = in.readInt();
                    this.duration = in.readInt();
                    this.tracking = in.readParcelable(TrackingBean.class.getClassLoader());
                }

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
             * Holder for a creative URL, a click tracker array, an icon URL and an API framework
             * string, built through CompanionAdBuilder. Unlike its sibling payload types it does
             * not implement Parcelable, so it cannot be written to a Parcel as is.
             */
            public static class CompanionAd {
                private String creativeUrl;
                private String[] clickTrackers;
                private String mIconUrl;
                private String apiFramework;

                /**
                 * Copies four builder fields. clickTrackers is kept as the same array reference,
                 * so later writes to its elements are visible here.
                 */
                public CompanionAd(CompanionAdBuilder builder) {
                    this.creativeUrl = builder.creativeUrl;
                    this.mIconUrl = builder.mIconUrl;
                    this.clickTrackers = builder.clickTrackers;
                    this.apiFramework = builder.apiFramework;
                }

                public String getCreativeUrl() {
                    return creativeUrl;
                }

                public String[] getClickTrackers() {
                    return clickTrackers;
                }

                public String getIconUrl() {
                    return mIconUrl;
                }

                public String getApiFramework() {
                    return apiFramework;
                }

                public static class CompanionAdBuilder {
                    private String creativeUrl;
                    private String[] clickTrackers;
                    private String mIconUrl;
                    private String apiFramework;

                    public CompanionAdBuilder setCreativeUrl(String creativeUrl) {
                        this.creativeUrl = creativeUrl;
                        return this;
                    }

                    /**
                     * The array is stored by reference and shared with every CompanionAd built
                     * afterwards.
                     */
                    public CompanionAdBuilder setClickTrackers(String[] clickTrackers) {
                        this.clickTrackers = clickTrackers;
                        return this;
                    }

                    public CompanionAdBuilder setIconUrl(String iconUrl) {
                        this.mIconUrl = iconUrl;
                        return this;
                    }

                    public CompanionAdBuilder setApiFramework(String apiFramework) {
                        this.apiFramework = apiFramework;
                        return this;
                    }

                    public CompanionAd build() {
                        return new CompanionAd(this);
                    }
                }

            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes the twelve values in the same order as VideoBean.Builder's writer, and
             * VideoBean(Parcel) reads them back in that order. autoPlay goes out as a byte, 1 or
             * 0.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeByte(this.autoPlay ? (byte) 1 : (byte) 0);
                dest.writeString(this.streamUrl);
                dest.writeParcelable(this.vast, flags);
                dest.writeString(this.endCardUrl);
                dest.writeInt(this.duration);
                dest.writeString(this.thumbnailUrl);
                dest.writeString(this.posterUrl);
                dest.writeString(this.format);
                dest.writeString(this.skipOffset);
                dest.writeStringArray(this.clickTrackers);
                dest.writeStringArray(this.images);
                dest.writeStringArray(this.thumbnails);
            }

            /**
             * A VideoBean rebuilt here has the same twelve values as the one written. vast is
             * rebuilt through VastBean.CREATOR, and each string array is restored as a new array,
             * or null if it was null.
             */
            protected VideoBean(Parcel in) {
                this.autoPlay = in.readByte() != 0;
                this.streamUrl = in.readString();
                this.vast = in.readParcelable(VastBean.class.getClassLoader());
                this.endCardUrl = in.readString();
                this.duration = in.readInt();
                this.thumbnailUrl = in.readString();
                this.posterUrl = in.readString();
                this.format = in.readString();
                this.skipOffset = in.readString();
                this.clickTrackers = in.createStringArray();
                this.images = in.createStringArray();
                this.thumbnails = in.createStringArray();
            }

            /**
             * Lets readParcelable rebuild the video field of an AdsBean from the class name
             * written before it.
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
         * Returns 0 like the nested payload types, since neither AdsBean nor any payload holds a
         * file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here is the wire format. The AdsBean(Parcel) constructor reads the same
         * eight values in the same order, so add, remove or reorder fields in both places
         * together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeInt(this.type);
            dest.writeString(this.link);
            dest.writeString(this.packageName);
            // nativeAd is written with its runtime class name, so a NativeBean comes back as a
            // NativeBean. The class loader given to the reader is used only to load that named
            // class, even though the field type is BaseNativeAd.
            dest.writeParcelable(this.nativeAd, flags);
            dest.writeParcelable(this.richMedia, flags);
            dest.writeParcelable(this.video, flags);
            dest.writeString(this.source);
        }

        /**
         * Each of the three payloads comes back as null when it was null on write, so a rebuilt
         * AdsBean has the same set of filled payloads as the original.
         */
        protected AdsBean(Parcel in) {
            this.id = in.readString();
            this.type = in.readInt();
            this.link = in.readString();
            this.packageName = in.readString();
            this.nativeAd = in.readParcelable(BaseNativeAd.class.getClassLoader());
            this.richMedia = in.readParcelable(RichMediaBean.class.getClassLoader());
            this.video = in.readParcelable(VideoBean.class.getClassLoader());
            this.source = in.readString();
        }

        /**
         * Lets a single AdsBean, or a typed list or array of them, be restored from a Parcel, for
         * example with createTypedArrayList(AdsBean.CREATOR). newArray returns an array of nulls
         * of the requested size.
         */
        public static final Parcelable.Creator<AdsBean> CREATOR = new Parcelable.Creator<AdsBean>() {
            @Override
            public AdsBean createFromParcel(Parcel source) {
                return new AdsBean(source);
            }

            @Override
            public AdsBean[] newArray(int size) {
                return new AdsBean[size];
            }
        };
    }


}
