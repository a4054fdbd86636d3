/*
 * Checks that InLocoMediaActivity builds its fragment from the FragmentFactory passed in the
 * launch Intent, hands that factory the Intent's extras, and asks the fragment about each back
 * press before acting on it. CountingFragment consumes only the first back press, so one run can
 * show both outcomes: the activity staying open and then finishing. Other tests check that
 * recreating the activity leaves exactly one fragment, and that an Intent with no factory ends the
 * activity at once.
 */
package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import in.ubee.private_.BackHandlingFragment;
import in.ubee.private_.FragmentFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * U10: InLocoMediaActivity hosts the fragment of the caller's FragmentFactory and offers it the
 * back presses first.
 */
@RunWith(RobolectricTestRunner.class)
public class InLocoMediaActivityTest {

    /**
     * Counts back presses and keeps the title the factory read from the extras, so the test can
     * check both what the factory was given and how often the activity asked.
     */
    public static class CountingFragment extends BackHandlingFragment {
        int backPresses;
        String title;

        @Override
        public boolean handleBackPressed() {
            backPresses++;
            // True only on the first call: press one is consumed and the activity stays open;
            // press two returns false, so the activity finishes.
            return backPresses == 1;
        }
    }

    public static class Factory implements FragmentFactory {
        @Override
        public BackHandlingFragment createFragment(Activity activity, Bundle extras) {
            CountingFragment fragment = new CountingFragment();
            // The extras are those of the launch Intent, so the "title" put there comes back as
            // the fragment's title.
            fragment.title = extras.getString("title");
            return fragment;
        }
    }

    @Before
    public void credentials() {
        // Saves ads credentials before every test, so each activity starts with keys already
        // stored.
        UbeeOptions.newInstance(RuntimeEnvironment.getApplication()).setAdsKey("ads-key", "ads-secret");
    }

    @Test
    public void hostsTheFactoryFragmentAndGivesItBackPressesFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InLocoMediaActivity.class)
                .putExtra("Y2Y500DEYHIFAYWWFDWC", new Factory())
                .putExtra("title", "offer");
        InLocoMediaActivity activity = Robolectric.buildActivity(InLocoMediaActivity.class, intent).setup().get();

        // The fragment sits in android.R.id.content; the cast fails if the activity built it some
        // way other than through Factory.
        CountingFragment fragment = (CountingFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals("offer", fragment.title);
        assertTrue(fragment.isAdded());

        activity.onBackPressed();
        assertEquals(1, fragment.backPresses);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(2, fragment.backPresses);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsOneFragment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InLocoMediaActivity.class)
                .putExtra("Y2Y500DEYHIFAYWWFDWC", new Factory());
        InLocoMediaActivity activity = Robolectric.buildActivity(InLocoMediaActivity.class, intent)
                .setup().recreate().get();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertSame(CountingFragment.class, activity.getFragmentManager().getFragments().get(0).getClass());
    }

    @Test
    public void withoutFactoryTheActivityFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InLocoMediaActivity.class);
        InLocoMediaActivity activity = Robolectric.buildActivity(InLocoMediaActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
