/*
 * Keeps a server URL and its HTTP method, lets format fill the URL's placeholders and sign append
 * a key, a timestamp and an HMAC signature.
 */
package in.ubee.private_;

import in.ubee.api.SingletonProvider;

import java.net.URLEncoder;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A server URL with its HTTP method; its %s placeholders are filled in order by format, and sign
 * adds the request signature.
 */
public class SignedUrl {

    public static final int GET = 0;
    public static final int POST = 1;

    private final int method;
    private String url;
    private String unsigned;

    public SignedUrl(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public SignedUrl(SignedUrl template) {
        // Copies the method and the current URL, so a shared template can be formatted on the copy
        // without changing the template.
        this(template.method, template.url);
    }

    public static SignedUrl get(String url) {
        return new SignedUrl(GET, url);
    }

    public static SignedUrl post(String url) {
        return new SignedUrl(POST, url);
    }

    public SignedUrl format(String... args) {
        // Changes this instance and returns it; "retails/%s/maps" formatted with "42" becomes
        // "retails/42/maps".
        url = String.format(url, (Object[]) args);
        return this;
    }

    /**
     * Adds the key of the active credentials, the time in seconds and the signature: the hex
     * HMAC-SHA256, keyed by the secret, of "METHOD&" + the URL with the key and the time. Signing
     * again replaces the earlier signature. Without credentials the URL stays unsigned.
     */
    public SignedUrl sign() {
        AdsConfig config = PermissionActivityHolder.getContext() == null ? null
                : SingletonProvider.getActiveConfig(PermissionActivityHolder.getContext());
        if (!EmptyCheck.isConfigured(config)) {
            return this;
        }
        if (unsigned == null) {
            // The URL as first signed is kept, so signing again starts from it rather than
            // stacking a second key and signature.
            unsigned = url;
        }
        try {
            String plain = unsigned + (unsigned.indexOf('?') < 0 ? "?" : "&") + "key="
                    + URLEncoder.encode(config.getKey(), "UTF-8") + "&timestamp=" + System.currentTimeMillis() / 1000;
            url = plain + "&signature=" + signature(config.getSecret(), (method == POST ? "POST&" : "GET&") + plain);
        } catch (Exception e) {
            // Encoding and HMAC failures are rethrown unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
        return this;
    }

    static String signature(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
            // Each byte becomes two lowercase hex digits, so the 32-byte HMAC-SHA256 result gives
            // 64 characters; Locale.US keeps the digits ASCII.
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}
