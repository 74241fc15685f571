package com.dalrirex.libs.contact.objects;

/**
 * The default contact form sent to the API: name, email and message.
 */
public class ObjectContactDefault {

    private String name;
    private String email;
    private String message;

    public ObjectContactDefault(String name, String email, String message) {
        this.name = name;
        this.email = email;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }
}
