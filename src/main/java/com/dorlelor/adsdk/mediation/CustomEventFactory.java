/*
 * Creates mediation adapters by reflection: it loads the named class, checks that it is the
 * requested adapter type with asSubclass, and calls its no-argument constructor. A missing class,
 * a wrong type or a failing constructor is thrown to the caller; InterstitialAdLoader turns any of
 * these into ERROR_CLASS_NOT_FOUND.
 */
package com.dorlelor.adsdk.mediation;

/**
 * Creates the adapter that the placement config names by its class.
 */
final class CustomEventFactory {
    private CustomEventFactory() {
    }

    static CustomEventBanner createBanner(String className) throws Exception {
        return create(className, CustomEventBanner.class);
    }

    static CustomEventNative createNative(String className) throws Exception {
        return create(className, CustomEventNative.class);
    }

    static CustomEventInterstitial createInterstitial(String className) throws Exception {
        return create(className, CustomEventInterstitial.class);
    }

    static CustomEventMultiple createMultiple(String className) throws Exception {
        return create(className, CustomEventMultiple.class);
    }

    private static <T> T create(String className, Class<T> type) throws Exception {
        return Class.forName(className).asSubclass(type).getDeclaredConstructor().newInstance();
    }
}
