package com.dalrirex.lockapp.objects;

/**
 * One row of the lock settings list: an action id (see Consts) with its title and description.
 */
public class ObjectConfigurate {
    private int id;
    private String title;
    private String description;

    public ObjectConfigurate(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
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
}
