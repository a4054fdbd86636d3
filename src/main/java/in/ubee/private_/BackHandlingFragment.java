/*
 * Base fragment offering a back-press hook. By default it consumes nothing, so the activity keeps
 * its usual back behavior.
 */
package in.ubee.private_;

import android.app.Fragment;

/**
 * A fragment that gets the host activity's back presses first.
 */
public abstract class BackHandlingFragment extends Fragment {

    /**
     * @return true when the fragment consumed the back press, so the activity does not act on it
     */
    public boolean handleBackPressed() {
        return false;
    }
}
