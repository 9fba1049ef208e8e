// Stand-in for the niconico web API that the broadcast SDK (jp.solveren.android.sdk) talks to, on its API, OAuth and
// web hosts: one local HTTP server on 127.0.0.1 (JDK HttpServer, a free port) that answers from its in-memory state
// (apps, users, tokens, communities, programs with their threads, streams and statistics, action logs, the GPUs that
// cannot broadcast, the web host's pages, the accounts with their web sessions and OAuth codes) and from each
// request's own values. start() points the SDK's base URL properties at it. It also stands in for Twitter (OAuth
// sign-in and tweets) under /twitter, its own base URL property solveren.twitter.url, and serves the communities' icons.
// Each endpoint is one route(...) line in the constructor and one method.
package jp.solveren.android.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every API request under one server lock, which the set-up methods and the Twitter
 * handler also take. dispatch reads the body; answer then tries the routes in the order the
 * constructor adds them. A path match with the wrong method only marks the path known, giving 405
 * instead of 404. The first match of both runs the maintenance, token and request-limit checks
 * before its endpoint. ok or error wraps each Reply as {data} or {error:{code,message}}, and
 * dispatch writes it with its headers. Paths under /community and /twitter go to their own
 * handlers, because HttpServer hands a request to the context with the longest matching prefix.
 */
public final class NicoWebApiServer {

    /** The system properties the SDK reads its base URLs from (see core.session.Environment). */
    public static final String[] URL_PROPERTIES = {"solveren.api.url", "solveren.oauth.url", "solveren.web.url"};

    /** An app registered for OAuth. An outdated one is told GADGET_UPDATE_REQUIRED by the action log. */
    public static final class App {
        public final String clientId;
        public final String clientSecret;
        public boolean outdated;

        App(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }
    }

    public static final class User {
        public final String id;
        public String nickname;
        public boolean premium;
        public boolean penalized;

        User(String id, String nickname) {
            this.id = id;
            this.nickname = nickname;
        }
    }

    /** An OAuth token pair of one user and app; expiring it makes the server refuse its access token. */
    public static final class Token {
        public final String accessToken = UUID.randomUUID().toString();
        public final String refreshToken = UUID.randomUUID().toString();
        public final String userId;
        public final String clientId;
        public boolean expired;

        Token(String userId, String clientId) {
            this.userId = userId;
            this.clientId = clientId;
        }
    }

    public static final class Community {
        public final String id;
        public final String ownerId;
        public String name;
        public String iconUrl;

