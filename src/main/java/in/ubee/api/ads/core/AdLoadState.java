/*
 * Wraps the load state JSON text unchanged; toString hands back exactly the string it was given,
 * null included.
 */
package in.ubee.api.ads.core;

import java.io.Serializable;

/**
 * The load state of an ad response, kept with every ad that came in it: the "load_state" object
 * of the response, as JSON text.
 */
public class AdLoadState implements Serializable {

    private final String json;

    public AdLoadState(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
