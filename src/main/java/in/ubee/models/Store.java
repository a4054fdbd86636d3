/*
 * Serializable store id and name, fixed at construction and returned as given without checks, so
 * either may be null.
 */
package in.ubee.models;

import java.io.Serializable;

/**
 * A store inside a retail.
 */
public class Store implements Serializable {

    private static final long serialVersionUID = 5820344512271018820L;

    private final String id;
    private final String name;

    public Store(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
