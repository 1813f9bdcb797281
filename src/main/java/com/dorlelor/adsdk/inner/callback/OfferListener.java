package com.dorlelor.adsdk.inner.callback;

import com.dorlelor.adsdk.inner.model.AppOffer;

import java.util.List;

/**
 * the interface Offer listener.
 */
public interface OfferListener {
  /**
   * Called after offer list is loaded
   *
   * @param offers offer list
   */
  void onOffersLoaded(List<AppOffer> offers);

  /**
   * Called instead of onOffersLoaded when the offer list cannot be delivered.
   */
  void onError();
}
