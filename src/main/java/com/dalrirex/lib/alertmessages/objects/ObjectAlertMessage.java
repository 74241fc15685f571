/*
 * Realm-persisted model of one alert message: an id used as primary key, a title and two
 * descriptions, filled by AlertMessageManager from the reply's ID, Title, ShortDescription and
 * LongDescription fields.
 */
package com.dalrirex.lib.alertmessages.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ObjectAlertMessage extends RealmObject {
    /**
     * Realm keeps at most one stored object per id value.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String shorDescription;
    private String longDescription;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public ObjectAlertMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShorDescription() {
        return shorDescription;
    }

    public void setShorDescription(String shorDescription) {
        this.shorDescription = shorDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }
}
