// Stand-in for the in.ubee SDK's servers (its ads, maps and location services, and the host of its
// remote settings: ad and map services, not rebuilt): a loopback HTTP server that answers
// /HOST/PATH from the data files beside this class in stubs/src/main/resources (HOST/PATH.json,
// with "{server}" replaced by its own address, else HOST/PATH.png or .svg, else the file
// HOST/PATH as it is), issues OAuth
// tokens for any key and secret, refuses a bearer token it did not issue, and keeps every request.
// From the request it computes, as the servers would, the nearest retails of an offer, the
// geofences around a position, the pages of the ad feed, and which id the maps API did not find.
// start() points the SDK at it through the SDK's setting, the system property "in.ubee.server".
package stubs.ubeeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UbeeServer {
  public static final String PROPERTY = "in.ubee.server";

  private final HttpServer server;
  private final String base;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  private final Map<String, Object[]> answers = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());
  private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

  public static UbeeServer start() {
    try {
      return new UbeeServer();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private UbeeServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        try {
          serve(exchange);
        } catch (Exception e) {
          System.out.println("UbeeServer: " + e);
          respond(exchange, 500, "{\"error\": \"internal_error\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        } finally {
          exchange.close();
        }
      }
    });
    server.start();
    System.setProperty(PROPERTY, base);
  }

  public String url() {
    return base;
  }

  /** Each request received, oldest first: "METHOD /path?query", and " " + the body when there is one. */
  public List<String> requests() {
    synchronized (requests) {
      return new ArrayList<String>(requests);
    }
  }

  /** Every request whose path starts with pathPrefix gets this answer from now on (the latest call wins). */
  public void answer(String pathPrefix, int status, String body) {
    synchronized (answers) {
      answers.remove(pathPrefix);
      answers.put(pathPrefix, new Object[] {status, body});
    }
  }

  public void stop() {
    server.stop(0);
    System.clearProperty(PROPERTY);
  }

  private void serve(HttpExchange exchange) throws IOException, JSONException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    byte[] raw = read(exchange.getRequestBody());
    String body = new String(raw, StandardCharsets.UTF_8);
    requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
    Object[] fixed = null;
    synchronized (answers) {
      for (Map.Entry<String, Object[]> answer : answers.entrySet()) {
        if (path.startsWith(answer.getKey())) {
          fixed = answer.getValue();
        }
      }
    }
    if (fixed != null) {
      respond(exchange, (Integer) fixed[0], ((String) fixed[1]).getBytes(StandardCharsets.UTF_8), "application/json");
      return;
    }
    if (path.endsWith("/oauth/token")) {
      Map<String, String> form = parse(body);
      if (isEmpty(form.get("client_id")) || isEmpty(form.get("client_secret"))) {
        error(exchange, 401, "unauthorized");
        return;
      }
      String token = UUID.randomUUID().toString();
      tokens.add(token);
      respond(exchange, 200, ("{\"access_token\": \"" + token + "\", \"token_type\": \"bearer\"}").getBytes(StandardCharsets.UTF_8), "application/json");
      return;
    }
    if (path.endsWith("/location/locate")) { // the locate service (LocateService)
      Object[] located = LocateService.answer(raw, tokens);
      respond(exchange, (Integer) located[0], ((String) located[1]).getBytes(StandardCharsets.UTF_8), "application/json");
      return;
    }
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization != null && !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
      error(exchange, 401, "unauthorized");
      return;
    }
    byte[] json = resource(path + ".json");
    // An ad request ({"type": TYPE, ...}) gets the ad of its type, PATH/TYPE.json, where there is one.
    java.util.regex.Matcher adType = java.util.regex.Pattern.compile("^\\{\"type\":\"([a-z_]+)\"").matcher(body);
    if (adType.find() && resource(path + "/" + adType.group(1) + ".json") != null) {
      json = resource(path + "/" + adType.group(1) + ".json");
    }
    if (json != null) {
      String text = computed(path, query, body, new String(json, StandardCharsets.UTF_8).replace("{server}", base));
      respond(exchange, 200, text.getBytes(StandardCharsets.UTF_8), "application/json");
      return;
    }
    for (String type : new String[] {"png", "svg"}) {
      byte[] image = resource(path + "." + type);
      if (image != null) {
        respond(exchange, 200, image, "image/" + (type.equals("svg") ? "svg+xml" : type));
        return;
      }
    }
    byte[] file = resource(path);
    if (file != null) {
      respond(exchange, 200, file, "application/octet-stream");
    } else {
      error(exchange, 404, notFound(path));
    }
  }

  /**
   * The answer computed from the request and the data file: the offer's retails nearest to the
   * query's lat/lng first, at most its limit; the geofences when the body's lat/lng is inside the
   * macro fence, else none; the feed's ads from the page the body's "next_token" (page-N) names,
   * "page_size" of them, with the next page's token while more remain.
   */
  private static String computed(String path, String query, String body, String text) throws JSONException, IOException {
    JSONObject json = new JSONObject(text);
    if (path.matches(".*/offers/[^/]+/retails")) {
      Map<String, String> params = parse(query == null ? "" : query);
      final double lat = Double.parseDouble(params.get("lat"));
      final double lng = Double.parseDouble(params.get("lng"));
      List<JSONObject> retails = new ArrayList<JSONObject>();
      for (int i = 0; i < json.getJSONArray("retails").length(); i++) {
        retails.add(json.getJSONArray("retails").getJSONObject(i));
      }
      Collections.sort(retails, new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
          return Double.compare(metres(lat, lng, a), metres(lat, lng, b));
        }
      });
      int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : retails.size();
      json.put("retails", new JSONArray(retails.subList(0, Math.min(limit, retails.size()))));
    } else if (path.endsWith("/geofences")) {
      JSONObject request = new JSONObject(body);
      JSONObject macro = json.getJSONObject("macro");
      if (!(metres(request.optDouble("lat"), request.optDouble("lng"), macro) <= macro.getDouble("radius"))) {
        json.put("micro", new JSONArray());
        json.remove("macro");
      }
    } else if (path.endsWith("/feed")) {
      JSONObject request = new JSONObject(body);
      JSONArray ads = json.getJSONArray("ads");
      int size = request.optInt("page_size", ads.length());
      int page = request.has("next_token") ? Integer.parseInt(request.getString("next_token").replace("page-", "")) : 1;
      JSONArray answer = new JSONArray();
      for (int i = (page - 1) * size; i < Math.min(page * size, ads.length()); i++) {
        answer.put(ads.get(i));
      }
      json.put("ads", answer);
      json.put("next_token", page * size < ads.length() ? "page-" + (page + 1) : null);
    }
    return json.toString();
  }

  private static double metres(double lat, double lng, JSONObject place) {
    return LocateService.metres(lat, lng, place.optDouble("lat"), place.optDouble("lng"));
  }

  /** The code of a 404 on the maps API: an unknown retail id, or an unknown map of a retail. */
  private static String notFound(String path) throws IOException, JSONException {
    Matcher ids = Pattern.compile("^(/maps[^/]*/api/v1/retails)/([^/]+)(/retail_maps/([^/]+))?").matcher(path);
    if (!ids.find()) {
      return "not_found";
    }
    if (!lists(ids.group(1), "retails", ids.group(2))) {
      return "retail.not_found";
    }
    if (ids.group(4) != null && !lists(ids.group(1) + "/" + ids.group(2) + "/retail_maps", "retail_maps", ids.group(4))) {
      return "retail_map.not_found";
    }
    return "not_found";
  }

  /** Whether the data file PATH.json has an item with this id in its array named key. */
  private static boolean lists(String path, String key, String id) throws IOException, JSONException {
    byte[] data = resource(path + ".json");
    JSONArray items = data == null ? new JSONArray() : new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray(key);
    for (int i = 0; i < items.length(); i++) {
      if (id.equals(items.getJSONObject(i).optString("id"))) {
        return true;
      }
    }
    return false;
  }

  private static void error(HttpExchange exchange, int status, String code) throws IOException {
    respond(exchange, status, ("{\"error\": \"" + code + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
  }

  private static void respond(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
    if (data.length > 0) {
      exchange.getResponseBody().write(data);
    }
  }

  /** The data file at this path under stubs/ubeeserver, or null when there is none (a folder is none). */
  private static byte[] resource(String path) throws IOException {
    URL url = UbeeServer.class.getResource(path.substring(1).replace("..", ""));
    if (url == null || ("file".equals(url.getProtocol()) && !new File(url.getPath()).isFile())) {
      return null;
    }
    return read(url.openStream());
  }

  private static byte[] read(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  private static Map<String, String> parse(String form) throws IOException {
    Map<String, String> params = new LinkedHashMap<String, String>();
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return params;
  }

  private static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }
}
