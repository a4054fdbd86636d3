/*
 * Drives AdFeedManager and the two feed adapters against the server's feed. Its default replies
 * give a first page of 3 items and then 2, with next token page-2. The listener logs "page N:
 * count" or "error NAME". The local await(count) idles until that many events have arrived and
 * fails if there are fewer or more. title reads the first TextView under the ub_feed_ad
 * container's first child, so tests can tell ads apart by their text.
 */
package in.ubee.api.ads.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.ads.UbeeAdTestBase;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U16: a paged ad feed from the server stand-in, through AdFeedManager and the two adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFeedTest extends UbeeAdTestBase {

    /**
     * Path of the feed request.
     */
    private static final String FEED = "/ads.sdk-vendor.example/api/v3/feed";

    private final List<String> events = new ArrayList<String>();
    private final AdFeedListener listener = new AdFeedListener() {
        @Override
        public void onPageLoaded(int pageNumber, int itemsNumber) {
            events.add("page " + pageNumber + ": " + itemsNumber);
        }

        @Override
        public void onAdError(AdError error) {
            events.add("error " + error.name());
        }
    };

    /**
     * Unlike UbeeAdTestBase.await, this waits on the event count and also fails when more events
     * arrived than expected, such as a duplicate page callback.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (events.size() != count) {
            fail("events " + events);
        }
    }

    private static String title(View item) {
        // Relies on the item layout: ub_feed_ad holds the ad's view group as its first child, and
        // the first TextView in that group is the one returned.
        ViewGroup ad = (ViewGroup) ((ViewGroup) item.findViewById(R.id.ub_feed_ad)).getChildAt(0);
        for (int i = 0; ; i++) {
            if (ad.getChildAt(i) instanceof TextView) {
                return ((TextView) ad.getChildAt(i)).getText().toString();
            }
        }
    }

    @Test
    public void theManagerLoadsPageAfterPageUpToTheLast() throws Exception {
        AdFeedManager feed = new AdFeedManager(activity, AdType.NATIVE_LARGE, 3);
        feed.setAdFeedListener(listener);
        feed.loadFeed(null);
        await(1);
        feed.loadNextPage();
        await(2);
        assertEquals("[page 1: 3, page 2: 2]", events.toString());
        assertEquals(5, feed.getItemCount());
        assertEquals("feed-5", feed.getContent(4).getData().getId());
        List<String> sent = server.requests();
        assertTrue(sent.toString(), sent.get(sent.size() - 2).startsWith("POST " + FEED + "?app_id=ads-key {\"type\":\"native_large_list\"")
                && sent.get(sent.size() - 2).endsWith(",\"page_size\":3}")
                && sent.get(sent.size() - 1).endsWith(",\"next_token\":\"page-2\",\"page_size\":3}"));
    }

    @Test
    public void anEmptyPageAndAnErrorAreToldToTheListener() throws Exception {
        AdFeedManager feed = new AdFeedManager(activity, AdType.NATIVE_LARGE, 3);
        feed.setAdFeedListener(listener);
        server.answer(FEED, 200, "{\"ads\": []}");
        feed.loadFeed(null);
        await(1);
        server.answer(FEED, 404, "{\"error\": \"advertisement.no_ad_available\"}");
        feed.loadNextPage();
        await(2);
        assertEquals("[page 1: 0, error NO_FILL]", events.toString());
        assertEquals(0, feed.getItemCount());
    }

    @Test
    public void aListViewShowsTheFeedAndRecyclesItsRows() throws Exception {
        AdFeedListViewAdapter adapter = new AdFeedListViewAdapter(activity, AdType.NATIVE_LARGE,
                R.layout.ub_feed_item, R.id.ub_feed_ad, 3);
        adapter.setAdFeedListener(listener);
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(adapter);
        adapter.loadFeed(null);
        await(1);
        // One page of 3 fills the ListView with 3 rows.
        assertEquals(3, list.getChildCount());
        assertEquals("Feed ad two", title(list.getChildAt(1)));

        // Passing row 0 as convertView rebinds it to item 2; it keeps two children, so reuse does
        // not add a second ad view.
        View row = adapter.getView(2, list.getChildAt(0), list);
        assertEquals("Feed ad three", title(row));
        assertEquals(2, ((ViewGroup) row).getChildCount());

        // a new load starts the feed over: the rows scrolled to meanwhile are not the old feed's
        adapter.loadNextPage();
        await(2);
        adapter.loadFeed(null);
        // The scroll comes before the reload's reply, and afterwards only the new first page's 3
        // rows remain.
        list.scrollListBy(2000);
        await(3);
        assertEquals("[page 1: 3, page 2: 2, page 1: 3]", events.toString());
        assertEquals(3, list.getChildCount());

        // After clear and a scroll back, the ListView has no rows.
        adapter.clear();
        list.scrollListBy(-2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aRecyclerViewGetsTheNextPageInserted() throws Exception {
        AdFeedRecyclerViewAdapter adapter = new AdFeedRecyclerViewAdapter(activity, AdType.NATIVE_LARGE, 3) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createAdViewHolder(parent, R.layout.ub_feed_item, R.id.ub_feed_ad);
            }
        };
        adapter.setAdFeedListener(listener);
        RecyclerView list = new RecyclerView(activity);
        // its size does not follow its items: only items inserted make it lay them out
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(adapter);
        adapter.loadFeed(null);
        await(1);
        adapter.loadNextPage();
        await(2);
        list.scrollBy(0, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        // The last child after the scroll is ad five, so page 2 was inserted and laid out even
        // with a fixed size.
        assertEquals("Feed ad five", title(list.getChildAt(list.getChildCount() - 1)));

        // a new load starts the feed over
        adapter.loadFeed(null);
        await(3);
        assertEquals(3, list.getChildCount());
        assertEquals("Feed ad one", title(list.getChildAt(0)));
    }
}
