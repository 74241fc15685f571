/*
 * A stored car record: its details, a photo path, its last location as JSON text, and a selected
 * flag.
 */
package com.dalrirex.findmycar.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A car of the user, stored in Realm. jsonWithLocation holds where it was last left.
 */
public class ObjectCars extends RealmObject {

    /**
     * Realm keeps a single car per idCar; saving again under the same id replaces it.
     */
    @PrimaryKey
    private String idCar;
    /**
     * Has a setter only, so within this class it is written but never read.
     */
    private String idCreator;
    private String brand;
    private String model;
    private String color;
    private String carNumber;
    /**
     * Raw JSON text; this class stores and returns it without parsing.
     */
    private String jsonWithLocation;
    private String imagePath;
    /**
     * Each car has its own flag, and nothing in this class limits selection to one car.
     */
    private boolean selected;

    public String getIdCar() {
        return idCar;
    }

    public void setIdCar(String idCar) {
        this.idCar = idCar;
    }

    public void setIdCreator(String idCreator) {
        this.idCreator = idCreator;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getJsonWithLocation() {
        return jsonWithLocation;
    }

    public void setJsonWithLocation(String jsonWithLocation) {
        this.jsonWithLocation = jsonWithLocation;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
