package com.iBookStar.views;

/**
 * Stand-in for the third-party native ad SDK, which is not served: it never has an ad, so each
 * request is answered at once with null.
 */
public class NativeAdUtil
{
    private static final NativeAdUtil sInstance = new NativeAdUtil();

    public interface MNativeAdListener
    {
        void onComplete(MNativeAdItem mNativeAdItem);
    }

    /**
     * One ad as the SDK hands it over.
     */
    public static class MNativeAdItem
    {
        private final String adId;
        private final String adPic;

        public MNativeAdItem(String adId, String adPic)
        {
            this.adId = adId;
            this.adPic = adPic;
        }

        public String getAdId()
        {
            return adId;
        }

        public String getAdPic()
        {
            return adPic;
        }
    }

    public static NativeAdUtil getsInstance()
    {
        return sInstance;
    }

    public void requestAd(String adId, MNativeAdListener listener)
    {
        listener.onComplete(null);
    }

    public void show(String adId)
    {
    }

    public void release(String adId)
    {
    }
}
