package in.ubee.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdViewController;
import in.ubee.api.models.NativeAd;

/**
 * Lays out a native ad in its AdContentView.
 */
public class NativeController extends AdViewController<NativeAd> {

    private final AttributeSet attrs;
    private boolean childClickEnabled;

    public NativeController(AdContentView view, @Nullable AttributeSet attrs) {
        super(view);
        this.attrs = attrs;
    }

    public void setChildClickEnabled(boolean childClickEnabled) {
        this.childClickEnabled = childClickEnabled;
    }

    @Override
    protected void onLoad(@NonNull AdContentView view, @NonNull NativeAd ad) {
        throw new UnsupportedOperationException("[ubee-native-feed]");
    }
}
