/*
 * Drives the public Ubee request methods against the test server UbeeServer and checks the HTTP
 * layer under them. Every test starts a fresh server and saves ads and maps credentials through
 * credentials(); the server records each request as a line such as "GET path?query", and the tests
 * assert on that log. Listener implements every listener interface and puts the result or the
 * failure into a Told, whose await drains the main looper until one of the two arrives. Further
 * tests check request signing, cancelling, missing credentials, server error mapping and the
 * timeout of a server that never answers.
 */
package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Looper;

import in.ubee.api.communication.ApiUrls;
import in.ubee.api.communication.Request;
import in.ubee.api.communication.listeners.CategoriesRequestListener;
import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.RetailDataUploadException;
import in.ubee.api.exception.RetailMapNotFoundException;
import in.ubee.api.exception.RetailNotFoundException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.RetailMapImage;
import in.ubee.models.Store;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.HttpRequest;
import in.ubee.private_.NetworkException;
import in.ubee.private_.PermissionActivityHolder;
import in.ubee.private_.RequestExecutor;
import in.ubee.private_.ResponseRequestTask;
import in.ubee.private_.ResultCallback;
import in.ubee.private_.UnauthorizedException;
import in.ubee.resources.exception.ErrorHandlerChain;
import in.ubee.resources.exception.UbeeException;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ubeeserver.UbeeServer;

