/*
 * Hosts a fragment built by a factory carried in the launching intent, and gives that fragment the
 * first chance at back presses. The fragment is created only while the SDK feature is active. Any
 * Throwable in creation or back handling is reported, and the activity then closes.
 */
package in.ubee.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import in.ubee.private_.BackHandlingFragment;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.FragmentFactory;
import in.ubee.private_.LogTags;

public class InLocoMediaActivity extends Activity {

    /**
     * The same tag is used to find the hosted fragment and to label error reports.
     */
    private static final String fragmentTag = LogTags.tagFor(InLocoMediaActivity.class);

    private BackHandlingFragment fragment;

    private void reportError(Throwable e) {
        ErrorReporter.report(fragmentTag, e, Ubee.Feature.ADS, true);
        finish();
    }

    @Override
    public void onBackPressed() {
        try {
            boolean backHandled = false;
            if (fragment != null) {
                backHandled = fragment.handleBackPressed();
            }
            if (!backHandled) {
                super.onBackPressed();
            }
        } catch (Throwable e) {
            reportError(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            UbeeInitializer.initialize(this, Ubee.Feature.SDK);
            if (Ubee.Feature.SDK.isActive()) {

                // A zero value, which is also the default when the extra is absent, leaves the
                // activity's own theme in place.
                int theme = getIntent().getIntExtra("LGCINJ98GOLCS71L5S9W", 0);
                if (theme != 0) {
                    setTheme(theme);
                }

                // After recreation the fragment manager has already restored the fragment under
                // this tag, so it is reused instead of a second copy being added.
                fragment = (BackHandlingFragment) getFragmentManager().findFragmentByTag(fragmentTag);
                if (fragment == null) {
                    fragment = ((FragmentFactory) getIntent().getSerializableExtra("Y2Y500DEYHIFAYWWFDWC"))
                            .createFragment(this, getIntent().getExtras());
                    getFragmentManager().beginTransaction()
                            .add(android.R.id.content, fragment, fragmentTag)
                            .commit();
                }
            }
        } catch (Throwable e) {
            reportError(e);
        }
    }

}
