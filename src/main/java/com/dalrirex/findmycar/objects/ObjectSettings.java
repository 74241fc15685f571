/*
 * Holds the data of one settings-list row that cannot be changed: the eight-argument constructor
 * fixes every value and only getters expose them, so changing a row means building a new
 * ObjectSettings.
 */
package com.dalrirex.findmycar.objects;

/**
 * A row of the settings list. color is a colour int and colorValue a colour resource; -1 leaves
 * the layout's colour.
 */
public class ObjectSettings {

    private int id;
    private String title;
    private String description;
    private String icon;
    private String value;
    private boolean active;
    private int color;
    private int colorValue;

    /**
     * Arguments are stored in the order given; color and colorValue are both ints, so passing them
     * swapped still compiles and the row is drawn with the wrong colours.
     */
    public ObjectSettings(int id, String title, String description, String icon, String value, boolean active, int color, int colorValue) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.value = value;
        this.active = active;
        this.color = color;
        this.colorValue = colorValue;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getValue() {
        return value;
    }

    public boolean isActive() {
        return active;
    }

    public int getColor() {
        return color;
    }

    public int getColorValue() {
        return colorValue;
    }
}
