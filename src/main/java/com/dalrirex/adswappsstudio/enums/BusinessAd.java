package com.dalrirex.adswappsstudio.enums;

/**
 * Ad network used when no own ad is shown. The value is the one the banner list sends as
 * "business" and the one AdViewWapps switches on.
 */
public enum BusinessAd {
    GOOGLE_ADMOB(0);

    private final int value;

    BusinessAd(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
