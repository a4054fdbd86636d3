/*
 * Connects an MRAID ad running in an MraidWebView to native code in both directions. Native-to-ad
 * calls are built by callJs as "window.mraidbridge.<name>(args);" strings and loaded into the web
 * view, with each argument rendered by toJsArg. Ad-to-native calls arrive as navigations:
 * BridgeWebViewClient passes every intercepted URL to handleUrl. handleUrl turns mraid: URIs into
 * an MraidCommand and a parameter map, which executeCommand checks and dispatches to the Listener,
 * and it then reports nativeCallComplete back to the ad, preceded by fireErrorEvent on failure.
 * The webView field is shared by all of these and becomes null after destroy, so most methods test
 * it before use.
 */
package in.ubee.api.ads.mraid;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdWebViewListener;
import in.ubee.api.ads.views.AdWebView;
import in.ubee.api.exception.MraidException;
import in.ubee.api.models.AdData;
import in.ubee.api.models.AdModel;
import in.ubee.api.models.Dimensions;
import in.ubee.private_.ClosePosition;
import in.ubee.private_.MraidCommand;
import in.ubee.private_.OrientationProperties;
import in.ubee.private_.ScreenState;
import in.ubee.private_.MraidState;
import in.ubee.private_.MraidFeature;
import in.ubee.private_.PlacementType;
import in.ubee.private_.ImageLoader;
import in.ubee.private_.LogTags;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.ParamParser;
import in.ubee.private_.UriParams;
import in.ubee.private_.ViewCleaner;
import in.ubee.private_.ResultCallback;
import in.ubee.resources.exception.UbeeException;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class MraidBridge
{
    // ============================================================================================
    // Attributes
    // ============================================================================================

    protected MraidWebView webView;
    /**
     * Receives commands and lifecycle events; every use checks it for null, so with no listener
     * the ready and error events are dropped and every mraid command fails with MraidException.
     */
    @Nullable
    protected Listener listener;

    private static final String TAG = LogTags.forClass(MraidBridge.class);

    // ============================================================================================
    // Private static methods
    // ============================================================================================

    private static ViewGroup.LayoutParams createLayoutParams(@Nullable ViewGroup parent, int width, int height)
    {
        // Gravity 0 is passed along but only matters when the parent turns out to be a
        // FrameLayout.
        return createLayoutParams(parent, width, height, 0);
    }

    /**
     * Builds the LayoutParams subclass matching the parent's type, so addView gets params the
     * parent can use; a null parent fails every instanceof test and gets plain
     * ViewGroup.LayoutParams, and gravity is applied only for FrameLayout.
     */
    private static ViewGroup.LayoutParams createLayoutParams(@Nullable ViewGroup parent, int width, int height, int gravity)
    {
        ViewGroup.LayoutParams layoutParams;
        if (parent instanceof FrameLayout)
        {
            layoutParams = new FrameLayout.LayoutParams(width, height, gravity);
        }
        else if (parent instanceof LinearLayout)
        {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        }
        else if (parent instanceof RelativeLayout)
        {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        }
        else
        {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        }
        return layoutParams;
    }

    /**
     * Sizes the view to the ad's AdType pixel dimensions for this context, centered when the
     * parent is a FrameLayout; with no ad loaded it falls back to WRAP_CONTENT both ways.
     */
    private static ViewGroup.LayoutParams createAdLayoutParams(@Nullable ViewGroup parent, Context context, @Nullable AdData ad)
    {
        ViewGroup.LayoutParams layoutParams;
        if (ad != null)
        {
            AdType adType = ad.getAdType();
            layoutParams = createLayoutParams(parent, adType.getWidthPx(context), adType.getHeightPx(context), Gravity.CENTER);
        }
        else
        {
            layoutParams = createLayoutParams(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
        return layoutParams;
    }

    @NonNull
    private static MraidCommand toCommand(URI uri)
    {
        return MraidCommand.fromName(uri.getHost());
    }

    /**
     * Null stays null; boxed numbers and booleans go out bare through toString, e.g. 5 as 5 and
     * true as true; anything else, enums included, becomes a quoted string, e.g. it's as 'it\'s'.
     */
    @Nullable
    private static String toJsArg(@Nullable Object obj)
    {
        // Non-primitive values become single-quoted JS strings, so quotes and line breaks are escaped
        return obj == null ? null : (isJsPrimitive(obj) ? obj.toString() : "'" + obj.toString()
                .replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'");
    }

    /**
     * Joins the rendered arguments with commas and no spaces, e.g. (3, "a", null) gives
     * 3,'a',null, because StringBuilder appends a null String as the text null, which JavaScript
     * reads as its null literal; a null array gives an empty argument list.
     */
    @NonNull
    private static String toJsArgs(@Nullable Object... args)
    {
        String argsString;
        if (args == null)
        {
            argsString = "";
        }
        else
        {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < args.length; i++)
            {
                b.append(toJsArg(args[i]));
                if (i + 1 < args.length)
                    b.append(',');
            }
            argsString = b.toString();
        }
        return argsString;
    }

    /**
     * Order is left, top, width, height, e.g. Rect(10,20,110,70) gives 10,20,100,50.
     */
    @NonNull
    private static Object[] rectToJsArgs(Rect r)
    {
        return new Integer[]{r.left, r.top, r.width(), r.height()};
    }

    /**
     * The int casts drop any fractional part, e.g. 320.7 is sent as 320.
     */
    @NonNull
    private static Object[] sizeToJsArgs(Dimensions d)
    {
        return new Integer[]{(int) d.width, (int) d.height};
    }

    /**
     * Only boxed Long, Double, Float, Integer and Boolean count as primitive here; Short, Byte,
     * Character and every other type are quoted by toJsArg.
     */
    private static boolean isJsPrimitive(@NonNull Object obj)
    {
        Class<?> klass = obj.getClass();
        return klass.isPrimitive() ||
                klass == Long.class ||
                klass == Double.class ||
                klass == Float.class ||
                klass == Integer.class ||
                klass == Boolean.class;

    }

    /**
     * The scheme comparison is case-sensitive, so a URI starting "MRAID:" is treated as an
     * ordinary link.
     */
    private static boolean isMraidUri(URI uri)
    {
        return "mraid".equals(uri.getScheme());
    }

    // ============================================================================================
    // Private methods
    // ============================================================================================

    private boolean callJs(String name, Object... args)
    {
        // Once destroy has cleared the web view this does nothing and returns false; otherwise,
        // e.g. callJs("setViewable", true) loads "window.mraidbridge.setViewable(true);" and
        // returns true as soon as the script has been handed to loadJavaScript.
        boolean called = false;
        if (webView != null)
        {
            String js = String.format("%s.%s(%s);", "window.mraidbridge", name, toJsArgs(args));
            webView.loadJavaScript(js);
            called = true;
        }
        return called;
    }

    // ============================================================================================
    // Protected methods
    // ============================================================================================

    protected void notifyReady()
    {
        if (listener != null)
        {
            listener.onReady(this);
        }
    }

    protected void notifyError(AdError error)
    {
        if (listener != null)
        {
            listener.onError(this, error);
        }
    }

    /**
     * Sent after each identified command on both the success and the failure path of handleUrl;
     * the command goes out as a quoted string.
     */
    protected void notifyCommandComplete(@NonNull MraidCommand command)
    {
        callJs("nativeCallComplete", command);
    }

    /**
     * The command and the message both go out quoted; a null message is sent as JavaScript null.
     */
    public void notifyCommandError(@NonNull MraidCommand command, @NonNull String message)
    {
        callJs("fireErrorEvent", command, message);
    }

    /**
     * Rejects the command before any dispatch when there is no listener, or when it needs a user
     * gesture the navigation lacked; listener callbacks may also throw MraidException, and
     * handleUrl reports all of these to the ad as fireErrorEvent.
     */
    protected void executeCommand(MraidCommand command, @NonNull Map<String, Object> params, boolean userGesture) throws MraidException
    {
        if (listener == null)
        {
            throw new MraidException("There is no listener to attend the MRAID command.");
        }

        if (command.requiresUserGesture() && !userGesture)
        {
            throw new MraidException("Cannot execute this command (" + command + ") unless the user clicks");
        }

        switch (command)
        {
            case CLOSE:
                listener.onClose();
                break;
            case RESIZE:
                // TOP_RIGHT and true are the fallback values passed to the parsers for these two
                // optional keys.
                ClosePosition closePosition = ClosePosition.fromValue(ParamParser.parseString(params.get("customClosePosition")), ClosePosition.TOP_RIGHT);
                boolean allowOffscreen = ParamParser.parseBoolean(params.get("allowOffscreen"), true);

                // Size and offsets are all required; if ParamParser yields null for any of them,
                // the command fails before the listener is called.
                Integer width = ParamParser.parseInteger(params.get("width"));
                Integer height = ParamParser.parseInteger(params.get("height"));
                Integer offsetX = ParamParser.parseInteger(params.get("offsetX"));
                Integer offsetY = ParamParser.parseInteger(params.get("offsetY"));
                if (width == null || height == null || offsetX == null || offsetY == null)
                {
                    throw new MraidException("Missing required parameters for (" + command + ")");
                }
                listener.onResize(width, height, offsetX, offsetY, closePosition, allowOffscreen);
                break;
            case EXPAND:
                // The url may be null when the key is absent; onExpand receives it as it is.
                String url = ParamParser.parseString(params.get("url"));
                boolean useCustomClose = ParamParser.parseBoolean(params.get("shouldUseCustomClose"), false);
                listener.onExpand(url, useCustomClose);
                break;
            case USE_CUSTOM_CLOSE:
                // Reuses the variable declared in the EXPAND case, since cases without braces
                // share the switch block's scope; url is reused the same way in OPEN.
                useCustomClose = ParamParser.parseBoolean(params.get("shouldUseCustomClose"), false);
                listener.onCustomClose(useCustomClose);
                break;
            case OPEN:
            {
                url = ParamParser.parseString(params.get("url"));
                listener.onOpen(url);
            }
            break;
            case SET_ORIENTATION_PROPERTIES:
            {
                // The whole parameter map is given to OrientationProperties.fromMap rather than
                // single keys.
                OrientationProperties orientation = OrientationProperties.fromMap(params);
                listener.onOrientation(orientation);
            }
            break;
            case PLAY_VIDEO:
            {
                String uri = ParamParser.parseString(params.get("uri"));
                listener.onPlayVideo(uri);
                break;
            }
            case STORE_PICTURE:
            {
                String uri = ParamParser.parseString(params.get("uri"));
                listener.onStorePicture(uri);
                break;
            }
            case CREATE_CALENDAR_EVENT:
                // Calendar parameters are passed through unparsed.
                listener.onCreateCalendarEvent(params);
                break;
            // A command resolved as UNSPECIFIED is reported back to the ad as an error instead of
            // being ignored.
            case UNSPECIFIED:
                throw new MraidException("Unspecified MRAID Javascript command");
        }
    }

    // ============================================================================================
    // Public methods
    // ============================================================================================

    @UiThread
    public MraidBridge(@NonNull Context context)
    {
        super();
        // MutableContextWrapper lets the web view's base context be replaced later through
        // setBaseContext without creating a new view.
        webView = new MraidWebView(new MutableContextWrapper(context));
        // The client holds this bridge only weakly, so the web view does not keep the bridge
        // alive.
        webView.setAdWebViewClient(new BridgeWebViewClient(this));
    }

    /**
     * Every callback defaults to a no-op, so a subclass overrides only what it handles; an
     * MraidException thrown from a command callback is reported back to the ad by handleUrl.
     */
    abstract static class Listener
    {
        /**
         * Called for the CLOSE command.
         */
        void onClose()
        {
        }

        /**
         * Called for the RESIZE command.
         *
         * @param width          - The width of the resized area.
         * @param height         - The height of the resized area.
         * @param offsetX        - The offset of the resized area from default ad position on the
         *                       x-axis.
         * @param offsetY        - The offset of the resized area from default ad position on the
         *                       y-axis.
         * @param closePos       - The position of the close region on the resized ad
         * @param allowOffscreen - if true indicate that the ad content can be offscreen
         */
        void onResize(int width, int height, int offsetX, int offsetY, @NonNull ClosePosition closePos, boolean allowOffscreen) throws MraidException
        {
        }

        /**
         * Called when the web view has loaded.
         */
        void onReady(MraidBridge mraidBridge)
        {
        }

        /**
         * Called when the web view or the content loading reports an error.
         */
        void onError(MraidBridge mraidBridge, AdError error)
        {
        }

        /**
         * Called for the SET_ORIENTATION_PROPERTIES command.
         *
         * @param properties - the desired orientation properties
         * @throws MraidException - if the orientation properties could not be set
         */
        void onOrientation(OrientationProperties properties) throws MraidException
        {
        }

        /**
         * Called for the OPEN command and for non-MRAID urls loaded after a user gesture.
         *
         * @param url string, url to open.
         */
        void onOpen(String url) throws MraidException
        {
        }

        /**
         * Called for the EXPAND command.
         *
         * @param url string, url to open.
         */
        void onExpand(String url, boolean useCustomClose) throws MraidException
        {
        }

        /**
         * Called for the CREATE_CALENDAR_EVENT command.
         */
        void onCreateCalendarEvent(Map<String, Object> properties) throws MraidException
        {
        }

        /**
         * Called when the ad needs a custom close button
         *
         * @param useCustomClose - use one custom close button.
         */
        void onCustomClose(boolean useCustomClose)
        {
        }

        /**
         * Called for the PLAY_VIDEO command.
         *
         * @param uri - the url of the video
         */
        void onPlayVideo(String uri) throws MraidException
        {
        }

        /**
         * Called for the STORE_PICTURE command.
         *
         * @param uri - the url of the picture
         */
        void onStorePicture(String uri) throws MraidException
        {
        }
    }

    public void setListener(@Nullable final Listener listener)
    {
        // The new listener takes effect for the next event or command; null makes later mraid
        // commands fail.
        this.listener = listener;
    }

    /*
     * MRAID JS INTERFACE
     */

    /**
     * Sends the screen size, max size and positions to the ad's JavaScript.
     */
    public void updateDimensions(@NonNull ScreenState screenState)
    {
        // Sends each rectangle as x, y, width, height, e.g. Rect(0,50,320,100) as 0,50,320,50; the
        // size-change event is sent last, after all four values have been set.
        callJs("setScreenSize", rectToJsArgs(screenState.getScreenSize()));
        callJs("setMaxSize", sizeToJsArgs(Dimensions.fromRect(screenState.getMaxSize())));
        callJs("setCurrentPosition", rectToJsArgs(screenState.getCurrentPosition()));
        callJs("setDefaultPosition", rectToJsArgs(screenState.getDefaultPosition()));
        callJs("notifySizeChangeEvent", sizeToJsArgs(Dimensions.fromRect(screenState.getCurrentPosition())));
    }

    public void setState(MraidState state)
    {
        // Enum values go out as quoted strings of their toString.
        callJs("setState", state);
    }

    public void setSupport(MraidFeature feature, boolean isSupported)
    {
        callJs("setSupports", feature, isSupported);
    }

    public void setPlacementType(PlacementType placementType)
    {
        callJs("setPlacementType", placementType);
    }

    /**
     * For mraid URIs the command runs; any other URL goes to onOpen only after a user gesture and
     * is dropped otherwise. Every exception is caught: once the command is known, the ad gets
     * fireErrorEvent and then nativeCallComplete, while a bad URI syntax or a failing onOpen ends
     * silently.
     */
    protected void handleUrl(String urlString, boolean userGesture)
    {
        URI uri;
        MraidCommand command = null;
        try
        {
            uri = new URI(urlString);
            if (isMraidUri(uri))
            {
                command = toCommand(uri);
                Map<String, Object> params = UriParams.parse(uri);
                executeCommand(command, params, userGesture);
                // Reached only when executeCommand returns normally; on failure the catch block
                // sends the completion instead, so completion goes out on both paths.
                notifyCommandComplete(command);
            }
            else if (listener != null && userGesture)
            {
                listener.onOpen(urlString);
            }
        }
        catch (Exception e)
        {
            if (command != null)
            {
                notifyCommandError(command, e.getMessage());
                notifyCommandComplete(command);
            }
        }

    }

    /**
     * Tells which MRAID features this web view supports.
     *
     * @param features list of features and their availability (true/false)
     */
    public void setSupports(final HashMap<MraidFeature, Boolean> features)
    {
        // Each entry becomes a separate setSupports script, sent in HashMap iteration order, which
        // is not fixed.
        for (MraidFeature feature : features.keySet())
        {
            setSupport(feature, features.get(feature));
        }
    }

    /**
     * Tells to the ad if it is visible to the user.
     *
     * @param isViewable true if visible, false otherwise
     */
    public void setViewable(final boolean isViewable)
    {
        // The boolean goes out unquoted, e.g. setViewable(false);
        callJs("setViewable", isViewable);
    }

    /**
     * @see MraidBridge#attachView(ViewGroup, boolean)
     */
    @UiThread
    public boolean attachView(@Nullable ViewGroup parent)
    {
        // Uses MATCH_PARENT in both directions rather than the ad's own size.
        return attachView(parent, false);
    }

    /**
     * Attach the ad's view to the specified parent.
     *
     * @param parent       the ViewGroup parent
     * @param layoutParams layout parameters to set to the ad's view
     * @return true if the view is successfully attached
     */
    @UiThread
    public boolean attachView(@Nullable ViewGroup parent, @Nullable ViewGroup.LayoutParams layoutParams)
    {
        boolean attached;

        // Adds nothing and returns false when destroyed, when parent or params are null, when the
        // view already has any parent, or when EmptyCheck.isSdkReady() is false.
        if (webView != null && parent != null && layoutParams != null
                && !isAttached() && EmptyCheck.isSdkReady())
        {
            parent.addView(webView, layoutParams);
            attached = true;
        }
        else
        {
            attached = false;
        }
        return attached;
    }

    /**
     * @see MraidBridge#attachView(ViewGroup, ViewGroup.LayoutParams)
     */
    @UiThread
    public boolean attachView(@Nullable ViewGroup parent, boolean adLayout)
    {
        // adLayout true gives the ad's own pixel size from its AdType, centered; false fills the
        // parent. The params are built before attachView runs its checks.
        return attachView(parent, adLayout ? createAdLayoutParams(parent, webView.getContext(), webView.getAd()) :
                createLayoutParams(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @UiThread
    public boolean loadAd(AdModel ad)
    {
        boolean success;
        // Returns false without loading once destroyed; otherwise returns the web view's own
        // result.
        if (webView != null)
        {
            success = webView.loadAd(ad);
        }
        else
        {
            success = false;
        }
        return success;
    }

    /**
     * Fetches the URL's body in the background through ImageLoader.fetchContent and loads it into
     * the web view as content rather than navigating to it; true only means the fetch was started.
     * Both outcomes are moved to the main thread before touching the listener or the view.
     */
    public boolean openUrl(final String url)
    {
        boolean loadingUrl;
        if (webView == null)
        {
            loadingUrl = false;
        }
        else
        {
            ImageLoader.fetchContent(webView.getContext(), url, new ResultCallback<String>()
            {
                @Override
                public void onFailure(final UbeeException exception)
                {
                    in.ubee.private_.UiThread.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (listener != null)
                            {
                                // A fetch failure reaches the same onError callback that web view
                                // load errors use.
                                listener.onError(MraidBridge.this, AdError.fromThrowable(exception));
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(final String result)
                {
                    in.ubee.private_.UiThread.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A bridge destroyed while the page loaded has no web view left.
                            if (webView != null)
                            {
                                webView.loadContent(result, true);
                            }
                        }
                    });
                }
            });
            loadingUrl = true;
        }
        return loadingUrl;
    }

    public MraidWebView getWebView()
    {
        // Returns null after destroy.
        return webView;
    }

    /**
     * @see MraidBridge#showView(ViewGroup, boolean)
     */
    @UiThread
    public boolean showView(@Nullable ViewGroup parent)
    {
        // Uses MATCH_PARENT in both directions.
        return showView(parent, false);
    }

    /**
     * Convenience method to check and show the ad inside a parent.
     *
     * @param parent       the ViewGroup parent
     * @param layoutParams layout parameters to set to the ad's view
     * @return true if the view is successfully attached
     */
    @UiThread
    public boolean showView(@Nullable ViewGroup parent, @Nullable ViewGroup.LayoutParams layoutParams)
    {
        // Evaluated left to right with short-circuiting: the view check runs only when the SDK is
        // ready, and attachView only when the view check passes.
        return EmptyCheck.isSdkReady() && ViewCleaner.isClean(webView) && attachView(parent, layoutParams);
    }

    @UiThread
    public boolean showView(@Nullable ViewGroup parent, boolean adLayout)
    {
        // The layout params are chosen the same way as in attachView(ViewGroup, boolean).
        return showView(parent, adLayout ? createAdLayoutParams(parent, webView.getContext(), webView.getAd()) :
                createLayoutParams(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Checks the web view when the SDK is ready.
     *
     * @return false if the SDK is not ready, otherwise the result of the view check
     */
    @UiThread
    public boolean isViewable()
    {
        // Gives the same result as EmptyCheck.isSdkReady() && ViewCleaner.isClean(webView), the
        // first two checks of showView.
        return !EmptyCheck.isSdkReady() ? false : ViewCleaner.isClean(webView);
    }

    public boolean isAttached()
    {
        // attachView uses this to refuse a second attach while the view is still inside any
        // parent.
        return webView != null && webView.getParent() != null;
    }

    public void resume()
    {
        // Forwards the lifecycle to the web view; after destroy this does nothing.
        if (webView != null)
        {
            webView.onResume();
        }
    }

    public void pause()
    {
        if (webView != null)
        {
            webView.onPause();
        }
    }

    public void destroy()
    {
        if (webView != null)
        {
            webView.destroy();
            // Clearing the field turns later calls into no-ops or false results and lets a pending
            // openUrl callback skip loading; calling destroy twice does nothing the second time.
            webView = null;
        }
    }

    public void fireReady()
    {
        // There are no arguments, so the script is "window.mraidbridge.fireReadyEvent();".
        callJs("fireReadyEvent");
    }

    /**
     * Forwards web view events to the bridge through a weak reference; once the bridge has been
     * garbage collected, those events are dropped.
     */
    static class BridgeWebViewClient extends AdWebViewListener
    {
        private WeakReference<MraidBridge> listenerRef;

        /**
         * @param listener - MraidBridge that models the Javascript bridge.
         */
        protected BridgeWebViewClient(MraidBridge listener)
        {
            super();
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onWebViewLoaded(@NonNull AdWebView webView)
        {
            MraidBridge bridge = listenerRef.get();
            if (bridge != null)
                bridge.notifyReady();
        }

        @Override
        public void onWebViewError(@NonNull AdWebView webView, @NonNull AdError errorCode, String description, String failingUrl)
        {
            MraidBridge bridge = listenerRef.get();
            if (bridge != null)
                bridge.notifyError(errorCode);
        }

        @Override
        public boolean shouldOverrideUrl(@NonNull AdWebView view, String url, boolean userGesture)
        {
            MraidBridge bridge = listenerRef.get();
            if (bridge != null)
                bridge.handleUrl(url, userGesture);
            // Returns true for every URL, even when the bridge is gone, so all navigation
            // decisions are left to handleUrl.
            return true;
        }
    }
}
