/*
 * Wraps a seven-row ArrayAdapter with two view types in an AdvertisementAdapter that places an ad
 * every three rows, and shows it in a ListView. The test waits by idling the main looper until the
 * ad has arrived from the server and the count has grown to eight. It then checks the ad's
 * position and that only one request was sent. It also checks that ad rows come back correctly
 * after being scrolled away and recycled, and that shrinking the wrapped list removes the ad slot.
 */
package in.ubee.api.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.ubee.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U17: ads from the server stand-in placed among the rows of the app's adapter in a ListView.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementAdapterTest extends UbeeAdTestBase {

    @Test
    public void adsAreInsertedEveryThreeRowsAndRecycledAsTheirOwnViewType() throws Exception {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            items.add("item" + i);
        }
        // two view types, as a list with headers has
        ArrayAdapter<String> rows = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return position % 2;
            }
        };
        // Interval 3 puts the slot after the third row: 7 items become 3 + ad + 4 = 8 positions,
        // and getItem gives null at the ad position 3.
        AdvertisementAdapter adapter = new AdvertisementAdapter(activity, rows, R.layout.ub_list_ad, 3);
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(adapter);
        // At most 500 rounds of 10 ms; the loop stops as soon as the ad row is counted.
        for (int i = 0; i < 500 && adapter.getCount() < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i));
        }
        assertEquals("[item0, item1, item2, null, item3, item4, item5, item6]", shown.toString());
        assertTrue(list.getChildAt(3) instanceof AdView);
        // n occurrences of "ad_for" split the log into n + 1 pieces, so length - 1 == 1 means
        // exactly one ad request.
        assertEquals(1, server.requests().toString().split("ad_for").length - 1);

        // Scrolling away and back forces the ListView to recycle; the ad must come back as an
        // AdView and row 4 as the caller's text, so ad views and the caller's rows are not mixed
        // up.
        list.scrollListBy(2000);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollListBy(-2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildAt(3) instanceof AdView);
        assertEquals("item3", ((TextView) list.getChildAt(4)).getText());

        // the caller's rows shrink below the first ad slot: the ad row goes
        items.subList(2, 7).clear();
        adapter.notifyDataSetChanged();
        // With 2 items left, the wrapped list ends before the slot at position 3, so no ad row
        // remains.
        assertEquals(2, list.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getCount());
        assertEquals(2, list.getChildCount());
    }
}
