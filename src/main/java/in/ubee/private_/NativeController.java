/*
 * Shows a native ad as one vertical LinearLayout added to the AdContentView. onLoad drops any
 * earlier layout, builds views only for the ad's non-empty texts and image URLs, wires the click,
 * adds the layout and then reports the load. Each image view stays hidden until ImageLoader hands
 * back its bitmap. onDestroy removes the layout, so the controller holds at most one ad's views at
 * a time.
 */
package in.ubee.private_;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdViewController;
import in.ubee.api.ads.core.ClickTarget;
import in.ubee.api.models.NativeAd;

/**
 * Lays out a native ad in its AdContentView: icon, title, highlight, description, rating, main
 * image and call to action, one under the other (the parts the ad has); a tap on the ad opens its
 * click. The images load in the background. A new ad replaces the one shown.
 */
public class NativeController extends AdViewController<NativeAd> {

    private final AttributeSet attrs;
    /**
     * Read during onLoad, so changing it affects only ads loaded afterwards.
     */
    private boolean childClickEnabled;
    private LinearLayout layout;

    public NativeController(AdContentView view, @Nullable AttributeSet attrs) {
        super(view);
        this.attrs = attrs;
    }

    public void setChildClickEnabled(boolean childClickEnabled) {
        this.childClickEnabled = childClickEnabled;
    }

    @Override
    protected void onLoad(@NonNull AdContentView view, @NonNull final NativeAd ad) {
        // Without this step a second ad would be stacked under the first in the same content view.
        removeLayout(view);
        Context context = view.getContext();
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addImage(layout, ad.getIconUrl());
        addText(layout, ad.getTitle());
        addText(layout, ad.getHighlightText());
        addText(layout, ad.getDescription());
        // A null rating gives no view; otherwise its text form is shown, for example a rating of
        // 4.5 shows as "4.5".
        addText(layout, ad.getRating() != null ? String.valueOf(ad.getRating()) : null);
        addImage(layout, ad.getMainImageUrl());
        // Kept so it can get its own click listener; it is null when the ad has no call to action.
        View callToAction = addText(layout, ad.getCallToAction());
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClickActivity(ad, ClickTarget.fromAd(ad, ""));
            }
        };
        // A tap anywhere on the layout opens the click target built from the ad, with an empty
        // string as the second argument.
        layout.setOnClickListener(click);
        // Its own listener is added only when child clicks are enabled and the ad has a call to
        // action.
        if (childClickEnabled && callToAction != null) {
            callToAction.setOnClickListener(click);
        }
        // Fills the width of the content view and only as much height as the parts need.
        view.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Called after the layout is attached, so listeners are told only once the ad's views are
        // in place; images may still be loading.
        notifyLoaded(ad);
    }

    private static TextView addText(LinearLayout parent, String text) {
        // Null or empty text adds nothing and returns null, which onLoad checks for the call to
        // action.
        if (EmptyCheck.isEmpty(text)) {
            return null;
        }
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        parent.addView(view);
        return view;
    }

    private static void addImage(LinearLayout parent, String url) {
        if (EmptyCheck.isEmpty(url)) {
            return;
        }
        final ImageView view = new ImageView(parent.getContext());
        // Hidden at first, so an image that never loads takes no space; the view is still added
        // now to keep the order of the parts.
        view.setVisibility(View.GONE);
        parent.addView(view);
        ImageLoader.load(parent.getContext(), url, new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                // Shown only after the bitmap arrives; a view removed by a later load is still
                // updated, but it is no longer on screen.
                view.setImageBitmap(bitmap);
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    private void removeLayout(AdContentView view) {
        if (layout != null) {
            view.removeView(layout);
            layout = null;
        }
    }

    @Override
    public void onDestroy() {
        AdContentView view = getView();
        if (view != null) {
            removeLayout(view);
        }
    }
}