        Community(String id, String ownerId, String name, String iconUrl) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
            this.iconUrl = iconUrl;
        }
    }

    /** A program with its comment thread and upload stream; it is on air from beginTime to endTime. */
    public static final class Program {
        public final String id;
        public final String userId;
        public final String communityId;
        public String title = "";
        public String description = "";
        public String category = "general";
        public String clientId;
        public List<String> permittedAudiences = new ArrayList<String>();
        /** Each tag as {type, text}. */
        public List<String[]> tags = new ArrayList<String[]>();
        public boolean timeshiftEnabled = true;
        public boolean kaodashi;
        public boolean tagEditAllowed = true;
        public long createdTime = System.currentTimeMillis();
        public long beginTime = createdTime;
        public long endTime = createdTime + 30 * 60 * 1000L;
        public int watchCount;
        public int commentCount;
        public int timeshiftReservationCount;
        public final String threadId;
        public final String streamKey = UUID.randomUUID().toString();

        Program(String id, String userId, String communityId, String threadId) {
            this.id = id;
            this.userId = userId;
            this.communityId = communityId;
            this.threadId = threadId;
        }

        boolean isOnAir(long now) {
            return this.beginTime <= now && now < this.endTime;
        }
    }

    /** What a route sees of one request. */
    public static final class Call {
        public final HttpExchange exchange;
        public final Matcher path;
        public final String body;
        /** The user of the request's access token, or null when it carried none. */
        public final User user;

        Call(HttpExchange exchange, Matcher path, String body, User user) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
            this.user = user;
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(this.body);
        }

        public String clientId() {
            return this.exchange.getRequestHeaders().getFirst("X-Client-Id");
        }
    }

    /** One status and JSON body. */
    public static final class Reply {
        final int status;
        final String body;
        final String type;
        /** Extra response headers (Location, Set-Cookie). */
        public final Map<String, String> headers = new HashMap<String, String>();

        Reply(int status, String body) {
            this(status, body, "application/json; charset=utf-8");
        }

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    public interface Endpoint {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean authRequired;
        final Endpoint endpoint;

        Route(String method, Pattern path, boolean authRequired, Endpoint endpoint) {
            this.method = method;
            this.path = path;
            this.authRequired = authRequired;
            this.endpoint = endpoint;
        }
    }

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ISO_OFFSET_DATE_TIME.withZone(ZoneOffset.ofHours(9));

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<Route>();
    private final String baseUrl;
    private int serial;

    public final Map<String, App> apps = new HashMap<String, App>();
    public final Map<String, User> users = new HashMap<String, User>();
    public final Map<String, Token> tokens = new HashMap<String, Token>();
    public final Map<String, Community> communities = new HashMap<String, Community>();
    public final Map<String, Program> programs = new HashMap<String, Program>();
    public final Set<String> unsupportedGpus = new HashSet<String>();
    /** Each action log as received, with the app's clientId and the userId when a token came with it. */
    public final List<JSONObject> actionLogs = new ArrayList<JSONObject>();
    public volatile boolean maintenance;
    /** API calls one access token may make before TOO_MANY_REQUESTS; 0 is no limit. */
    public volatile int requestLimit;
    /** How many programs of non-premium users may be on air at once. */
    public int standardUserSlots = Integer.MAX_VALUE;
    /** The web host's pages (help, rules, terms), HTML by path. */
    public final Map<String, String> pages = new HashMap<String, String>();
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();

    private NicoWebApiServer() throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.baseUrl = "http://127.0.0.1:" + this.server.getAddress().getPort();
        route("GET", "/v1/user/broadcastable", true, this::broadcastable);
        route("GET", "/v1/programs/([^/]*)", true, this::program);
        route("GET", "/v1/programs/([^/]*)/threads", true, this::threads);
        route("GET", "/v1/programs/([^/]*)/entrypoint_streams", true, this::entrypointStreams);
        route("GET", "/v1/programs/([^/]*)/statistics", true, this::statistics);
        route("POST", "/v1/action_logs", false, this::actionLog);
        route("POST", "/v1/live_support", false, this::liveSupport);
        route("POST", "/oauth2/token", false, this::token);
        // the live comment server: a thread's comments (messageServerUrl) and the broadcaster's post
        route("GET", "/comments/([^/]*)", true, this::comments);
        route("POST", "/comments/([^/]*)", true, this::postComment);
        // the SDK's screens: the signed-in user, and the help, rules and terms pages of the web host
        route("GET", "/v1/user", true, this::user);
        route("GET", "/(nicoandroid|static|rules)/.*", false, this::page);
        // live create: the user's communities (and a new one), programs on air, creating a program;
        // community icons and Twitter (OAuth sign-in, tweets) have their own contexts
        route("GET", "/v1/user/communities", true, this::userCommunities);
        route("POST", "/v1/communities", true, this::createCommunity);
        route("GET", "/v1/user/reservations", true, this::reservations);
        route("POST", "/v1/programs", true, this::createProgram);
        this.server.createContext("/community", this::icon);
        this.server.createContext(TWITTER_PATH, this::twitter);
        // the sign-in flow: sign-in, account creation and profile registration, the OAuth authorize page
        route("POST", "/v1/login", false, this::login);
        route("POST", "/v1/accounts", false, this::createAccount);
        route("POST", "/v1/accounts/profile", false, this::registerProfile);
        route("GET", "/oauth2/authorize", false, this::authorize);
        this.server.createContext("/", this::dispatch);
    }

    /**
     * Starts a server and points the SDK's base URL properties (solveren.api.url, solveren.oauth.url,
     * solveren.web.url) at it.
     */
    public static NicoWebApiServer start() throws IOException {
        NicoWebApiServer server = new NicoWebApiServer();
        server.server.start();
        for (String property : URL_PROPERTIES) {
            System.setProperty(property, server.baseUrl);
        }
        System.setProperty(TWITTER_URL_PROPERTY, server.baseUrl + TWITTER_PATH);
        return server;
    }

    public void stop() {
        this.server.stop(0);
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public void route(String method, String path, boolean authRequired, Endpoint endpoint) {
        this.routes.add(new Route(method, Pattern.compile(path), authRequired, endpoint));
    }

    // ---- state set-up -------------------------------------------------------------------------

    public synchronized App addApp(String clientId, String clientSecret) {
        App app = new App(clientId, clientSecret);
        this.apps.put(clientId, app);
        return app;
    }

    public synchronized User addUser(String nickname, boolean premium) {
        User user = new User(String.valueOf(1000 + ++this.serial), nickname);
        user.premium = premium;
        this.users.put(user.id, user);
        return user;
    }

    /** Signs the user in to the app, as the OAuth code exchange does. */
    public synchronized Token issueToken(String userId, String clientId) {
        Token token = new Token(userId, clientId);
        this.tokens.put(token.accessToken, token);
        return token;
    }

    public synchronized Community addCommunity(String ownerId, String name) {
        String id = "co" + ++this.serial;
        Community community = new Community(id, ownerId, name, this.baseUrl + "/community/" + id + "/icon.png");
        this.communities.put(id, community);
        return community;
    }

    public synchronized Program addProgram(String userId, String communityId) {
        Program program = new Program("lv" + ++this.serial, userId, communityId, String.valueOf(++this.serial));
        this.programs.put(program.id, program);
        return program;
    }

    // ---- routes -------------------------------------------------------------------------------

    private Reply broadcastable(Call call) throws JSONException {
        long now = System.currentTimeMillis();
        int standardOnAir = 0;
        String cause = null;
        for (Program program : this.programs.values()) {
            if (program.isOnAir(now)) {
                if (program.userId.equals(call.user.id)) {
                    cause = "OVERLAP_ANOTHER_PROGRAM";
                }
                standardOnAir += this.users.get(program.userId).premium ? 0 : 1;
            }
        }
        if (call.user.penalized) {
            cause = "PENALIZED_USER";
        } else if (cause == null && !call.user.premium && standardOnAir >= this.standardUserSlots) {
            cause = "STANDARD_USER_LIMITATION";
        }
        return ok(new JSONObject().put("broadcastable", cause == null).put("cause", cause));
    }

    private Reply program(Call call) throws JSONException {
        Program program = findProgram(call.path.group(1));
        if (program == null) {
            return programError(call.path.group(1));
        }
        User broadcaster = this.users.get(program.userId);
        Community community = this.communities.get(program.communityId);
        JSONArray tags = new JSONArray();
        for (String[] tag : program.tags) {
            tags.put(new JSONObject().put("type", tag[0]).put("text", tag[1]));
        }
        JSONObject json = new JSONObject().put("id", program.id).put("title", program.title)
                .put("description", program.description).put("createdTime", time(program.createdTime))
                .put("updatedTime", time(program.createdTime)).put("openTime", time(program.beginTime))
                .put("beginTime", time(program.beginTime)).put("endTime", time(program.endTime))
                .put("permittedAudience", new JSONArray(program.permittedAudiences))
                .put("timeshiftEnabled", program.timeshiftEnabled).put("category", program.category)
                .put("isTotsumachi", false).put("isKaodashi", program.kaodashi).put("isCruisemachi", false)
                .put("statistics", counts(program))
                .put("broadcaster", new JSONObject().put("userId", broadcaster.id).put("nickname", broadcaster.nickname))
                .put("programProvider", new JSONObject().put("community", new JSONObject().put("id", community.id)
                        .put("name", community.name).put("thumbnailUrl", community.iconUrl)))
                .put("tags", tags).put("tagEditAllowed", program.tagEditAllowed)
                .put("oauth", new JSONObject().put("clientId", program.clientId));
        return ok(new JSONObject().put("program", json));
    }

    private Reply threads(Call call) throws JSONException {
        Program program = findProgram(call.path.group(1));
        if (program == null) {
            return programError(call.path.group(1));
        }
        JSONObject thread = new JSONObject().put("id", program.threadId)
                .put("messageServerUrl", this.baseUrl.replace("http:", "ws:") + "/comments/" + program.threadId);
        return ok(new JSONObject().put("threads", new JSONArray().put(thread)));
    }

    /** Only while the program has not ended: the stream it uploads to. */
    private Reply entrypointStreams(Call call) throws JSONException {
        Program program = findProgram(call.path.group(1));
        if (program == null) {
            return programError(call.path.group(1));
        }
        if (program.endTime <= System.currentTimeMillis()) {
            return error(403, "PROGRAM_ENDED", "The program has ended: " + program.id);
        }
        JSONObject stream = new JSONObject().put("url", this.baseUrl.replace("http:", "rtmp:") + "/live")
                .put("streamKey", program.streamKey);
        return ok(new JSONObject().put("entrypointStreams", new JSONArray().put(stream)));
    }

    private Reply statistics(Call call) throws JSONException {
        Program program = findProgram(call.path.group(1));
        return program == null ? programError(call.path.group(1)) : ok(counts(program));
    }

    private Reply actionLog(Call call) throws JSONException {
        App app = this.apps.get(call.clientId());
        if (app == null) {
            return error(400, "INVALID_CLIENT", "Unknown client id: " + call.clientId());
        }
        if (app.outdated) {
            return error(400, "GADGET_UPDATE_REQUIRED", "Please update this app.");
        }
        this.actionLogs.add(call.json().put("clientId", app.clientId).put("userId", call.user == null ? null : call.user.id));
        return ok(new JSONObject());
    }

    /** The device can broadcast unless its GPU is in unsupportedGpus; an unknown app gets an error message. */
    private Reply liveSupport(Call call) throws JSONException {
        if (!this.apps.containsKey(call.clientId())) {
            return error(400, "INVALID_CLIENT", "This app is not registered for broadcasting.");
        }
        String gpuName = call.json().optString("gpuName", null);
        return ok(new JSONObject().put("supported", !this.unsupportedGpus.contains(gpuName)));
    }

    /** The refresh_token grant: the old pair is revoked and a new one issued for the same user and app. */
    private Reply token(Call call) throws JSONException {
        JSONObject request = call.json();
        App app = this.apps.get(request.optString("clientId"));
        if (app == null || !app.clientSecret.equals(request.optString("clientSecret"))) {
            return error(401, "INVALID_GRANT", "Client authentication failed.");
        }
        if ("authorization_code".equals(request.optString("grantType"))) {
            return exchangeCode(app, request);
        }
        if ("refresh_token".equals(request.optString("grantType"))) {
            for (Token old : new ArrayList<Token>(this.tokens.values())) {
                if (old.refreshToken.equals(request.optString("refreshToken")) && old.clientId.equals(app.clientId)) {
                    this.tokens.remove(old.accessToken);
                    Token token = issueToken(old.userId, app.clientId);
                    return ok(new JSONObject().put("accessToken", token.accessToken).put("refreshToken", token.refreshToken));
                }
            }
        }
        return error(400, "INVALID_GRANT", "The grant is invalid or revoked.");
    }

    // ---- the live comment server ------------------------------------------------------------

    /** Each thread's comments, in order: {no, text, userId, vpos, broadcaster}. */
    public final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();

    /** A comment posted to the program's thread; vpos is hundredths of a second since the program began. */
    public synchronized JSONObject addComment(Program program, String userId, String text) throws JSONException {
        List<JSONObject> thread = this.comments.computeIfAbsent(program.threadId, k -> new ArrayList<JSONObject>());
        JSONObject comment = new JSONObject().put("no", thread.size() + 1).put("text", text).put("userId", userId)
                .put("vpos", (System.currentTimeMillis() - program.beginTime) / 10).put("broadcaster", userId.equals(program.userId));
        thread.add(comment);
        program.commentCount++;
        return comment;
    }

    private Program findProgramByThread(String threadId) {
        for (Program program : this.programs.values()) {
            if (program.threadId.equals(threadId)) {
                return program;
            }
        }
        return null;
    }

    /** The comments after number "from" (a query parameter, 0 when absent). */
    private Reply comments(Call call) throws JSONException {
        String query = call.exchange.getRequestURI().getQuery();
        int from = query != null && query.startsWith("from=") ? Integer.parseInt(query.substring(5)) : 0;
        JSONArray list = new JSONArray();
        for (JSONObject comment : this.comments.getOrDefault(call.path.group(1), new ArrayList<JSONObject>())) {
            if (comment.getInt("no") > from) {
                list.put(comment);
            }
        }
        return ok(new JSONObject().put("comments", list));
    }

    /** Only the program's broadcaster may post, only while it is on air, and not an empty text. */
    private Reply postComment(Call call) throws JSONException {
        Program program = findProgramByThread(call.path.group(1));
        if (program == null) {
            return error(404, "NOT_FOUND", "No such thread: " + call.path.group(1));
        }
        if (!program.userId.equals(call.user.id)) {
            return error(403, "NOT_BROADCASTER", "Only the broadcaster may post here.");
        }
        if (!program.isOnAir(System.currentTimeMillis())) {
            return error(403, "PROGRAM_NOT_ON_AIR", "The program is not on air: " + program.id);
        }
        String text = call.json().optString("text");
        if (text.trim().isEmpty()) {
            return error(400, "INVALID_PARAMETER", "The comment is empty.");
        }
        return ok(new JSONObject().put("comment", addComment(program, call.user.id, text)));
    }

    private Reply user(Call call) throws JSONException {
        return ok(new JSONObject().put("user", new JSONObject().put("id", call.user.id)
                .put("nickname", call.user.nickname).put("premium", call.user.premium)));
    }

    private Reply page(Call call) {
        String html = this.pages.get(call.exchange.getRequestURI().getPath());
        return html == null ? error(404, "NOT_FOUND", "No such page.") : new Reply(200, html, "text/html; charset=utf-8");
    }

    // ---- live create ---------------------------------------------------------------------------

    /** The SDK's Twitter base URL property (see core.session.Environment); start() points it at TWITTER_PATH. */
    public static final String TWITTER_URL_PROPERTY = "solveren.twitter.url";
    public static final String TWITTER_PATH = "/twitter";
    /** Twitter: request tokens with their verifier once the user approved, access tokens by token, tweets. */
    public final Map<String, String[]> twitterRequestTokens = new HashMap<String, String[]>();
    public final Map<String, String> twitterAccessTokens = new HashMap<String, String>();
    public final List<String> tweets = new ArrayList<String>();

    private Reply userCommunities(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (Community community : new java.util.TreeMap<String, Community>(this.communities).values()) {
            if (community.ownerId.equals(call.user.id)) {
                list.put(new JSONObject().put("id", community.id).put("name", community.name).put("iconUrl", community.iconUrl));
            }
        }
        return ok(new JSONObject().put("communities", list));
    }

    private Reply createCommunity(Call call) throws JSONException {
        String name = call.json().optString("name").trim();
        if (name.isEmpty()) {
            return error(400, "INVALID_PARAMETER", "The community name is empty.");
        }
        Community community = addCommunity(call.user.id, name);
        return ok(new JSONObject().put("community", new JSONObject().put("id", community.id)
                .put("name", community.name).put("iconUrl", community.iconUrl)));
    }

    private Reply reservations(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (Program program : this.programs.values()) {
            if (program.userId.equals(call.user.id) && now < program.endTime) {
                list.put(new JSONObject().put("programId", program.id));
            }
        }
        return ok(new JSONObject().put("reservations", list));
    }

    private Reply createProgram(Call call) throws JSONException {
        JSONObject json = call.json();
        Reply refusal = broadcastable(call);
        String cause = new JSONObject(refusal.body).getJSONObject("data").optString("cause", null);
        Community community = this.communities.get(json.getString("communityId"));
        if ("OVERLAP_ANOTHER_PROGRAM".equals(cause)) {
            return error(409, "HAS_ALREADY_ANOTHER_LIVE", "Another program is on air.");
        } else if (cause != null) {
            return error(403, cause, "The user cannot broadcast now.");
        } else if (community == null || !community.ownerId.equals(call.user.id)) {
            return error(403, "NOT_BROADCASTABLE_COMMUNITY", "Not a community of the user.");
        }
        Program program = addProgram(call.user.id, community.id);
        program.title = json.getString("title");
        program.description = json.getString("description");
        program.category = json.getString("category");
        program.clientId = call.clientId();
        program.timeshiftEnabled = json.getBoolean("timeshiftEnabled");
        program.kaodashi = json.getBoolean("isKaodashi");
        JSONArray audiences = json.getJSONArray("permittedAudiences");
        for (int i = 0; i < audiences.length(); i++) {
            program.permittedAudiences.add(audiences.getString(i));
        }
        JSONArray tags = json.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            program.tags.add(new String[] {tags.getJSONObject(i).getString("type"), tags.getJSONObject(i).getString("text")});
        }
        return ok(new JSONObject().put("liveId", program.id));
    }

    /** A community's icon: a small PNG of a colour taken from its id. */
    private void icon(HttpExchange exchange) throws IOException {
        Matcher matcher = Pattern.compile("/community/([^/]*)/icon.png").matcher(exchange.getRequestURI().getPath());
        byte[] bytes = new byte[0];
        if (matcher.matches() && this.communities.containsKey(matcher.group(1))) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, matcher.group(1).hashCode() & 0xFFFFFF);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            bytes = png.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Twitter's OAuth sign-in (request token, authorise page, access token) and statuses/update. */
    private void twitter(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(TWITTER_PATH.length());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Reply reply;
        try {
            synchronized (this) {
                reply = twitterAnswer(exchange, path, body);
            }
        } catch (JSONException exception) {
            reply = twitterError(400, 32, "Could not authenticate you.");
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Reads each request's parameters from a JSON body, answers in JSON and checks no OAuth
     * signature. Twitter's OAuth 1.0a endpoints instead need signed requests, take form-encoded
     * parameters and return request and access tokens as form-encoded text.
     */
    private Reply twitterAnswer(HttpExchange exchange, String path, String body) throws JSONException {
        if (path.equals("/oauth/request_token")) {
            String token = UUID.randomUUID().toString();
            this.twitterRequestTokens.put(token, new String[] {new JSONObject(body).getString("oauth_callback"), null});
            return new Reply(200, new JSONObject().put("oauth_token", token).put("oauth_token_secret", UUID.randomUUID().toString())
                    .put("oauth_callback_confirmed", true).toString());
        } else if (path.equals("/oauth/authorize")) {
            // the page the user approves on: its link goes back to the app's callback with a verifier
            String token = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^oauth_token=", "");
            String[] request = this.twitterRequestTokens.get(token);
            if (request == null) {
                return new Reply(404, "<html><body>This page is no longer valid.</body></html>", "text/html; charset=utf-8");
            }
            // The verifier is made as soon as this page is fetched, with no sign-in or approval
            // step. Twitter issues it only after the signed-in user allows the app, in the
            // redirect to the callback.
            request[1] = UUID.randomUUID().toString();
            return new Reply(200, "<html><body><a id=\"allow\" href=\"" + request[0] + "?oauth_token=" + token
                    + "&oauth_verifier=" + request[1] + "\">Authorize app</a></body></html>", "text/html; charset=utf-8");
        } else if (path.equals("/oauth/access_token")) {
            JSONObject json = new JSONObject(body);
            String[] request = this.twitterRequestTokens.get(json.getString("oauth_token"));
            if (request == null || request[1] == null || !request[1].equals(json.getString("oauth_verifier"))) {
                return twitterError(401, 89, "Invalid or expired token.");
            }
            this.twitterRequestTokens.remove(json.getString("oauth_token"));
            String token = UUID.randomUUID().toString();
            // Names the accounts user0, user1 and so on by count, and the reply carries no
            // user_id, which Twitter's access-token reply includes along with the screen name.
            this.twitterAccessTokens.put(token, "user" + this.twitterAccessTokens.size());
            return new Reply(200, new JSONObject().put("oauth_token", token).put("oauth_token_secret", UUID.randomUUID().toString())
                    .put("screen_name", this.twitterAccessTokens.get(token)).toString());
        } else if (path.equals("/1.1/statuses/update.json")) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            // Takes the access token from a Bearer header, whereas Twitter's statuses/update needs
            // an OAuth 1.0a user-context signature, and an app-only Bearer token cannot post.
            if (!this.twitterAccessTokens.containsKey(authorization.replaceFirst("^Bearer ", ""))) {
                return twitterError(401, 89, "Invalid or expired token.");
            }
            String status = new JSONObject(body).getString("status");
            // Refuses a text that any account has already posted, whereas Twitter's duplicate
            // check is made per account.
            if (this.tweets.contains(status)) {
                return twitterError(403, 187, "Status is a duplicate.");
            }
            this.tweets.add(status);
            return new Reply(200, new JSONObject().put("id_str", String.valueOf(this.tweets.size())).put("text", status).toString());
        }
        return twitterError(404, 34, "Sorry, that page does not exist.");
    }

    private static Reply twitterError(int status, int code, String message) {
        try {
            return new Reply(status, new JSONObject().put("errors", new JSONArray().put(new JSONObject()
                    .put("code", code).put("message", message))).toString());
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    // ---- the sign-in flow: accounts, web sessions, the OAuth authorize page and its codes ------

    /** A user's sign-in: mail address, phone number (may be null), password, and the profile once registered. */
    public static final class Account {
        public final User user;
        public final String mailAddress;
        public final String tel;
        public final String password;
        public JSONObject profile;

        Account(User user, String mailAddress, String tel, String password) {
            this.user = user;
            this.mailAddress = mailAddress;
            this.tel = tel;
            this.password = password;
        }
    }

    /** The accounts by mail address. */
    public final Map<String, Account> accounts = new HashMap<String, Account>();
    /** The web sessions (the user_session cookie's value) signed in, with their account. */
    public final Map<String, Account> webSessions = new HashMap<String, Account>();
    /** The codes the authorize page gave and not yet exchanged: {userId, clientId, redirectUri}. */
    private final Map<String, String[]> codes = new HashMap<String, String[]>();

    public synchronized Account addAccount(User user, String mailAddress, String tel, String password) {
        Account account = new Account(user, mailAddress, tel, password);
        this.accounts.put(mailAddress, account);
        return account;
    }

    private Reply signedIn(Account account, JSONObject data) throws JSONException {
        String session = UUID.randomUUID().toString();
        this.webSessions.put(session, account);
        Reply reply = ok(data.put("session", session).put("mailAddress", account.mailAddress));
        reply.headers.put("Set-Cookie", "user_session=" + session + "; Path=/");
        return reply;
    }

    /** Sign-in with the mail address or the phone number, and the password: a new web session. */
    private Reply login(Call call) throws JSONException {
        JSONObject request = call.json();
        for (Account account : this.accounts.values()) {
            if ((request.optString("mailTel").equals(account.mailAddress) || request.optString("mailTel").equals(account.tel))
                    && request.optString("password").equals(account.password)) {
                return signedIn(account, new JSONObject());
            }
        }
        return error(400, "LOGIN_INVALID_CREDENTIAL", "The mail address, phone number or password is wrong.");
    }

    /** A new user with a generated password, signed in at once. */
    private Reply createAccount(Call call) throws JSONException {
        JSONObject request = call.json();
        String mail = request.optString("mailAddress");
        if (!mail.matches("[^@\\s]+@[^@\\s]+")) {
            return error(400, "ACCOUNT_CREATE_INVALID_MAIL", "Invalid mail address.");
        }
        if (this.accounts.containsKey(mail)) {
            return error(400, "ACCOUNT_CREATE_ALREADY_REGISTERED", "The mail address is already registered.");
        }
        if (request.optString("nickname").trim().isEmpty()) {
            return error(400, "ACCOUNT_CREATE_INVALID_NICKNAME", "The nickname is empty.");
        }
        String password = UUID.randomUUID().toString().substring(0, 8);
        Account account = addAccount(addUser(request.getString("nickname"), false), mail, null, password);
        return signedIn(account, new JSONObject().put("password", password));
    }

    /** The profile of the web session's account: sex, birthday and country, and the prefecture in Japan. */
    private Reply registerProfile(Call call) throws JSONException {
        JSONObject request = call.json();
        Account account = this.webSessions.get(request.optString("session"));
        if (account == null) {
            return error(401, "INVALID_SESSION", "Not signed in.");
        }
        if (!request.has("sex") || !request.has("birthday") || !request.has("country")
                || "JP".equals(request.getString("country")) && !request.has("prefecture")) {
            return error(400, "INVALID_PARAMETER", "The profile is not complete.");
        }
        request.remove("session");
        account.profile = request;
        return ok(new JSONObject());
    }

    /**
     * With the cookie of a signed-in web session, a known app is sent on to its redirect URI with a code;
     * otherwise the page asks to sign in.
     */
    private Reply authorize(Call call) throws Exception {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : call.exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        if (!this.apps.containsKey(query.get("client_id")) || !"code".equals(query.get("response_type"))) {
            return error(400, "INVALID_REQUEST", "Unknown client or response type.");
        }
        String cookies = call.exchange.getRequestHeaders().getFirst("Cookie");
        Matcher session = Pattern.compile("(?:^|;\\s*)user_session=([^;]*)").matcher(cookies == null ? "" : cookies);
        Account account = session.find() ? this.webSessions.get(session.group(1)) : null;
        if (account == null) {
            return new Reply(200, "<p>Please sign in to niconico.</p>", "text/html; charset=utf-8");
        }
        String code = UUID.randomUUID().toString();
        this.codes.put(code, new String[] {account.user.id, query.get("client_id"), query.get("redirect_uri")});
        Reply reply = new Reply(302, "", "text/html; charset=utf-8");
        // Sends back only the code: a state parameter in the query is not passed on, though an
        // OAuth 2.0 server returns it unchanged with the code.
        reply.headers.put("Location", query.get("redirect_uri") + "?code=" + code);
        return reply;
    }

    /** The authorization_code grant: a code of this app and redirect URI, once, for the user's token pair. */
    private Reply exchangeCode(App app, JSONObject request) throws JSONException {
        String[] grant = this.codes.remove(request.optString("code"));
        if (grant == null || !grant[1].equals(app.clientId) || !grant[2].equals(request.optString("redirectUri"))) {
            return error(400, "INVALID_GRANT", "The code is invalid or used.");
        }
        Token token = issueToken(grant[0], app.clientId);
        return ok(new JSONObject().put("accessToken", token.accessToken).put("refreshToken", token.refreshToken));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private Program findProgram(String id) {
        return this.programs.get(id);
    }

    private Reply programError(String id) {
        return id.matches("lv[0-9]+") ? error(404, "NOT_FOUND", "No such program: " + id)
                : error(400, "INVALID_PROGRAM_ID", "Invalid program id: " + id);
    }

    private static JSONObject counts(Program program) throws JSONException {
        return new JSONObject().put("watchCount", program.watchCount).put("commentCount", program.commentCount)
                .put("timeshiftReservationCount", program.timeshiftReservationCount);
    }

    private static String time(long millis) {
        return TIME_FORMAT.format(Instant.ofEpochMilli(millis));
    }

    public static Reply ok(JSONObject data) throws JSONException {
        return new Reply(200, new JSONObject().put("data", data).toString());
    }

    public static Reply error(int status, String code, String message) {
        try {
            return new Reply(status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString());
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private synchronized Reply answer(HttpExchange exchange, String body) {
        String path = exchange.getRequestURI().getPath();
        boolean pathKnown = false;
        for (Route route : this.routes) {
            Matcher matcher = route.path.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(exchange.getRequestMethod())) {
                continue;
            }
            if (this.maintenance && path.startsWith("/v1/")) {
                return error(503, "MAINTENANCE", "The service is under maintenance.");
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Token token = authorization == null ? null : this.tokens.get(authorization.replaceFirst("^Bearer ", ""));
            if (authorization == null && route.authRequired) {
                return error(401, "TOKEN_REQUIRED", "An access token is required.");
            }
            if (authorization != null && (token == null || token.expired)) {
                return error(401, "INVALID_TOKEN", "The access token is invalid or expired.");
            }
            if (token != null && this.requestLimit > 0) {
                Integer count = this.requestCounts.get(token.accessToken);
                this.requestCounts.put(token.accessToken, count == null ? 1 : count + 1);
                if (count != null && count >= this.requestLimit) {
                    return error(429, "TOO_MANY_REQUESTS", "Too many requests.");
                }
            }
            try {
                return route.endpoint.handle(new Call(exchange, matcher, body, token == null ? null : this.users.get(token.userId)));
            } catch (Exception exception) {
                return error(500, "INTERNAL_ERROR", exception.toString());
            }
        }
        return pathKnown ? error(405, "METHOD_NOT_ALLOWED", "Method not allowed.") : error(404, "NOT_FOUND", "No such path: " + path);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        Reply reply = answer(exchange, new String(body.toByteArray(), StandardCharsets.UTF_8));
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
