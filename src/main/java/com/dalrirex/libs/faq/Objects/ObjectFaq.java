package com.dalrirex.libs.faq.Objects;

/**
 * One FAQ entry as read from the server's Items array (ID, Title, Description, Permalink).
 */
public class ObjectFaq {

    private String id;
    private String title;
    private String description;
    private String permalink;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }
}
