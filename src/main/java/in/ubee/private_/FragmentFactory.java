/*
 * Serializable so an implementation can travel in an intent extra; createFragment receives that
 * intent's extras.
 */
package in.ubee.private_;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Makes the fragment that InLocoMediaActivity shows; passed to it in the launching intent.
 */
public interface FragmentFactory extends Serializable {

    BackHandlingFragment createFragment(Activity activity, Bundle extras);
}
