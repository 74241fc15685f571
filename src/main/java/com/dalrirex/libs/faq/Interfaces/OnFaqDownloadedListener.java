package com.dalrirex.libs.faq.Interfaces;

import com.dalrirex.libs.faq.Objects.ObjectFaq;

import java.util.ArrayList;

public interface OnFaqDownloadedListener {
    /**
     * Called on the UI thread with the list, or null when the download failed.
     */
    void onFaqDownloaded(ArrayList<ObjectFaq> arrayFaq);
}
