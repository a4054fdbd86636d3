package in.ubee.private_;

/**
 * A server URL with its HTTP method; its %s placeholders are filled in order by format, and sign
 * adds the request signature.
 */
public class SignedUrl {

    public static final int GET = 0;
    public static final int POST = 1;

    private final int method;
    private String url;

    public SignedUrl(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public SignedUrl(SignedUrl template) {
        this(template.method, template.url);
    }

    public static SignedUrl get(String url) {
        return new SignedUrl(GET, url);
    }

    public static SignedUrl post(String url) {
        return new SignedUrl(POST, url);
    }

    public SignedUrl format(String... args) {
        url = String.format(url, (Object[]) args);
        return this;
    }

    public SignedUrl sign() {
        throw new UnsupportedOperationException("[ubee-http]");
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}
