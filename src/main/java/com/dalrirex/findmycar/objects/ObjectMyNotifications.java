/*
 * A plain, unstored holder for one notification in the user's list: its texts, a button, the
 * activity it opens and the extras for that activity.
 */
package com.dalrirex.findmycar.objects;

import java.util.HashMap;

/**
 * A notification of the user's list. params are the extras for the activity it opens.
 */
public class ObjectMyNotifications {

    private String idNotification;
    private String title;
    private String message;
    private String dateSended;
    private String image;
    private String activity;
    private String textButton;
    private String urlButtonOpen;
    /**
     * True while the notification is still unread.
     */
    private boolean unReaded;
    /**
     * Made once per notification and never replaced. getParams returns this same map, so changes a
     * caller makes to it change the notification.
     */
    private final HashMap<String, String> params = new HashMap<>();

    public void setIdNotification(String idNotification) {
        this.idNotification = idNotification;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateSended() {
        return dateSended;
    }

    public void setDateSended(String dateSended) {
        this.dateSended = dateSended;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getTextButton() {
        return textButton;
    }

    public void setTextButton(String textButton) {
        this.textButton = textButton;
    }

    public String getUrlButtonOpen() {
        return urlButtonOpen;
    }

    public void setUrlButtonOpen(String urlButtonOpen) {
        this.urlButtonOpen = urlButtonOpen;
    }

    public boolean isUnReaded() {
        return unReaded;
    }

    public void setUnReaded(boolean unReaded) {
        this.unReaded = unReaded;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * A repeated key overwrites: putting "id" twice keeps only the second value.
     */
    public void addParamToArray(String key, String value) {
        params.put(key, value);
    }
}
