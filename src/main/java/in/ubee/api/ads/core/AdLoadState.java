package in.ubee.api.ads.core;

import java.io.Serializable;

/**
 * The load state of an ad response, kept with every ad that came in it. Its content comes with
 * the ad request pipeline.
 */
public class AdLoadState implements Serializable {
}