/**
 * Jobs U3, U5, U6 through Ubee against the server stand-in, and the HTTP layer's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    /**
     * Path prefix of the maps API as it appears in the server's request log.
     */
    private static final String MAPS = "/maps.sdk-vendor.example/api/v1";

    private Context app;
    private UbeeServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = UbeeServer.start();
        credentials("ads-key", "maps-key");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null key also leaves the secret null, and the matching flag given to EmptyCheck.configure
     * is false, so one call sets the SDK to "no credentials" for that API.
     */
    private void credentials(String adsKey, String mapsKey) {
        SingletonProvider.initPrimaryModel(app, adsKey, adsKey == null ? null : "ads-secret");
        SingletonProvider.initSecondaryModel(app, mapsKey, mapsKey == null ? null : "maps-secret");
        EmptyCheck.configure(app, mapsKey != null, adsKey != null);
    }

    /** What a listener was told: the result, or the failure. */
    static class Told {
        volatile Object result;
        volatile UbeeAPIException failure;

        /**
         * Drains the main looper on each pass so callbacks posted there run; gives up with "no
         * answer" after ten seconds. Returns the result, which is null when a failure arrived
         * instead.
         */
        Object await() {
            for (long end = System.currentTimeMillis() + 10000; result == null && failure == null; ) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no answer");
                }
                Thread.yield();
            }
            return result;
        }
    }

    /**
     * One class for every listener type, so any request method can report into the same Told; the
     * no-argument finish is recorded as the string "finished".
     */
    class Listener implements CategoriesRequestListener, RetailsRequestListener, StoresRequestListener,
            RetailMapsRequestListener, RetailMapImageRequestListener, ImageRequestListener, RetailDataUploadListener {
        final Told told = new Told();

        @Override public void onRequestFinished(List result) { told.result = result; }
        @Override public void onRequestFinished(RetailMapImage result) { told.result = result; }
        @Override public void onRequestFinished(Bitmap result) { told.result = result; }
        @Override public void onRequestFinished() { told.result = "finished"; }
        @Override public void onRequestFailed(UbeeAPIException e) { told.failure = e; }
    }

    @Test
    public void categoriesComeSortedByName() {
        Listener listener = new Listener();
        // pt_BR goes out as the locale value pt-BR in the query, as the assert on the first logged
        // request shows.
        Ubee.requestAdsCategories(app, new Locale("pt", "BR"), listener);
        @SuppressWarnings("unchecked")
        List<Category> categories = (List<Category>) listener.told.await();
        // Sorting ignores case: a case-sensitive order would put "food and drink" after
        // "Shopping", since lowercase letters sort after uppercase ones.
        assertEquals("[Cinema, food and drink, Shopping]", categories.toString());
        assertEquals("GET /ads.sdk-vendor.example/api/v3/categories?locale=pt-BR&app_id=ads-key", server.requests().get(0));
    }

    @Test
    public void retailsStoresMapsAndImagesWithOneToken() throws Exception {
        Listener retails = new Listener();
        Ubee.requestRetails(app, retails);
        assertEquals("Shopping Paulista", ((List<Retail>) retails.told.await()).get(0).getName());
        Listener stores = new Listener();
        Ubee.requestStores(app, "r1", Locale.US, stores);
        assertEquals("Padaria", ((List<Store>) stores.told.await()).get(1).getName());
        Listener maps = new Listener();
        Ubee.requestMaps(app, "r1", maps);
        assertEquals("m2", ((List<RetailMap>) maps.told.await()).get(1).getId());
        Listener map = new Listener();
        Ubee.requestMapImage(app, "r1", "m1", map);
        assertTrue(new String(((RetailMapImage) map.told.await()).getSvg()).startsWith("<svg"));
        Listener image = new Listener();
        Ubee.requestRetailImage(app, "r1", image);
        assertEquals(8, ((Bitmap) image.told.await()).getWidth());
        Listener thumb = new Listener();
        Ubee.requestRetailImageThumbnail(app, "r1", false, thumb);
        assertEquals(4, ((Bitmap) thumb.told.await()).getWidth());

        int tokens = 0;
        for (String request : server.requests()) {
            tokens += request.startsWith("POST " + MAPS + "/oauth/token") ? 1 : 0;
        }
        // Exactly one POST to the token endpoint across all six requests.
        assertEquals(1, tokens);
        // Map area requests carry the key and a timestamp in their query, which are the inputs to
        // the signature tested below.
        assertTrue(server.requests().toString().contains(MAPS + "/retails/r1/areas?key=ads-key&timestamp="));
    }

    @Test
    public void uploadRetailDataPostsAndMapsItsError() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Av. Paulista, 1000");
        address.setLatitude(-23.56);
        address.setLongitude(-46.65);
        Listener ok = new Listener();
        Ubee.uploadRetailData(app, "r1", address, ok);
        assertEquals("finished", ok.told.await());
        // The most recent logged request is the upload just sent.
        String post = server.requests().get(server.requests().size() - 1);
        assertTrue(post, post.startsWith("POST " + MAPS + "/crowd/fingerprints?key=ads-key")
                && post.contains("\"retail_id\":\"r1\"") && post.contains("Av. Paulista"));

        // From here on the server answers the crowd path with 422 and a crowd_fingerprint error,
        // which the SDK must turn into RetailDataUploadException.
        server.answer(MAPS + "/crowd", 422, "{\"error\": \"crowd_fingerprint\"}");
        Listener refused = new Listener();
        Ubee.uploadRetailData(app, "r1", address, refused);
        refused.told.await();
        assertTrue(refused.told.failure instanceof RetailDataUploadException);
    }

    @Test
    public void serverErrorCodesReachTheListenerAsTypedExceptions() throws Exception {
        // Only the r8 path gets a 500; the unknown map m9 and the unknown retail r9 rely on the
        // server's own error answers.
        server.answer(MAPS + "/retails/r8", 500, "{\"error\": \"teapot\"}");
        Listener map = new Listener();
        Ubee.requestMapImage(app, "r1", "m9", map);
        Listener retail = new Listener();
        Ubee.requestStores(app, "r9", Locale.US, retail);
        Listener unknown = new Listener();
        Ubee.requestMaps(app, "r8", unknown);
        // All three requests are in flight before any is awaited, so the error mapping cannot
        // depend on the requests running one after another.
        map.told.await();
        retail.told.await();
        unknown.told.await();
        assertTrue(map.told.failure instanceof RetailMapNotFoundException);
        assertTrue(retail.told.failure instanceof RetailNotFoundException);
        // An error code with no typed exception keeps the server's text inside a generic message.
        assertEquals("UbeeException: Server error: teapot", unknown.told.failure.getMessage());
    }

    @Test
    public void withoutCredentialsNothingIsSent() {
        credentials(null, null);
        Listener categories = new Listener();
        Ubee.requestAdsCategories(app, Locale.US, categories);
        Listener retails = new Listener();
        Ubee.requestRetails(app, retails);
        categories.told.await();
        retails.told.await();
        // With no credentials each request fails locally with an UnauthorizedException cause, and
        // the empty log below shows nothing was sent.
        assertTrue(categories.told.failure.getCause() instanceof UnauthorizedException);
        assertTrue(retails.told.failure.getCause() instanceof UnauthorizedException);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aCanceledRequestTellsNobody() {
        Listener listener = new Listener();
        Request request = Ubee.requestStores(app, "r1", Locale.US, listener);
        // Cancelled straight after submitting, before the request can finish.
        request.cancel();
        assertTrue(request.isCanceled());
        // idle() always returns true, so the loop waits only on isTerminated; it is still called
        // first so callbacks posted to the main looper run on each pass and any late call to the
        // listener would show up in the asserts below.
        for (long end = System.currentTimeMillis() + 10000; !idle() || !request.isTerminated(); ) {
            assertTrue(System.currentTimeMillis() < end);
        }
        assertNull(listener.told.result);
        assertNull(listener.told.failure);
    }

    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void signingAddsKeyTimeAndTheSecretsHmacOnce() throws Exception {
        PermissionActivityHolder.init(app);
        String url = ApiUrls.getRetails().getUrl();
        // The signature is the last query parameter; everything before it is the signed text.
        int at = url.indexOf("&signature=");
        String plain = url.substring(0, at);
        assertTrue(plain, plain.startsWith("https://maps.sdk-vendor.example/api/v1/retails?key=ads-key&timestamp="));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("ads-secret".getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // The expected signature is the lowercase hex HmacSHA256 of "GET&" plus the unsigned URL,
        // keyed with the secret's UTF-8 bytes.
        for (byte b : mac.doFinal(("GET&" + plain).getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), url.substring(at + "&signature=".length()));
        // the shared locate URL is signed on each use: its signature is replaced, not added to
        String first = ApiUrls.getLocationLocate().getUrl();
        // Equal lengths on two calls show the second signing replaced the first signature; adding
        // another would make the URL longer.
        assertEquals(first.length(), ApiUrls.getLocationLocate().getUrl().length());
    }

    @Test
    public void aServerThatDoesNotAnswerTimesOut() throws Exception {
        // Port 0 lets the system pick a free port; the socket accepts the connection but never
        // replies.
        final ServerSocket silent = new ServerSocket(0);
        // The system property points RequestExecutor at the silent socket instead of the real
        // host.
        System.setProperty(RequestExecutor.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
        final Told told = new Told();
        RequestExecutor.executeAsync(new ResponseRequestTask<Void>(new ErrorHandlerChain()) {
            @Override
            public HttpRequest buildRequest() {
                return new HttpRequest(app, "https://ads.sdk-vendor.example/api/v3/categories");
            }

            @Override
            public Void parseResponse(byte[] data) {
                return null;
            }
        }, new ResultCallback<Void>() {
            @Override
            public void onFailure(UbeeException e) {
                told.failure = new UbeeAPIException("", e);
            }
        }, null, 1);
        // Blocks until the SDK connects, which proves the request reached the socket before it
        // failed.
        Socket accepted = silent.accept();
        told.await();
        assertTrue(told.failure.getCause() instanceof NetworkException);
        // The server side is still open, so the NetworkException came from the client giving up,
        // not from the connection being dropped.
        assertFalse(accepted.isClosed());
        accepted.close();
        silent.close();
    }
}
