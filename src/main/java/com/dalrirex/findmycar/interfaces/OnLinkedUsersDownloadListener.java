/*
 * Callback receiving the list of linked ObjectUser entries once they have been downloaded.
 */
package com.dalrirex.findmycar.interfaces;

import com.dalrirex.findmycar.objects.ObjectUser;

import java.util.ArrayList;

public interface OnLinkedUsersDownloadListener {
    void onLinkedUsersDownload(ArrayList<ObjectUser> linkedUsers);
}
