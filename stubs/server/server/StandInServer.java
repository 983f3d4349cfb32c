package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in for EmpowerJi's web server, which can't be had. It answers every endpoint of
 * constants.Constants (GET, parameters in the query string) with JSON shaped the way the app
 * parses it (the contract: reference/api.md), from the seed data in seed.json beside it plus
 * what users add while it runs. It listens on 127.0.0.1 only and serves one placeholder picture
 * and one short sound under /media/ for the image and audio URLs it hands out.
 *
 * Tests: StandInServer.ensureStarted() (starts once on the port of "empowerji.server", else
 * resets the data); start(port), stop(), reset(), setLatestVersion(code, name), stored(table).
 */
public class StandInServer {

    private static final String SEED = "stubs/server/server/seed.json";
    private static final String JSON = "application/json; charset=utf-8";
    // a server left running by another classloader (another Robolectric sandbox) is stopped through this
    private static final String HANDOVER = "empowerji.stand-in.stop";
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject o) -> o.optString("date"))
            .thenComparingInt(o -> o.optInt("id")).reversed();
    private static final byte[] PICTURE = picture(), AUDIO = audio();
    private static StandInServer shared;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private JSONObject db;
    private boolean stopped;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
        reset();
        http.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the server once per classloader on the port of "empowerji.server"; later calls reset its data. */
    public static synchronized StandInServer ensureStarted() {
        if (shared == null || shared.stopped) {
            URI uri = URI.create(System.getProperty("empowerji.server", "http://127.0.0.1:8765"));
            if (System.getProperties().get(HANDOVER) instanceof Runnable other) {
                other.run();
            }
            shared = start(uri.getPort() > 0 ? uri.getPort() : 8765);
            System.getProperties().put(HANDOVER, (Runnable) shared::stop);
        } else {
            shared.reset();
        }
        return shared;
    }

    public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            http.stop(0);
            pool.shutdownNow();
        }
    }

    /** Reloads the seed data: everything users added is dropped. */
    public synchronized void reset() {
        try {
            db = new JSONObject(readSeed());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stand-in server seed data: " + e, e);
        }
    }

    /** For tests: the latest app version that app_version reports (the seed says 1, the app's own). */
    public synchronized void setLatestVersion(int code, String name) {
        try {
            db.put("app_version", obj("version_code", code, "version_name", name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests: a copy of one table as the server holds it now (seed rows and what users added). */
    public synchronized JSONArray stored(String table) {
        try {
            return new JSONArray(db.getJSONArray(table).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readSeed() throws IOException {
        for (String p : new String[]{System.getProperty("empowerji.seed"), SEED, System.getProperty("basedir", ".") + "/" + SEED}) {
            if (p != null && Files.isRegularFile(Path.of(p))) {
                return Files.readString(Path.of(p));
            }
        }
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new FileNotFoundException(SEED);
            }
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                boolean sound = path.endsWith(".wav") || path.endsWith(".mp3");
                // Any path under /media/ gets the same bytes, whatever file it names, and names
                // ending in .mp3 also get the WAV tone, sent as audio/wav.
                send(ex, 200, sound ? "audio/wav" : "image/png", sound ? AUDIO : PICTURE);
                return;
            }
            JSONObject out = null;
            if (path.startsWith("/api/")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                synchronized (this) {
                    out = answer(path.substring(5), q);
                }
            }
            int code = out == null ? 404 : 200;
            send(ex, code, JSON, (out == null ? obj("error", "No such endpoint: " + path) : out).toString().getBytes(UTF_8));
        } catch (Exception e) {
            send(ex, 500, JSON, ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s.replace('+', ' '); // some values (passwords) come unencoded and may hold a bare %
        }
    }

    /** One request: its parameters, the user it names (or null) and the language to answer in. */
    private final class Req {
        final Map<String, String> q;
        final JSONObject user;
        final int lang;

        Req(Map<String, String> q) {
            this.q = q;
            user = find("users", q.get("user_id"));
            int l = num(q.get("lang_id"));
            if (l <= 0 && user != null) {
                l = user.optInt("lang_id");
            }
            lang = l > 0 && find("languages", l) != null ? l : 1;
        }

        String p(String k) {
            return q.getOrDefault(k, "").trim();
        }
    }

    private JSONObject answer(String name, Map<String, String> q) throws JSONException {
        Req r = new Req(q);
        return switch (name) {
            case "languages" -> languages(r);
            case "settings" -> settings(r);
            case "save_guest" -> saveGuest(r);
            case "save_token" -> saveToken(r);
            case "sign_in" -> signIn(r);
            case "signup" -> signUp(r);
            case "forgot_password" -> forgotPassword(r);
            case "update_profile" -> updateProfile(r);
            case "change_password" -> changePassword(r);
            case "home_category" -> homeCategory(r);
            case "categories" -> categories(r);
            case "subcategories" -> subcategories(r);
            case "update_feed_category" -> updateFeed(r);
            case "article_brief" -> articleBrief(r);
            case "article_full_list" -> obj("result", rows(byLang(articles(subtree(ids(r.p("cat_id")))), r.lang),
                    a -> pick(article(a, r), "id", "title", "image", "language")));
            case "cat_article" -> catArticle(r);
            case "article_detail" -> articleDetail(r, false);
            case "article_search_detail" -> articleDetail(r, true);
            case "article_search_list" -> articleSearch(r);
            case "home_search", "search", "more_search" -> search(r);
            case "myfeed_list" -> obj("result", rows(byLang(articles(subtree(ids(r.user != null ? catIds(r.user) : defaults()))), r.lang),
                    a -> pick(article(a, r), "id", "title", "image", "cat_id", "language")));
            case "bookmark_list" -> bookmarks(r);
            case "update_bookmark" -> toggleBookmark(r);
            case "get_comments" -> comments(r);
            case "post_comments" -> postComment(r);
            case "community_article_list" -> communityPosts(r);
            case "share_community" -> shareCommunity(r);
            case "add_likes" -> like(r);
            case "gallery" -> gallery(r);
            case "offers" -> offers(r);
            case "offer_click" -> offerClick(r);
            case "packages" -> packages(r);
            case "request_trial" -> requestTrial(r);
            case "update_package" -> updatePackage(r);
            case "static_pages" -> obj("result", rows(all("static_pages"),
                    pg -> obj("id", pg.optInt("id"), "page_name", t(pg, "name", r.lang), "page_content", t(pg, "content", r.lang))));
            case "static_page" -> staticPage(r);
            case "get_support_text" -> supportText(r);
            case "feedback" -> feedback(r);
            case "request" -> request(r);
            case "messages" -> messages(r);
            case "notification_count" -> notificationCount(r);
            case "app_version" -> appVersion();
            default -> null;
        };
    }

    // ---- languages, settings, devices

    private JSONObject languages(Req r) throws JSONException {
        boolean chooser = "lang_chooser".equals(r.p("from")); // the chooser lists only the real languages
        JSONArray out = new JSONArray();
        for (JSONObject l : all("languages")) {
            if (!chooser || l.optInt("id") > 0) {
                out.put(pick(l, "id", "language", "reg_language"));
            }
        }
        return obj("result", out);
    }

    private JSONObject settings(Req r) throws JSONException {
        JSONObject s = loc(db.getJSONObject("settings"), r.lang), plan = activePlan(r.user);
        s.put("current_package_id", plan == null ? "NA" : String.valueOf(plan.optInt("package_id")));
        s.put("current_package_name", plan == null ? "NA" : plan.optString("package_name"));
        return wrap("settings", s);
    }

    private JSONObject saveGuest(Req r) throws JSONException {
        if (r.p("device_id").isEmpty()) {
            return result("status", "error", "message", "No device id");
        }
        device(r.p("device_id")).put("user_id", "").put("token", r.p("token")).put("lang_id", r.lang).put("device", r.p("device"));
        return result("status", "success");
    }

    private JSONObject saveToken(Req r) throws JSONException {
        if (r.user == null) {
            return result("status", "error", "message", "Unknown user");
        }
        int l = num(r.p("lang_id"));
        if (l == 0 || l > 0 && find("languages", l) != null) {
            r.user.put("lang_id", l); // the only way a language change made in the app reaches the server
        }
        if (!r.p("device_id").isEmpty()) {
            device(r.p("device_id")).put("user_id", r.user.optInt("id")).put("token", r.p("token"))
                    .put("lang_id", r.lang).put("device", r.p("device"));
        }
        return result("status", "success");
    }

    private JSONObject device(String id) throws JSONException {
        for (JSONObject d : all("devices")) {
            if (d.optString("device_id").equals(id)) {
                return d;
            }
        }
        JSONObject d = obj("device_id", id);
        db.getJSONArray("devices").put(d);
        return d;
    }

    // ---- users

    private JSONObject signIn(Req r) throws JSONException {
        String name = r.p("username"), password = r.q.getOrDefault("password", "");
        for (JSONObject u : all("users")) {
            if (!name.isEmpty() && (name.equalsIgnoreCase(u.optString("email")) || name.equals(u.optString("mobile_number")))
                    && password.equals(u.optString("password"))) {
                return result("login_status", "success", "message", "Welcome back", "user_id", u.optInt("id"), "name", u.optString("name"),
                        "mobile_number", u.optString("mobile_number"), "email", u.optString("email"), "cat_ids", catIds(u),
                        "support", u.optString("support"), "keep_going", u.optString("keep_going"), "city", u.optString("city"),
                        "age_group", u.optString("age_group"), "lang_id", u.optInt("lang_id"), "language", u.optString("language_other"));
            }
        }
        return result("login_status", "failed", "message", "Invalid username or password");
    }

    private JSONObject signUp(Req r) throws JSONException {
        String name = r.p("full_name"), email = r.p("email"), mobile = r.p("mobile_number"), password = r.q.getOrDefault("password", "");
        String problem = name.isEmpty() ? "Please enter your name" : mobile.isEmpty() ? "Please enter your mobile number"
                : password.length() < 6 ? "The password must have at least 6 characters" : taken(email, mobile, -1);
        if (problem != null) {
            return result("signup_status", "failed", "message", problem);
        }
        int id = nextId("users"), l = num(r.p("lang_id"));
        db.getJSONArray("users").put(obj("id", id, "name", name, "email", email, "mobile_number", mobile, "password", password,
                "city", r.p("city"), "age_group", r.p("age_group"), "lang_id", l < 0 ? 1 : l, "language_other", r.p("language_other"),
                "cat_ids", defaults(), "support", "", "keep_going", ""));
        return result("signup_status", "success", "message", "Your account has been created", "user_id", id, "cat_ids", defaults());
    }

    private JSONObject forgotPassword(Req r) throws JSONException {
        String email = r.p("email");
        for (JSONObject u : all("users")) {
            if (!email.isEmpty() && email.equalsIgnoreCase(u.optString("email"))) {
                // Nothing is sent from here: the reply only says that instructions went out, and
                // no password is changed.
                return result("status", "success", "message", "Password reset instructions have been sent to " + email);
            }
        }
        return result("status", "error", "message", "No account found with this e-mail");
    }

    private JSONObject updateProfile(Req r) throws JSONException {
        String name = r.p("name"), email = r.p("email"), mobile = r.p("mobile_number");
        String problem = r.user == null ? "Please sign in again" : name.isEmpty() ? "Please enter your name"
                : mobile.isEmpty() ? "Please enter your mobile number" : taken(email, mobile, r.user.optInt("id"));
        if (problem != null) {
            return wrap("response", obj("status", "error", "message", problem));
        }
        r.user.put("name", name).put("email", email).put("mobile_number", mobile).put("city", r.p("city"))
                .put("age_group", r.p("age_group")).put("language_other", r.p("language_other"));
        int l = num(r.p("lang_id"));
        if (l == 0 || l > 0 && find("languages", l) != null) {
            r.user.put("lang_id", l);
        }
        return wrap("response", obj("status", "success", "message", "Your profile has been updated"));
    }

    private JSONObject changePassword(Req r) throws JSONException {
        String current = r.q.getOrDefault("cur_pass", ""), fresh = r.q.getOrDefault("new_pass", "");
        if (r.user == null || !current.equals(r.user.optString("password"))) {
            return obj("status", "Failed", "message", "Current password is incorrect");
        }
        if (fresh.length() < 6) {
            return obj("status", "Failed", "message", "The new password must have at least 6 characters");
        }
        r.user.put("password", fresh);
        return obj("status", "Success", "message", "Your password has been changed");
    }

    /** A message if the mobile number or the (non-empty) e-mail belongs to another user, else null. */
    private String taken(String email, String mobile, int self) {
        for (JSONObject u : all("users")) {
            if (u.optInt("id") != self && mobile.equals(u.optString("mobile_number"))) {
                return "This mobile number is already registered";
            }
            if (u.optInt("id") != self && !email.isEmpty() && email.equalsIgnoreCase(u.optString("email"))) {
                return "This e-mail is already registered";
            }
        }
        return null;
    }

    private String catIds(JSONObject user) {
        return user.optString("cat_ids").isEmpty() ? defaults() : user.optString("cat_ids");
    }

    private String defaults() {
        return db.optJSONObject("settings").optString("default_categories");
    }

    // ---- categories

    private JSONObject homeCategory(Req r) throws JSONException {
        return obj("categories", rows(all("categories").stream().filter(c -> c.optBoolean("home")).toList(), c -> catRow(c, r.lang)));
    }

    private JSONObject categories(Req r) throws JSONException {
        String id = r.p("cat_id"); // one id: its children; a comma list ("59,60,1"): those categories themselves
        List<JSONObject> cats = id.contains(",") ? ids(id).stream().map(i -> find("categories", i)).filter(Objects::nonNull).toList()
                : children(num(id));
        return cats.isEmpty() ? wrap("categories", obj("message", "No categories found")) : obj("categories", rows(cats, c -> catRow(c, r.lang)));
    }

    private JSONObject subcategories(Req r) throws JSONException {
        JSONArray tree = new JSONArray();
        for (JSONObject top : children(0)) {
            if (top.optBoolean("feed", true)) {
                flatten(top, tree, r.lang, "no");
            }
        }
        return obj("category", tree, "user_catgories", new JSONArray().put(obj("cat_ids", r.user != null ? catIds(r.user) : defaults())));
    }

    private void flatten(JSONObject c, JSONArray out, int lang, String sub) throws JSONException {
        out.put(pick(catRow(c, lang), "id", "parent_id", "name", "sub_exists").put("sub", sub));
        for (JSONObject child : children(c.optInt("id"))) {
            flatten(child, out, lang, "yes");
        }
    }

    private JSONObject updateFeed(Req r) throws JSONException {
        if (r.user == null) {
            return result("message", "Please sign in to save your feed");
        }
        String list = ids(r.p("cat_id")).stream().filter(i -> find("categories", i) != null).map(String::valueOf).collect(Collectors.joining(","));
        if (list.isEmpty()) {
            return result("message", "Please choose at least one category");
        }
        r.user.put("cat_ids", list);
        return result("message", "Your feed is updated");
    }

    private JSONObject catRow(JSONObject c, int lang) throws JSONException {
        return pick(loc(c, lang), "id", "name", "description", "image")
                .put("parent_id", String.valueOf(c.optInt("parent_id")))
                .put("sub_exists", children(c.optInt("id")).isEmpty() ? "no" : "yes");
    }

    private List<JSONObject> children(int id) {
        return all("categories").stream().filter(c -> c.optInt("parent_id") == id).toList();
    }

    private Set<Integer> subtree(Collection<Integer> roots) {
        Set<Integer> found = new LinkedHashSet<>();
        Deque<Integer> todo = new ArrayDeque<>(roots);
        while (!todo.isEmpty()) {
            int id = todo.pop();
            if (found.add(id)) {
                children(id).forEach(c -> todo.add(c.optInt("id")));
            }
        }
        return found;
    }

    private Set<Integer> everyCategory() {
        return all("categories").stream().map(c -> c.optInt("id")).collect(Collectors.toSet());
    }

    // ---- articles

    private JSONObject articleBrief(Req r) throws JSONException {
        List<JSONObject> list = byLang(articles(subtree(ids(r.p("cat_id")))), r.lang);
        List<JSONObject> first = list.stream().filter(a -> a.optBoolean("featured")).toList();
        if (first.isEmpty()) {
            first = list.stream().limit(3).toList();
        }
        List<JSONObject> firstRow = first;
        List<JSONObject> most = list.stream().filter(a -> a.optInt("views") > 0)
                .sorted(Comparator.comparingInt((JSONObject a) -> a.optInt("views")).reversed()).limit(5).toList();
        Row row = a -> pick(article(a, r), "id", "title", "image", "paid");
        return obj("first_row_articles", orNone(rows(firstRow, row), "message", "No articles"),
                "second_row_articles", orNone(rows(list.stream().filter(a -> !firstRow.contains(a)).toList(), row), "message", "No articles"),
                "mostviewd_articles", orNone(rows(most, row), "message", "No articles"),
                "all_article_ids", rows(list, a -> obj("id", a.optInt("id"))));
    }

    private JSONObject catArticle(Req r) throws JSONException {
        List<JSONObject> inCat = articles(subtree(ids(r.p("cat_id")))), mine = byLang(inCat, r.lang);
        Row row = a -> pick(article(a, r), "id", "title", "image", "language", "is_group", "video_count", "video_ids", "paid");
        JSONArray out = rows(mine, row);
        List<JSONObject> others = inCat.stream().filter(a -> !mine.contains(a)).toList();
        if (!mine.isEmpty() && !others.isEmpty()) {
            // the rest under the app's "Other languages" header row (id 0)
            out.put(obj("id", 0, "title", "", "image", "", "language", "", "is_group", "", "video_count", "", "video_ids", "", "paid", ""));
            for (JSONObject a : others) {
                out.put(row.of(a));
            }
        }
        return out.length() == 0 ? result("error", "No articles found") : obj("result", out);
    }

    private JSONObject articleDetail(Req r, boolean search) throws JSONException {
        JSONObject a = find("articles", r.p("article_id"));
        if (a == null) {
            return obj("article", new JSONArray().put(obj("message", "Article not found")), "more_articles", new JSONArray());
        }
        a.put("views", a.optInt("views") + 1);
        int id = a.optInt("id");
        JSONObject row = pick(article(a, r), "id", "content_owner", "title", "description", "external_link", "youtube_link", "image",
                        "date", "category_name")
                .put("comments", a.optBoolean("comments", true) ? "yes" : "no")
                .put("bookmark", r.user != null && bookmark(r.user, id) >= 0 ? "yes" : "no");
        List<JSONObject> more;
        if (search && !r.p("search_ids").isEmpty()) { // the listed ids in their order; junk and duplicates dropped
            more = ids(r.p("search_ids")).stream().map(i -> find("articles", i)).filter(Objects::nonNull).toList();
        } else {
            int cat = find("categories", r.p("cat_id")) != null ? num(r.p("cat_id")) : a.optInt("cat_id");
            more = byLang(articles(subtree(List.of(cat))), r.lang);
        }
        return obj("article", new JSONArray().put(row), "more_articles",
                rows(more.stream().filter(m -> m.optInt("id") != id).toList(), m -> pick(article(m, r), "id", "title", "image", "paid")));
    }

    private JSONObject articleSearch(Req r) throws JSONException {
        String text = r.p("search_txt").toLowerCase(Locale.ROOT);
        List<JSONObject> hits = text.isEmpty() ? List.of() : searchable(articles(everyCategory()), r.lang).stream()
                .filter(a -> matches(a, text, r.lang, "title", "description")).toList();
        return hits.isEmpty() ? result("message", "No results found")
                : obj("result", rows(hits, a -> pick(article(a, r), "id", "cat_id", "cat_name", "title", "image", "language")));
    }

    /** home_search, search and more_search: categories by name and articles/community posts by text, within cat_id. */
    private JSONObject search(Req r) throws JSONException {
        String text = r.p("text").toLowerCase(Locale.ROOT);
        List<Integer> roots = ids(r.p("cat_id"));
        Set<Integer> scope = roots.isEmpty() ? everyCategory() : subtree(roots);
        List<JSONObject> cats = text.isEmpty() ? List.of() : all("categories").stream()
                .filter(c -> scope.contains(c.optInt("id")) && !roots.contains(c.optInt("id")) && matches(c, text, r.lang, "name")).toList();
        List<JSONObject> found = new ArrayList<>();
        if (!text.isEmpty()) {
            found.addAll(searchable(articles(scope), r.lang).stream().filter(a -> matches(a, text, r.lang, "title", "description")).toList());
            found.addAll(searchable(posts(scope), r.lang).stream()
                    .filter(p -> matches(p, text, r.lang, "title", "article", "submitted_by")).toList());
            found.sort(NEWEST);
        }
        Row row = o -> pick(o.has("article") ? post(o, r.lang) : article(o, r),
                "id", "title", "text", "language", "image", "submitted_by", "likes", "paid");
        return obj("categories", orNone(rows(cats, c -> catRow(c, r.lang)), "message", "No categories found"),
                "articles", orNone(rows(found, row), "message", "No articles found"));
    }

    private JSONObject bookmarks(Req r) throws JSONException {
        if (r.user == null) {
            return result("status", "error", "message", "Please sign in to see your bookmarks");
        }
        JSONArray out = new JSONArray();
        List<JSONObject> marks = all("bookmarks");
        for (int i = marks.size() - 1; i >= 0; i--) { // newest first
            JSONObject a = find("articles", marks.get(i).optInt("article_id"));
            if (a != null && marks.get(i).optInt("user_id") == r.user.optInt("id")) {
                out.put(pick(article(a, r), "id", "cat_id", "cat_name", "title", "image", "language"));
            }
        }
        return out.length() == 0 ? result("status", "error", "message", "No bookmarks found") : obj("result", out);
    }

    private JSONObject toggleBookmark(Req r) throws JSONException {
        JSONObject a = find("articles", r.p("article_id"));
        if (r.user == null || a == null) {
            return result("status", "error", "action", "", "message", r.user == null ? "Please sign in to bookmark articles" : "Article not found");
        }
        int at = bookmark(r.user, a.optInt("id"));
        if (at >= 0) {
            db.getJSONArray("bookmarks").remove(at);
            return result("status", "success", "action", "removed", "message", "Bookmark removed");
        }
        db.getJSONArray("bookmarks").put(obj("user_id", r.user.optInt("id"), "article_id", a.optInt("id")));
        return result("status", "success", "action", "added", "message", "Bookmark added");
    }

    private int bookmark(JSONObject user, int article) {
        List<JSONObject> marks = all("bookmarks");
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).optInt("user_id") == user.optInt("id") && marks.get(i).optInt("article_id") == article) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject comments(Req r) throws JSONException {
        int id = num(r.p("article_id"));
        List<JSONObject> list = all("comments").stream().filter(c -> c.optInt("article_id") == id).sorted(NEWEST).toList();
        return list.isEmpty() ? wrap("comments", obj("message", "No comments yet"))
                : obj("comments", rows(list, c -> obj("id", c.optInt("id"), "user_name", c.optString("user_name"),
                        "comment", c.optString("comment"), "date", shown(c.optString("date")))));
    }

    private JSONObject postComment(Req r) throws JSONException {
        JSONObject a = find("articles", r.p("article_id"));
        String text = r.p("comment");
        String problem = r.user == null ? "Please sign in to comment" : a == null ? "Article not found"
                : !a.optBoolean("comments", true) ? "Comments are closed for this article" : text.isEmpty() ? "Please write a comment" : null;
        if (problem != null) {
            return wrap("comment", obj("error", problem));
        }
        db.getJSONArray("comments").put(obj("id", nextId("comments"), "article_id", a.optInt("id"), "user_id", r.user.optInt("id"),
                "user_name", r.user.optString("name"), "comment", text, "date", LocalDate.now().toString()));
        return wrap("comment", obj("success", "Thank you, your comment has been posted"));
    }

    /** Articles of these categories, newest first. */
    private List<JSONObject> articles(Collection<Integer> cats) {
        return all("articles").stream().filter(a -> cats.contains(a.optInt("cat_id"))).sorted(NEWEST).toList();
    }

    /** Every field a screen may ask of an article, localized; callers pick their keys. */
    private JSONObject article(JSONObject a, Req r) throws JSONException {
        JSONObject out = loc(a, r.lang), cat = find("categories", a.optInt("cat_id"));
        String parts = a.optString("video_ids");
        String catName = cat == null ? "" : t(cat, "name", r.lang);
        return out.put("language", languageName(a)).put("cat_id", a.optInt("cat_id")).put("cat_name", catName).put("category_name", catName)
                .put("paid", a.optBoolean("premium") && activePlan(r.user) == null ? "paid" : "free")
                .put("is_group", parts.isEmpty() ? "no" : "yes").put("video_count", parts.isEmpty() ? "0" : "" + parts.split(",").length)
                .put("video_ids", parts).put("text", out.optString("description")).put("submitted_by", "").put("likes", "0")
                .put("date", shown(a.optString("date")));
    }

    // ---- community and gallery

    private JSONObject communityPosts(Req r) throws JSONException {
        List<JSONObject> list = byLang(posts(subtree(ids(r.p("cat_id")))), r.lang);
        return list.isEmpty() ? result("error", "No posts yet in this category")
                : obj("result", rows(list, p -> pick(post(p, r.lang), "id", "title", "article", "image", "submitted_by", "language", "likes")));
    }

    private JSONObject shareCommunity(Req r) throws JSONException {
        JSONObject cat = find("categories", r.p("cat_id"));
        String title = r.p("title"), body = r.p("article");
        String problem = r.user == null ? "Please sign in to share with the community"
                : cat == null || cat.optInt("id") == 63 || !subtree(List.of(63)).contains(cat.optInt("id")) ? "Please choose a community category"
                : title.isEmpty() ? "Please enter a title" : body.isEmpty() ? "Please write your article" : null;
        if (problem != null) {
            return result("status", "error", "message", problem);
        }
        db.getJSONArray("community_posts").put(obj("id", nextId("community_posts", "pictures"), "cat_id", cat.optInt("id"), "lang_id", r.lang,
                "date", LocalDate.now().toString(), "likes", 0, "submitted_by", r.user.optString("name"), "user_id", r.user.optInt("id"),
                "title", title, "article", body, "image", ""));
        return result("status", "success", "message", "Thank you for sharing with the community");
    }

    private List<JSONObject> posts(Collection<Integer> cats) {
        return all("community_posts").stream().filter(p -> cats.contains(p.optInt("cat_id"))).sorted(NEWEST).toList();
    }

    private JSONObject post(JSONObject p, int lang) throws JSONException {
        JSONObject out = loc(p, lang);
        return out.put("language", languageName(p)).put("likes", String.valueOf(p.optInt("likes")))
                .put("text", out.optString("article")).put("paid", "free");
    }

    /** Likes of a community post or a gallery picture (one id space); no user is sent, so they just count. */
    private JSONObject like(Req r) throws JSONException {
        JSONObject item = find("community_posts", r.p("id"));
        item = item != null ? item : find("pictures", r.p("id"));
        if (item == null) {
            return result("status", "error", "message", "Item not found", "likes", "0");
        }
        int step = "yes".equals(r.p("action")) ? 1 : "no".equals(r.p("action")) ? -1 : 0;
        item.put("likes", Math.max(0, item.optInt("likes") + step));
        return result("status", "success", "likes", String.valueOf(item.optInt("likes")));
    }

    private JSONObject gallery(Req r) throws JSONException {
        Set<Integer> cats = subtree(ids(r.p("cat_id")));
        List<JSONObject> list = all("pictures").stream().filter(p -> cats.contains(p.optInt("cat_id"))).toList();
        return list.isEmpty() ? result("message", "No pictures yet")
                : obj("result", rows(list, p -> pick(loc(p, r.lang), "id", "image", "user", "title", "thumb")
                        .put("likes", String.valueOf(p.optInt("likes")))));
    }

    // ---- offers

    private JSONObject offers(Req r) throws JSONException {
        List<JSONObject> pool = byLang(all("offers"), r.lang);
        if (pool.isEmpty()) {
            return obj("result", new JSONArray().put(obj("status", "error", "error", "No offers found")),
                    "catgory", new JSONArray().put(obj("status", "none")));
        }
        int cat = num(r.p("cat_id"));
        List<JSONObject> list = pool.stream().filter(o -> cat <= 0 || o.optInt("cat_id") == cat).toList();
        JSONArray out = list.isEmpty() ? new JSONArray().put(obj("status", "error", "error", "No offers in this category"))
                : rows(list, o -> {
                    JSONObject oc = find("offer_categories", o.optInt("cat_id"));
                    return pick(loc(o, r.lang), "id", "title", "description", "thumb", "image", "brand_logo", "brand_name", "date", "offer_url")
                            .put("category", oc == null ? "" : t(oc, "name", r.lang));
                });
        return obj("result", out, "catgory", rows(all("offer_categories"), c -> pick(loc(c, r.lang), "id", "name")));
    }

    private JSONObject offerClick(Req r) throws JSONException {
        String id = r.p("id"), type = r.p("type");
        if (id.isEmpty()) {
            return result("status", "error", "message", "No offer id");
        }
        db.getJSONArray("offer_clicks").put(obj("id", id, "type", type, "device_id", r.p("device_id"), "user_id", r.p("user_id"),
                "date", LocalDate.now().toString()));
        long clicks = all("offer_clicks").stream().filter(c -> c.optString("id").equals(id) && c.optString("type").equals(type)).count();
        return result("status", "success", "clicks", (int) clicks);
    }

    // ---- packages

    private JSONObject packages(Req r) throws JSONException {
        JSONArray list = rows(all("packages"), pk -> pick(loc(pk, r.lang), "id", "name", "short_desc_title1", "short_desc", "short_desc_title2",
                "short_desc2", "price", "feature1", "feature2", "feature3", "feature4", "feature5", "payment_duration", "video_url",
                "trial_period", "duration", "final_amount").put("trial_requested", trialRequested(r.user, pk.optInt("id")) ? "yes" : "no"));
        JSONObject plan = latestPlan(r.user);
        JSONObject active = plan == null ? obj("status", "none")
                : obj("id", plan.optInt("package_id"), "package_name", plan.optString("package_name"), "start_date", plan.optString("start_date"),
                        "end_date", plan.optString("end_date"), "validity", activePlan(r.user) != null ? "active" : "expired");
        return obj("result", list, "active_package", new JSONArray().put(active));
    }

    private JSONObject requestTrial(Req r) throws JSONException {
        JSONObject pk = find("packages", r.p("package_id"));
        String problem = r.user == null ? "Please sign in to ask for a trial" : pk == null ? "No such package"
                : trialRequested(r.user, pk.optInt("id")) ? "You have already asked for a trial of this package"
                : activePlan(r.user) != null ? "You already have an active plan" : null;
        if (problem != null) {
            return result("error", problem);
        }
        // The trial request is only stored as a row; it grants no plan, and no one is told of it.
        db.getJSONArray("trials").put(obj("user_id", r.user.optInt("id"), "package_id", pk.optInt("id"),
                "period", r.p("period").isEmpty() ? pk.optString("trial_period") : r.p("period"), "date", LocalDate.now().toString()));
        return result("message", "Your trial request has been sent. We will get back to you soon.");
    }

    private JSONObject updatePackage(Req r) throws JSONException {
        JSONObject pk = find("packages", r.p("package_id"));
        if (r.user == null || pk == null) {
            return result("error", r.user == null ? "Please sign in to buy a plan" : "No such package");
        }
        // No payment is checked, so any signed-in user who names a package gets that plan straight
        // away; payment_from and purchase_type are only stored.
        JSONObject current = activePlan(r.user);
        boolean renew = current != null && current.optInt("package_id") == pk.optInt("id"); // renewing extends the running plan
        LocalDate from = renew ? LocalDate.parse(current.optString("end_date")) : LocalDate.now();
        String end = from.plusDays(pk.optInt("validity_days", 30)).toString(), name = t(pk, "name", r.lang);
        db.getJSONArray("subscriptions").put(obj("user_id", r.user.optInt("id"), "package_id", pk.optInt("id"), "package_name", name,
                "start_date", renew ? current.optString("start_date") : LocalDate.now().toString(), "end_date", end,
                "payment_from", r.p("payment_from"), "purchase_type", r.p("purchase_type"), "device", r.p("device")));
        return result("success", "Your " + name + " plan is active", "end_date", end);
    }

    private boolean trialRequested(JSONObject user, int pack) {
        return user != null && all("trials").stream().anyMatch(t -> t.optInt("user_id") == user.optInt("id") && t.optInt("package_id") == pack);
    }

    private JSONObject latestPlan(JSONObject user) {
        JSONObject last = null;
        for (JSONObject s : all("subscriptions")) {
            if (user != null && s.optInt("user_id") == user.optInt("id")) {
                last = s;
            }
        }
        return last;
    }

    private JSONObject activePlan(JSONObject user) {
        JSONObject plan = latestPlan(user);
        return plan != null && !LocalDate.parse(plan.optString("end_date")).isBefore(LocalDate.now()) ? plan : null;
    }

    // ---- pages, feedback, requests, messages, version

    private JSONObject staticPage(Req r) throws JSONException {
        JSONObject pg = find("static_pages", r.p("page_id"));
        return wrap("page", pg == null ? obj("title", "Page not found", "page_content", "")
                : obj("title", t(pg, "name", r.lang), "page_content", t(pg, "content", r.lang)));
    }

    private JSONObject supportText(Req r) throws JSONException {
        JSONObject support = find("static_pages", 3), keepGoing = find("static_pages", 4);
        return obj("status", new JSONArray().put(obj("status", "success")),
                "support", new JSONArray().put(obj("page_content", support == null ? "" : t(support, "content", r.lang))),
                "keep_going", new JSONArray().put(obj("page_content", keepGoing == null ? "" : t(keepGoing, "content", r.lang))));
    }

    private JSONObject feedback(Req r) throws JSONException {
        String text = r.p("feedback");
        if (r.user == null || text.isEmpty()) {
            return result("status", "error", "message", r.user == null ? "Please sign in to send feedback" : "Please write your feedback");
        }
        db.getJSONArray("feedback").put(obj("user_id", r.user.optInt("id"), "feedback", text, "lang_id", r.lang,
                "click_from", r.p("click_from"), "plan_name", r.p("plan_name"), "date", LocalDate.now().toString()));
        return result("status", "success", "message", "Thank you for your feedback");
    }

    private JSONObject request(Req r) throws JSONException {
        String type = r.p("req_type");
        if (r.user == null || !type.equals("support") && !type.equals("keep_going")) {
            return result("status", "failure", "message", r.user == null ? "Please sign in first" : "Unknown request");
        }
        // Only a row is stored and the user's flag is set to "yes"; no call is arranged, whatever
        // the reply says.
        db.getJSONArray("requests").put(obj("user_id", r.user.optInt("id"), "req_type", type, "lang_id", r.lang, "date", LocalDate.now().toString()));
        r.user.put(type, "yes");
        return result("status", "success", "message", (type.equals("support") ? "Support-ji" : "Keep going-ji") + " will call you soon",
                "support", r.user.optString("support"), "keep_going", r.user.optString("keep_going"));
    }

    private List<JSONObject> messageList(Req r) {
        return byLang(all("messages"), r.lang).stream().sorted(Comparator.comparingInt((JSONObject m) -> m.optInt("id")).reversed()).toList();
    }

    private JSONObject messages(Req r) throws JSONException {
        List<JSONObject> list = messageList(r);
        return list.isEmpty() ? result("message", "No messages")
                : obj("result", rows(list, m -> pick(loc(m, r.lang), "id", "title", "description", "date", "time")));
    }

    private JSONObject notificationCount(Req r) throws JSONException {
        String device = r.p("device_id");
        List<JSONObject> list = messageList(r);
        Set<Integer> read = all("message_reads").stream().filter(m -> m.optString("device_id").equals(device))
                .map(m -> m.optInt("message_id")).collect(Collectors.toSet());
        if ("yes".equals(r.p("read"))) {
            for (JSONObject m : list) {
                if (read.add(m.optInt("id"))) {
                    db.getJSONArray("message_reads").put(obj("device_id", device, "message_id", m.optInt("id")));
                }
            }
        }
        return result("count", (int) list.stream().filter(m -> !read.contains(m.optInt("id"))).count());
    }

    private JSONObject appVersion() throws JSONException {
        JSONObject v = db.getJSONObject("app_version");
        return result("version_code", v.optInt("version_code"), "version_name", v.optString("version_name"),
                "message", "A new version of EmpowerJi is available.");
    }

    // ---- data helpers

    private interface Row {
        JSONObject of(JSONObject item) throws JSONException;
    }

    private List<JSONObject> all(String table) {
        JSONArray a = db.optJSONArray(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optJSONObject(i));
        }
        return list;
    }

    private JSONObject find(String table, Object id) {
        int n = num(id);
        for (JSONObject o : all(table)) {
            if (n >= 0 && o.optInt("id", -1) == n) {
                return o;
            }
        }
        return null;
    }

    private int nextId(String... tables) {
        int max = 0;
        for (String table : tables) {
            for (JSONObject o : all(table)) {
                max = Math.max(max, o.optInt("id"));
            }
        }
        return max + 1;
    }

    private String languageName(JSONObject item) {
        JSONObject l = find("languages", item.optInt("lang_id", 1));
        return l == null ? "" : l.optString("reg_language");
    }

    /** Per category: the items in the language asked for, or the English ones where a category has none. */
    private static List<JSONObject> byLang(List<JSONObject> items, int lang) {
        Set<Integer> covered = items.stream().filter(o -> o.optInt("lang_id", 1) == lang).map(o -> o.optInt("cat_id"))
                .collect(Collectors.toSet());
        return items.stream().filter(o -> o.optInt("lang_id", 1) == lang
                || o.optInt("lang_id", 1) == 1 && !covered.contains(o.optInt("cat_id"))).toList();
    }

    /** Searches look at the language asked for and at English. */
    private static List<JSONObject> searchable(List<JSONObject> items, int lang) {
        return items.stream().filter(o -> o.optInt("lang_id", 1) == lang || o.optInt("lang_id", 1) == 1).toList();
    }

    private boolean matches(JSONObject o, String text, int lang, String... keys) {
        for (String k : keys) {
            try {
                if (t(o, k, lang).replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT).contains(text)) {
                    return true;
                }
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    /** A copy in one language: {"1": "..", "2": ".."} texts become the language's text (English if missing), /media/ paths absolute URLs. */
    private JSONObject loc(JSONObject o, int lang) throws JSONException {
        return (JSONObject) out(o, lang);
    }

    private String t(JSONObject o, String key, int lang) throws JSONException {
        Object v = o.opt(key);
        return v == null ? "" : String.valueOf(out(v, lang));
    }

    private Object out(Object v, int lang) throws JSONException {
        if (v instanceof JSONObject o) {
            boolean texts = o.length() > 0;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                texts &= it.next().matches("\\d+");
            }
            if (texts) {
                return o.has("" + lang) ? o.getString("" + lang) : o.optString("1");
            }
            JSONObject copy = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                copy.put(k, out(o.get(k), lang));
            }
            return copy;
        }
        if (v instanceof JSONArray a) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                copy.put(out(a.get(i), lang));
            }
            return copy;
        }
        return v instanceof String s && s.startsWith("/media/") ? base + s : v;
    }

    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            Object v = src.opt(k);
            o.put(k, v == null || v == JSONObject.NULL ? "" : v);
        }
        return o;
    }

    private static JSONArray rows(List<JSONObject> items, Row row) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject item : items) {
            a.put(row.of(item));
        }
        return a;
    }

    /** The app reads an empty list as a one-element sentinel row, not as []. */
    private static JSONArray orNone(JSONArray a, String key, String message) throws JSONException {
        return a.length() > 0 ? a : new JSONArray().put(obj(key, message));
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject wrap(String key, JSONObject row) throws JSONException {
        return obj(key, new JSONArray().put(row));
    }

    private static JSONObject result(Object... kv) throws JSONException {
        return wrap("result", obj(kv));
    }

    private static List<Integer> ids(String list) {
        return Arrays.stream(list.split(",")).map(StandInServer::num).filter(n -> n > 0).distinct().toList();
    }

    private static int num(Object s) {
        try {
            return Integer.parseInt(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String shown(String isoDate) {
        try {
            return LocalDate.parse(isoDate).format(SHOWN);
        } catch (RuntimeException e) {
            return isoDate;
        }
    }

    // ---- media: a 16x16 PNG and half a second of a 440 Hz tone

    private static byte[] picture() {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                pixels.write(0); // no filter
                for (int x = 0; x < 16; x++) {
                    pixels.write(new byte[]{(byte) 0xF0, (byte) 0x8A, (byte) 0x24});
                }
            }
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
                z.write(pixels.toByteArray());
            }
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(png, "IDAT", packed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static byte[] audio() {
        int rate = 8000, n = rate / 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }
}
