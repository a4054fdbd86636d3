// Stand-in for the in.ubee SDK's locate service (location.sdk-vendor.example /v2/location/locate,
// not rebuilt): reads the locate request (protocol buffers: 1 auth_token, 2 latitude, 3 longitude,
// 4 accuracy, 5 provider, 6 time) and answers {"lat", "lng", "retail_id"} with the retail of
// maps.sdk-vendor.example/api/v1/retails.json whose point is within RETAIL_RADIUS_M of the device;
// a request without a token the server issued is refused.
package stubs.ubeeserver;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LocateService {
  static final double RETAIL_RADIUS_M = 200;
  private static final Pattern RETAIL = Pattern.compile(
      "\"id\":\\s*\"([^\"]+)\"[^}]*\"lat\":\\s*(-?[0-9.]+),\\s*\"lng\":\\s*(-?[0-9.]+)");

  private LocateService() {
  }

  /** @return {status, JSON body} for the request body; a request without a token it issued is refused */
  static Object[] answer(byte[] body, Set<String> tokens) throws IOException {
    CodedInputStream in = CodedInputStream.newInstance(body);
    String token = null;
    double lat = Double.NaN;
    double lng = Double.NaN;
    for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
      switch (WireFormat.getTagFieldNumber(tag)) {
        case 1: token = in.readString(); break;
        case 2: lat = in.readDouble(); break;
        case 3: lng = in.readDouble(); break;
        default: in.skipField(tag);
      }
    }
    if (token == null || !tokens.contains(token)) {
      return new Object[] {401, "{\"error\": \"unauthorized\"}"};
    }
    if (Double.isNaN(lat) || Double.isNaN(lng)) {
      return new Object[] {400, "{\"error\": \"location.invalid\"}"};
    }
    String retail = null;
    Matcher m = RETAIL.matcher(retails());
    while (retail == null && m.find()) {
      if (metres(lat, lng, Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))) <= RETAIL_RADIUS_M) {
        retail = m.group(1);
      }
    }
    return new Object[] {200, "{\"lat\": " + lat + ", \"lng\": " + lng
        + (retail == null ? "" : ", \"retail_id\": \"" + retail + "\"") + "}"};
  }

  private static String retails() throws IOException {
    InputStream in = LocateService.class.getResourceAsStream("maps.sdk-vendor.example/api/v1/retails.json");
    try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
      return s.next();
    }
  }

  static double metres(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLng = Math.toRadians(lng2 - lng1);
    double a = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
    return 6371000 * 2 * Math.asin(Math.sqrt(a));
  }
}
