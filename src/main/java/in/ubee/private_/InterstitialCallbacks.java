package in.ubee.private_;

import android.app.Activity;
import android.view.View;

/**
 * Full-screen content handed to AdActivity through InterstitialHolder.
 */
public interface InterstitialCallbacks {

    /**
     * @return the view that the activity shows full screen
     */
    View onCreateView(Activity activity);

    /**
     * The full-screen content is gone: its close button, the back key or the ad closed it.
     */
    void onClosed();
}
