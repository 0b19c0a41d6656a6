/* Stand-in for the Audience Network SDK's NativeAdListener (not available from any registry here).
 * */
package com.facebook.ads;

public interface NativeAdListener {
    void onError(Ad ad, AdError error);
    void onAdLoaded(Ad ad);
    void onAdClicked(Ad ad);
    void onLoggingImpression(Ad ad);
    void onMediaDownloaded(Ad ad);
}
