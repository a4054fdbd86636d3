/*
 * Fragment base adding error reporting that closes the host activity, plus finish and finishing
 * checks that still work once the fragment is detached.
 */
package in.ubee.private_;

import android.app.Activity;

import in.ubee.api.Ubee;

/**
 * The base of the fragments that AdActivity hosts.
 */
public abstract class BaseFragment extends BackHandlingFragment {

    /**
     * @return true when the fragment consumed the back press
     */
    @Override
    public boolean handleBackPressed() {
        return false;
    }

    protected void handleException(String tag, Throwable t) {
        // The error is reported under the ADS feature before the activity is closed.
        ErrorReporter.report(tag, t, Ubee.Feature.ADS);
        finish();
    }

    protected void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    protected boolean isFinishing() {
        Activity activity = getActivity();
        // A detached fragment counts as finishing.
        return activity == null || activity.isFinishing();
    }
}
