/*
 * A fragment that exists only to carry out a click. newInstance packs the ad and click target into
 * the arguments, and onCreate reads them back and runs ClickAction.perform against the host
 * activity. It then calls finish whether or not anything opened. Any Throwable, including one from
 * missing arguments, goes to handleException.
 */
package in.ubee.private_;

import android.os.Bundle;

import in.ubee.api.ads.core.ClickTarget;
import in.ubee.api.models.AdData;

/**
 * Opens what a click on an ad leads to (ClickAction), then closes; it shows nothing itself.
 */
public class AdClickFragment extends BaseFragment {

    private static final String TAG = LogTags.forClass(AdClickFragment.class);

    public static AdClickFragment newInstance(AdData ad, ClickTarget clickTarget) {
        Bundle args = new Bundle();
        args.putSerializable("ad", ad);
        args.putSerializable("clickTarget", clickTarget);
        AdClickFragment fragment = new AdClickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AdData ad = (AdData) getArguments().getSerializable("ad");
            ClickTarget clickTarget = (ClickTarget) getArguments().getSerializable("clickTarget");
            // A false result only logs a warning; the fragment still finishes.
            if (!new ClickAction(ad, clickTarget).perform(getActivity())) {
                Logger.warning("Nothing can open the ad click " + clickTarget);
            }
            finish();
        } catch (Throwable t) {
            handleException(TAG, t);
        }
    }
}
