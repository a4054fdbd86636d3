package in.ubee.private_;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.models.Ad2;

/**
 * A fragment that shows an ad's content, built by the subclass.
 */
public abstract class AdFragment extends BaseFragment {

    public abstract Ad2 getAd();

    public abstract View onCreateContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }

    protected void onContentError() {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }
}
