package com.dalrirex.findmycar;

import com.dalrirex.findmycar.objects.ObjectMyUbications;

import java.util.ArrayList;

public class MyUbicationsActivity extends ParentMenuActivity {

    public void ubicationsDownloaded(ArrayList<ObjectMyUbications> ubications) {
    }
}
