/*
 * Shows the FAQ screen, whose FaqView downloads its content from DownloadManager.URL_FAQ with the
 * device language added as a path segment and an access_token query appended. The public token is
 * the default, and the user token replaces it whenever Consts.ACCESS_TOKEN_USER is not null or
 * empty.
 */
package com.dalrirex.findmycar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.libs.faq.FaqView;

public class FaqActivity extends ParentActivity {

    private final String TAG = this.getClass().getSimpleName();

    private FaqView faqView;

    /**
     * Starts as the public token query; onCreate may switch it to the user token before the URL is
     * built.
     */
    private String ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_PUBLIC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


  /*Get the parent activity in order to add the DrawerLayout
    * allContent ---> allContentPages(All the activities) ---> AprentLayout (This has the toolbar and navigationview) ---> this inflator (Child Layout)
    * */
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.activity_faq, null);
        contentAllPages.addView(addView, 0);

        getSupportActionBar().setTitle(getString(R.string.faq));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        faqView = findViewById(R.id.faqView);
        if (!isStringNullOrEmpty(Consts.ACCESS_TOKEN_USER)){
            ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_USER;

        }
        final String languageDevice = Consts.getLanguageDevice();
        Utils.logE(TAG,"Idioma enviado: " + DownloadManager.URL_FAQ + "/" +languageDevice);
        // If the language is "en", this gives URL_FAQ + "/en?access_token=" + token. It is set
        // before the download starts on the next line.
        faqView.setUrlToDownload(DownloadManager.URL_FAQ +"/"+languageDevice+ACCESS_TOKEN);
        faqView.initiateDownloadFaq();
    }
}
