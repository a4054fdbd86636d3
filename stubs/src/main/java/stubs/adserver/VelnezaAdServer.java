// Stand-in for the velneza ad server and its event server (an ad service, not rebuilt): a loopback
// HTTP server that answers the SDK's requests from the data files beside this class in
// stubs/src/main/resources, and keeps every request it gets. The SDK is pointed at it by its own
// preference "ad_server" = adServerUrl(). It is a plain socket server: the JDK's HttpServer
// rewrites header names ("Nomatchrequestplan"), and the SDK reads them exactly as written.
package stubs.adserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VelnezaAdServer {
  private static final String API = "/ad/api/";

  private final ServerSocket socket;
  private final String base;
  private final List<String> requests = new ArrayList<String>();
  private volatile boolean noMatch;
  private volatile String cutShort;
  private final List<String> extraHeaders = new ArrayList<String>();
  private final List<String> checkedRewards = new ArrayList<String>();

  public static VelnezaAdServer start() {
    try {
      return new VelnezaAdServer();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private VelnezaAdServer() throws IOException {
    socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    base = "http://127.0.0.1:" + socket.getLocalPort();
    Thread t = new Thread("VelnezaAdServer") {
      @Override
      public void run() {
        while (true) {
          final Socket s;
          try {
            s = socket.accept();
          } catch (IOException e) {
            return; // stopped
          }
          Thread c = new Thread("VelnezaAdServer-connection") {
            @Override
            public void run() {
              serve(s);
            }
          };
          c.setDaemon(true);
          c.start();
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  /** The value for the SDK's preference "ad_server"; the event server base derived from it is the same. */
  public String adServerUrl() {
    return base + "/ad/api";
  }

  /** When set, matchAd answers 204 (which the SDK counts as no match) with the no-match plan header. */
  public void setNoMatch(boolean noMatch) {
    this.noMatch = noMatch;
  }

  /** The answers on this path (such as "/video/clip.mp4") break off halfway, as when the network fails mid-answer. */
  public void setCutShort(String path) {
    this.cutShort = path;
  }

  /** Adds a header line ("Name: value") to every later matchAd answer, in place of the data file's line of that name. */
  public void addMatchHeader(String header) {
    synchronized (extraHeaders) {
      extraHeaders.add(header);
    }
  }

  /** Each request received, oldest first: "METHOD /path?query", and " " + the form body when there is one. */
  public List<String> requests() {
    synchronized (requests) {
      return new ArrayList<String>(requests);
    }
  }

  public void stop() {
    try {
      socket.close();
    } catch (IOException ignored) {
    }
  }

  /** One request per connection; the answer closes it. */
  private void serve(Socket s) {
    try {
      DataInputStream in = new DataInputStream(s.getInputStream());
      String[] line = readLine(in).split(" ");
      int length = 0;
      for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
        int colon = h.indexOf(':');
        if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
          length = Integer.parseInt(h.substring(colon + 1).trim());
        }
      }
      byte[] body = new byte[length];
      in.readFully(body);
      String form = new String(body, StandardCharsets.UTF_8);
      String target = line[1];
      synchronized (requests) {
        requests.add(line[0] + " " + target + (form.isEmpty() ? "" : " " + form));
      }
      int q = target.indexOf('?');
      String path = q < 0 ? target : target.substring(0, q);
      Map<String, String> params = parse(q < 0 ? "" : target.substring(q + 1));
      params.putAll(parse(form));
      if (path.equals(cutShort)) {
        // The status line and headers, then the body as one chunk announced whole of which half is sent.
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        answer(whole, path, params);
        String text = new String(whole.toByteArray(), StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        String head = text.substring(0, start - 2).replaceAll("Content-Length: \\d+\r\n", "");
        s.getOutputStream().write((head + "Transfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(text.length() - start) + "\r\n"
            + text.substring(start, start + (text.length() - start) / 2)).getBytes(StandardCharsets.ISO_8859_1));
      } else {
        answer(s.getOutputStream(), path, params);
      }
    } catch (Exception e) {
      System.out.println("VelnezaAdServer: " + e);
    } finally {
      try {
        s.close();
      } catch (IOException ignored) {
      }
    }
  }

  /** matchAd answers the video ad to the video ad types (video, video_mpu, video_icon), the HTML ad to the rest. */
  private void answer(OutputStream out, String path, Map<String, String> params) throws IOException {
    List<String> headers = new ArrayList<String>();
    if (path.equals(API + "matchAd")) {
      String ad = String.valueOf(params.get("ad_type")).startsWith("video") ? "matchAd-video" : "matchAd";
      Map<String, String> lines = new LinkedHashMap<String, String>();
      for (String h : text(ad + ".headers").split("\n")) {
        if (h.length() > 0 && (!noMatch || h.startsWith("NoMatchRequestPlan:"))) {
          lines.put(h.split(":")[0], h);
        }
      }
      synchronized (extraHeaders) {
        for (String h : extraHeaders) {
          lines.put(h.split(":")[0], h);
        }
      }
      headers.addAll(lines.values());
      if (noMatch) {
        respond(out, 204, "No Content", headers, "");
      } else {
        respond(out, 200, "OK", headers, text(ad + ".html").replace("{server}", base));
      }
    } else if (path.equals(API + "checkRewarded")) {
      // An offer this server gave is pending at its first check and rewarded after that.
      String rguid = params.get("rguid");
      if (!isOffer(params.get("offer_id") + "|", "|" + rguid)) {
        respond(out, 404, "Not Found", headers, "");
      } else if (firstCheck(rguid)) {
        respond(out, 202, "Accepted", headers, "{\"next_polling_in_seconds\": 1}");
      } else {
        respond(out, 200, "OK", headers, text("checkRewarded.json"));
      }
    } else if (path.equals(API + "checkAdvOffer")) {
      // The advertiser's offer is still live when it is one of this server's offers.
      boolean live = isOffer(params.get("offer_id") + "|" + params.get("adv_offer_id") + "|" + params.get("adv_offer_payout_id"),
          "|" + params.get("rguid"));
      respond(out, live ? 200 : 404, live ? "OK" : "Not Found", headers, "");
    } else if (path.equals(API + "reportInfo") || path.equals(API + "reportRedirectStatus")) {
      respond(out, 200, "OK", headers, "");
    } else if (path.equals("/video/clip.mp4")) {
      headers.add("Content-Type: video/mp4");
      respond(out, 200, "OK", headers, bytes("clip.mp4"));
    } else if (path.equals(API + "generateUserIdentifier")) {
      respond(out, 200, "OK", headers, UUID.randomUUID().toString());
    } else if (path.equals(API + "click") && !"0".equals(params.get("is_redirect"))) {
      // The offer's tracking link: leads on to the store page of the advertised app.
      headers.add("Location: market://details?id=" + params.get("store_id"));
      respond(out, 302, "Found", headers, "");
    } else if (path.equals(API + "click")) {
      // The click report sent on that link, which does not redirect.
      respond(out, 200, "OK", headers, "<html><body>Click counted</body></html>");
    } else {
      respond(out, 404, "Not Found", headers, "");
    }
  }

  /** Whether a group "offer|advOffer|payout|rguid" of the served ads' offer_data starts with head and ends with tail. */
  private static boolean isOffer(String head, String tail) throws IOException {
    for (String ad : new String[] {"matchAd.html", "matchAd-video.html"}) {
      String[] t = text(ad).split("name=\"offer_data\" value=\"")[1].split("\"")[0].split("\\|");
      for (int i = 0; i + 3 < t.length; i += 4) {
        String group = t[i] + "|" + t[i + 1] + "|" + t[i + 2] + "|" + t[i + 3];
        if (group.startsWith(head) && group.endsWith(tail)) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean firstCheck(String rguid) {
    synchronized (checkedRewards) {
      if (checkedRewards.contains(rguid)) {
        return false;
      }
      checkedRewards.add(rguid);
      return true;
    }
  }

  private static void respond(OutputStream out, int status, String reason, List<String> headers, String body) throws IOException {
    respond(out, status, reason, headers, body.getBytes(StandardCharsets.UTF_8));
  }

  private static void respond(OutputStream out, int status, String reason, List<String> headers, byte[] data) throws IOException {
    StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + reason + "\r\n");
    for (String h : headers) {
      head.append(h).append("\r\n");
    }
    if (status != 204) {
      head.append("Content-Length: ").append(data.length).append("\r\n");
    }
    head.append("Connection: close\r\n\r\n");
    out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    out.write(data);
    out.flush();
  }

  private static String text(String name) throws IOException {
    return new String(bytes(name), StandardCharsets.UTF_8);
  }

  private static byte[] bytes(String name) throws IOException {
    InputStream in = VelnezaAdServer.class.getResourceAsStream(name);
    try {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n = in.read(buf); n > 0; n = in.read(buf)) {
        b.write(buf, 0, n);
      }
      return b.toByteArray();
    } finally {
      in.close();
    }
  }

  private static String readLine(InputStream in) throws IOException {
    StringBuilder b = new StringBuilder();
    for (int c = in.read(); c != '\n'; c = in.read()) {
      if (c < 0) {
        throw new IOException("connection closed");
      }
      if (c != '\r') {
        b.append((char) c);
      }
    }
    return b.toString();
  }

  private static Map<String, String> parse(String query) throws IOException {
    Map<String, String> params = new HashMap<String, String>();
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return params;
  }
}
