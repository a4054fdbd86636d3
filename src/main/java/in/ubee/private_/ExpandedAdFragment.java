package in.ubee.private_;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the expanded MRAID ad that InterstitialHolder holds.
 */
public class ExpandedAdFragment extends BaseFragment {

    public static ExpandedAdFragment newInstance() {
        return new ExpandedAdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }
}
