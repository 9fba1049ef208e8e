// Stand-in for the Valdelix ad server (analysis posts AN-1/2/3, login, statuses, unread count,
// install flag, own-ad list, and the list / area / interstitial / offer-wall pages with their
// valdelix://ext-app:80/ links). A local HTTP server on 127.0.0.1 with in-memory state: the ads
// it is given, the sessions it opens, the impressions it records, and every request it gets.
package jp.valdelix.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ValdelixServer {
    /** The system property the SDK reads its base URL from. */
    public static final String BASE_URL_PROPERTY = "valdelix.baseUrl";
    private static final String OK = "100000000";

    private final HttpServer server;
    private final String base;
    private final List<Ad> ads = new ArrayList<Ad>();
    private final Map<String, List<Map<String, List<String>>>> requests = new HashMap<String, List<Map<String, List<String>>>>();
    private final Map<String, String[]> sessions = new HashMap<String, String[]>();
    private final Map<String, Set<String>> seen = new HashMap<String, Set<String>>();

    private static class Ad {
        String sdk, appliId, creativeId, pkg, launchClass;
        boolean movie;
    }

    private ValdelixServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server and points the SDK at it (system property valdelix.baseUrl). */
    public static ValdelixServer start() throws IOException {
        ValdelixServer s = new ValdelixServer();
        System.setProperty(BASE_URL_PROPERTY, s.base);
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return base;
    }

    /** Adds an ad: sdk "recommend" or "reward"; launchClass may be null; movie ads go to movie interstitials. */
    public synchronized void addAd(String sdk, String appliId, String creativeId, String pkg, String launchClass, boolean movie) {
        Ad ad = new Ad();
        ad.sdk = sdk;
        ad.appliId = appliId;
        ad.creativeId = creativeId;
        ad.pkg = pkg;
        ad.launchClass = launchClass;
        ad.movie = movie;
        ads.add(ad);
    }

    /** The parameters of each request received on a path, oldest first. */
    public synchronized List<Map<String, List<String>>> requests(String path) {
        List<Map<String, List<String>>> list = requests.get(path);
        return list == null ? new ArrayList<Map<String, List<String>>>() : new ArrayList<Map<String, List<String>>>(list);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> p = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        if (!requests.containsKey(path)) requests.put(path, new ArrayList<Map<String, List<String>>>());
        requests.get(path).add(p);
        String[] session = session(ex);
        String udid = session != null ? session[0] : one(p, "udid");
        if (path.endsWith("/login")) {
            if (empty(one(p, "udid")) || empty(one(p, "appli_id"))) {
                json(ex, fail("200000002"));
                return;
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, new String[] {one(p, "udid"), one(p, "appli_id")});
            ex.getResponseHeaders().add("Set-Cookie", "vdx_session=" + token + "; Path=/");
            if ("json".equals(one(p, "format")) || empty(one(p, "rturl"))) {
                json(ex, ok());
            } else {
                ex.getResponseHeaders().add("Location", one(p, "rturl"));
                ex.sendResponseHeaders(302, -1);
                ex.close();
            }
        } else if (path.equals("/analysis/an1/regist")) {
            json(ex, empty(one(p, "udid")) || empty(one(p, "action_type")) ? fail("200000001") : ok());
        } else if (path.equals("/analysis/an2/list_regist")) {
            List<String> shown = all(p, "creative_id_list[]");
            if (shown.isEmpty()) {
                json(ex, fail("200000003"));
                return;
            }
            if (udid != null) seenBy(udid).addAll(shown);
            json(ex, ok());
        } else if (path.equals("/analysis/an3/click_regist")) {
            json(ex, empty(one(p, "appli_id_to")) || empty(one(p, "creative_id")) ? fail("200000004") : ok());
        } else if (path.equals("/recommend/ad_status")) {
            json(ex, ok() + ",\"ad_status\":" + (ads("recommend").isEmpty() ? 0 : 1));
        } else if (path.equals("/recommend/unread_count")) {
            int unread = 0;
            for (Ad ad : ads("recommend")) {
                if (!seenBy(udid).contains(ad.creativeId)) unread++;
            }
            json(ex, ok() + ",\"unread_count\":" + unread);
        } else if (path.equals("/recommend/own_ad_list")) {
            String country = empty(one(p, "ua_region")) ? "JP" : one(p, "ua_region");
            json(ex, ok() + ",\"country_code\":\"" + country + "\",\"ads\":" + adList("recommend", UUID.randomUUID().toString()));
        } else if (path.equals("/reward/ad_status")) {
            json(ex, ok() + ",\"ad_status\":" + (ads("reward").isEmpty() ? 0 : 1) + ",\"appli_list\":" + adList("reward", ""));
        } else if (path.equals("/reward/all_install_flg")) {
            boolean all = true;
            for (Ad ad : ads("reward")) {
                all &= all(p, "appli_id_list[]").contains(ad.appliId);
            }
            json(ex, ok() + ",\"all_install_flg\":\"" + (all ? 1 : 0) + "\",\"appli_list\":" + adList("reward", ""));
        } else if (path.equals("/recommend/l2/app_index") || path.equals("/reward/r3/app_index")) {
            page(ex, p, path, session);
        } else if (path.equals("/recommend/detail")) {
            html(ex, 200, "<p>ad " + one(p, "ad_id_to") + "</p><a href=\"valdelix://ext-app:80/close\">close</a>");
        } else if (path.startsWith("/movie/")) {
            ex.getResponseHeaders().add("Content-Type", "video/mp4");
            ex.sendResponseHeaders(200, -1);
            ex.close();
        } else {
            json(ex, fail("404000000"));
        }
    }

    /** The list page of a session: its ads (not those installed), with send, store, movie, country and close links. */
    private void page(HttpExchange ex, Map<String, List<String>> p, String path, String[] session) throws IOException {
        if (session == null) {
            html(ex, 403, "<p>not logged in</p>");
            return;
        }
        boolean reward = path.startsWith("/reward");
        String model = one(p, "ad_model");
        String loc = one(p, "ad_location");
        List<String> installed = all(p, reward ? "appli_id_list[]" : "install_ad_id_list[]");
        String align = "3".equals(one(p, "vertical_align")) ? "flex-end" : "1".equals(one(p, "vertical_align")) ? "flex-start" : "center";
        StringBuilder b = new StringBuilder("<div style=\"display:flex;flex-direction:column;justify-content:" + align + "\">");
        String imp = UUID.randomUUID().toString();
        int n = 0;
        for (Ad ad : ads(reward ? "reward" : "recommend")) {
            if (installed.contains(reward ? ad.appliId : "ad" + ad.appliId) || ("7".equals(model) && !ad.movie)) continue;
            n++;
            if (!reward) {
                b.append("<a href=\"valdelix://ext-app:80/send?url=").append(enc(base + "/recommend/detail"))
                        .append("&suburl=").append(enc(base + "/analysis/an3/click_regist"))
                        .append("&ad_id_from=").append(session[1]).append("&ad_id_to=ad").append(ad.appliId)
                        .append("&is_sdk=1&ad_type=1&ad_model=").append(model).append("&system=android&impression_id=").append(imp)
                        .append("&ad_location=").append(loc).append("&appli_id_to=").append(ad.appliId)
                        .append("&creative_id=").append(ad.creativeId).append("&display_number=").append(n)
                        .append("&incentive_type=0&install_flg=0\">ad").append(ad.appliId).append("</a>\n");
            }
            if (ad.movie) {
                b.append("<a id=\"movie").append(n).append("\" href=\"valdelix://ext-app:80/movie?movie_url=").append(enc(base + "/movie/" + ad.creativeId + ".mp4"))
                        .append("&appli_id_to=").append(ad.appliId).append("&creative_id=").append(ad.creativeId).append("\">movie</a>\n");
                if ("7".equals(model)) {
                    b.append("<script>location.href=document.getElementById('movie").append(n).append("').href;</script>\n");
                }
            }
            b.append("<a href=\"valdelix://ext-app:80/").append(enc("market://details?id=" + ad.pkg))
                    .append("?default_package=").append(ad.pkg)
                    .append(ad.launchClass == null ? "" : "&launch_class=" + ad.launchClass)
                    .append("&ad_id_from=ad").append(ad.appliId).append("&category_id=").append(reward ? 2 : 1)
                    .append("&country_code=").append(one(p, "country_code")).append("&ad_type=").append(reward ? 2 : 1)
                    .append("\">install</a>\n");
        }
        for (String country : reward ? new String[0] : new String[] {"JP", "US"}) {
            String other = base + path + "?country_code=" + country;
            b.append("<a href=\"").append(other).append("\">").append(country).append("</a>\n")
                    .append("<a href=\"valdelix://ext-app:80/").append(enc(other)).append("#changeDest\">").append(country).append("</a>\n");
        }
        html(ex, 200, b.append("<a href=\"valdelix://ext-app:80/close\">close</a></div>").toString());
    }

    private List<Ad> ads(String sdk) {
        List<Ad> list = new ArrayList<Ad>();
        for (Ad ad : ads) {
            if (ad.sdk.equals(sdk)) list.add(ad);
        }
        return list;
    }

    private String adList(String sdk, String imp) {
        StringBuilder b = new StringBuilder("[");
        for (Ad ad : ads(sdk)) {
            if (b.length() > 1) b.append(',');
            b.append("{\"ad_id\":\"ad").append(ad.appliId).append("\",\"appli_id\":\"").append(ad.appliId)
                    .append("\",\"creative_id\":\"").append(ad.creativeId).append("\",\"package\":\"").append(ad.pkg)
                    .append("\",\"launch_class\":\"").append(ad.launchClass == null ? "" : ad.launchClass)
                    .append("\",\"store_url\":\"market://details?id=").append(ad.pkg)
                    .append("\",\"ad_type\":1,\"category_id\":\"1\",\"incentive_type\":\"0\",\"impression_id\":\"").append(imp).append("\"}");
        }
        return b.append("]").toString();
    }

    private Set<String> seenBy(String udid) {
        if (!seen.containsKey(String.valueOf(udid))) seen.put(String.valueOf(udid), new HashSet<String>());
        return seen.get(String.valueOf(udid));
    }

    private String[] session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("vdx_session") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        return null;
    }

    private static String ok() {
        return "\"status\":true,\"error_code\":\"" + OK + "\"";
    }

    private static String fail(String code) {
        return "\"status\":false,\"error_code\":\"" + code + "\"";
    }

    private static void json(HttpExchange ex, String fields) throws IOException {
        send(ex, 200, "application/json", "{" + fields + "}");
    }

    private static void html(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, List<String>> parse(String query) {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String k = dec(kv[0]);
            if (!map.containsKey(k)) map.put(k, new ArrayList<String>());
            map.get(k).add(kv.length > 1 ? dec(kv[1]) : "");
        }
        return map;
    }

    private static String one(Map<String, List<String>> p, String key) {
        return p.containsKey(key) ? p.get(key).get(0) : null;
    }

    private static List<String> all(Map<String, List<String>> p, String key) {
        return p.containsKey(key) ? p.get(key) : Collections.<String>emptyList();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
