package com.dalrirex.findmycar;

public class MainActivity extends ParentMenuActivity {

    public void jsonGoogleDownloaded(String json, boolean animateLayout) {
    }

    public void locationAdded(Boolean result) {
    }
}
