/*
 * Plain holder for one banner. Each string field has a getter and setter, percentShowAd is an int,
 * and two lists collect the split country and hour entries one at a time through the add methods.
 */
package com.dalrirex.adswappsstudio.objects;

import java.util.ArrayList;

/**
 * An own (house) banner as stored by DBAds. countries and hoursAvaibles keep the comma-separated
 * text; arrayCountries and arrayHours hold its entries once DBAds has split it.
 */
public class ObjectAds {
    /**
     * Key of the ad; DownloadManager fills it from the item's required "id".
     */
    private String idAdd;
    private String name;
    private String image;
    private String datePublish;
    private String dateExpire;
    private String url;
    private String countries;
    private String hoursAvaibles;
    /**
     * Defaults to 0 until set; DownloadManager also uses 0 when an item has no "percent".
     */
    private int percentShowAd;
    /**
     * Created empty with the object, so the list getters never return null, even before anything
     * is added.
     */
    private ArrayList<String> arrayCountries = new ArrayList<>();
    private ArrayList<String> arrayHours = new ArrayList<>();

    public ObjectAds() {
    }

    public String getIdAdd() {
        return idAdd;
    }

    public void setIdAdd(String idAdd) {
        this.idAdd = idAdd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDatePublish() {
        return datePublish;
    }

    public void setDatePublish(String datePublish) {
        this.datePublish = datePublish;
    }

    public String getDateExpire() {
        return dateExpire;
    }

    public void setDateExpire(String dateExpire) {
        this.dateExpire = dateExpire;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCountries() {
        return countries;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public String getHoursAvaibles() {
        return hoursAvaibles;
    }

    public void setHoursAvaibles(String hoursAvaibles) {
        this.hoursAvaibles = hoursAvaibles;
    }

    public int getPercentShowAd() {
        return percentShowAd;
    }

    public void setPercentShowAd(int percentShowAd) {
        this.percentShowAd = percentShowAd;
    }

    /**
     * Returns the list itself, not a copy: changes made through it change this ad.
     */
    public ArrayList<String> getArrayCountries() {
        return arrayCountries;
    }

    public void addCountryToArray(String country) {
        arrayCountries.add(country);
    }

    /**
     * Like getArrayCountries, this returns the live hour list.
     */
    public ArrayList<String> getArrayHours() {
        return arrayHours;
    }

    public void addHourToArray(String hour) {
        arrayHours.add(hour);
    }
}
