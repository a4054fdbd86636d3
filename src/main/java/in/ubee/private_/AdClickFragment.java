package in.ubee.private_;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.core.ClickTarget;
import in.ubee.api.models.Ad2;

/**
 * Opens what a click on an ad leads to.
 */
public class AdClickFragment extends BaseFragment {

    public static AdClickFragment newInstance(Ad2 ad, ClickTarget clickTarget) {
        Bundle args = new Bundle();
        args.putSerializable("ad", ad);
        args.putSerializable("clickTarget", clickTarget);
        AdClickFragment fragment = new AdClickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }
}
