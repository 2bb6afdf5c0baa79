// Stand-in for the app maker's weather server (https://api.appmaker.example), which can't be had:
// it answers GET /api/weatherlocation?coordla=LAT&coordlo=LNG with the address and today's sunrise
// and sunset at those coordinates, computed with the standard sunrise equation. It listens on
// 127.0.0.1:443; the hosts file and certificate beside it (stubs/hosts, stubs/weather.p12) point
// the app's server name here through the JVM settings that the README gives.
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class WeatherServer {

    /** Starts listening; stop the returned server to make the weather server unreachable. */
    public static HttpsServer start() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        // The certificate comes from javax.net.ssl.keyStore.
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/weatherlocation", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                String body;
                try {
                    Map<String, String> query = new HashMap<>();
                    for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                        String[] parts = pair.split("=", 2);
                        query.put(parts[0], parts.length > 1 ? parts[1] : "");
                    }
                    body = weatherFor(Double.parseDouble(query.get("coordla")), Double.parseDouble(query.get("coordlo")));
                } catch (NullPointerException | NumberFormatException e) {
                    code = 400;
                    body = "{\"error\":\"coordla and coordlo must be numbers\"}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }

    static String weatherFor(double latitude, double longitude) {
        String address = String.format(Locale.US, "%.2f°%s, %.2f°%s", Math.abs(latitude), latitude < 0 ? "S" : "N",
                Math.abs(longitude), longitude < 0 ? "W" : "E");
        // Days from 2000-01-01 12:00 UTC to today's solar noon at this longitude.
        double days = Math.floor(System.currentTimeMillis() / 86400000.0) - 10957 - longitude / 360;
        double anomaly = Math.toRadians((357.5291 + 0.98560028 * days) % 360);
        double center = 1.9148 * Math.sin(anomaly) + 0.02 * Math.sin(2 * anomaly) + 0.0003 * Math.sin(3 * anomaly);
        double eclipticLongitude = Math.toRadians((Math.toDegrees(anomaly) + center + 282.9372) % 360);
        double transit = 2451545.0 + days + 0.0053 * Math.sin(anomaly) - 0.0069 * Math.sin(2 * eclipticLongitude);
        double declination = Math.asin(Math.sin(eclipticLongitude) * Math.sin(Math.toRadians(23.4397)));
        double phi = Math.toRadians(latitude);
        double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination));
        // Polar day or night: the sun stays up or down, and both times fall at the transit's edge.
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle))));
        long sunrise = Math.round((transit - hourAngle / 360 - 2440587.5) * 86400);
        long sunset = Math.round((transit + hourAngle / 360 - 2440587.5) * 86400);
        // Humidity is not known here, so it is always 0.
        return String.format(Locale.US, "{\"content\":{\"address\":\"%s\",\"humidity\":0,\"sunrise\":%d,\"sunset\":%d}}",
                address, sunrise, sunset);
    }
}
