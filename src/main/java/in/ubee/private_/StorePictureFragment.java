package in.ubee.private_;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Saves a picture of an ad on the device.
 */
public class StorePictureFragment extends BaseFragment {

    public static StorePictureFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        StorePictureFragment fragment = new StorePictureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("[ubee-fullscreen]");
    }
}
