// Stand-in for the weather API and the APK download host (JDK com.sun.net.httpserver); not the real service.
// Data folder: <code>/realtime.json, <code>/forecast.json, <code>/alarms.json (each one region's object
// under "data"), radar.json (the radar "data" object); any other file is served as is (update info, APK);
// a POST to such a file is read and answered 200 (speed-test upload).
// In served JSON, {{D+n}} / {{D-n}} become the date n days from today (yyyy-MM-dd), {{H+n}} the hour n hours
// from now (yyyy-MM-dd'T'HH:00:00), {{NOW}} the current time and {{BASE}} this server's base URL, so a
// sample never goes stale.
package com.oh.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherStubServer {
    private static final Pattern TOKEN = Pattern.compile("\\{\\{(D|H)([+-]\\d+)}}|\\{\\{(NOW|BASE)}}");

    private final File dir;
    private final HttpServer server;
    /** Paths of the requests served, in order (tests read it). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private WeatherStubServer(File dir, int port) throws IOException {
        this.dir = dir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 at a free port, serving the data folder [dir]. */
    public static WeatherStubServer start(File dir) throws IOException {
        return new WeatherStubServer(dir, 0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestURI().toString());
        try {
            if (path.startsWith("/api/v1/weather/")) {
                String kind = path.substring("/api/v1/weather/".length());
                String body = kind.equals("radar") ? radar() : regions(kind, query(ex, "region_codes"));
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dir, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
            if (!file.toPath().startsWith(dir.toPath()) || !file.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(ex.getRequestMethod())) { // upload (speed test): read it all, answer 200
                send(ex, 200, "text/plain", String.valueOf(ex.getRequestBody().readAllBytes().length).getBytes(StandardCharsets.UTF_8));
            } else if (file.getName().endsWith(".json")) {
                send(ex, 200, "application/json; charset=utf-8", read(file).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"code":0,"data":{<code>:<file>,...}} for the regions that have a file; code 1 when none has. */
    private String regions(String kind, String codes) throws IOException {
        StringBuilder data = new StringBuilder();
        for (String code : codes.split(",")) {
            File file = new File(new File(dir, code.trim()), kind + ".json");
            if (!code.trim().matches("[A-Za-z0-9_-]+") || !file.isFile()) continue;
            if (data.length() > 0) data.append(',');
            data.append('"').append(code.trim()).append("\":").append(read(file));
        }
        if (data.length() == 0) return "{\"code\":1,\"message\":\"no data for region_codes=" + codes + "\"}";
        return "{\"code\":0,\"data\":{" + data + "}}";
    }

    private String radar() throws IOException {
        File file = new File(dir, "radar.json");
        return file.isFile() ? "{\"code\":0,\"data\":" + read(file) + "}" : "{\"code\":1,\"message\":\"no radar\"}";
    }

    private String read(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Matcher m = TOKEN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            if ("BASE".equals(m.group(3))) {
                m.appendReplacement(out, Matcher.quoteReplacement(getBaseUrl()));
                continue;
            }
            Calendar c = Calendar.getInstance();
            String pattern = "yyyy-MM-dd'T'HH:mm:ss";
            if ("D".equals(m.group(1))) {
                c.add(Calendar.DATE, Integer.parseInt(m.group(2)));
                pattern = "yyyy-MM-dd";
            } else if ("H".equals(m.group(1))) {
                c.add(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                pattern = "yyyy-MM-dd'T'HH:00:00";
            }
            m.appendReplacement(out, new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime()));
        }
        return m.appendTail(out).toString();
    }

    private static String query(HttpExchange ex, String name) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** java com.oh.stub.server.WeatherStubServer <data folder> [port]: serves until killed. */
    public static void main(String[] args) throws IOException {
        WeatherStubServer s = new WeatherStubServer(new File(args.length > 0 ? args[0] : "stubs/weather-sample"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.getBaseUrl());
    }
}
