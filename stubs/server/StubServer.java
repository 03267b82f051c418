/*
 * StubServer: a stand-in for the app's own backend, which cannot be had. It answers the
 * app's API calls (POST /api/<method>, form-encoded) with JSON computed from the data files beside
 * this file (recipes, filters, week menus, product categories, about texts, images) and from state
 * that it holds in memory only: users registered by device id, households, the vegetarian
 * preference, recipe notes, shopping lists and week plannings. Restarting it forgets all users.
 * Errors answer {"error": {"code": int, "message": text}} with HTTP 200; codes: 1 unknown method,
 * 2 missing parameter, 3 invalid parameter, 4 unknown user, 5 unknown id, 6 internal error.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    /**
     * Fixed port used by ensureRunning, by main when given no argument and by the answers probe;
     * port() also reports it for a handle on another process's server.
     */
    public static final int PORT = 18089;
    /**
     * Filter parameters read by getRecipes; matches maps course_id to the recipe's "courses" array
     * of objects with an id, and each other key to key + "s" holding plain numbers, e.g. diet_id
     * to "diet_ids".
     */
    private static final String[] FILTER_KEYS = {"course_id", "diet_id", "product_id", "type_id", "special_id"};
    /**
     * Methods that need a known user: call looks up user_id before dispatch and answers code 4 if
     * it is absent, so their cases can use u without a null check. register, getWeekmenus,
     * getRecipeFilters and getRecipes are not in the set and work without a user.
     */
    private static final Set<String> USER_METHODS = new HashSet<>(Arrays.asList("getAppContent", "searchRecipes",
            "getUserRecipeNote", "setUserRecipeNote", "addRecipeToShoppingList", "deleteRecipeFromShoppingList",
            "deleteItemFromShoppingList", "updateShoppingListItemStatus", "addItemToShoppingList", "clearShoppingList",
            "ingredientAutocomplete", "deleteHouseholdPerson", "addHouseholdPerson", "resetHousehold", "setVegetarian",
            "getRecipeHTML", "getWeekplanning", "updateWeekplanningDay"));
    /**
     * Dutch day names indexed Monday (0) to Sunday (6), matching the offset d from planMonday in
     * weekplanning.
     */
    private static final String[] DAYS = {"maandag", "dinsdag", "woensdag", "donderdag", "vrijdag", "zaterdag", "zondag"};
    /**
     * Dutch month names indexed by getMonthValue() - 1.
     */
    private static final String[] MONTHS = {"januari", "februari", "maart", "april", "mei", "juni", "juli", "augustus",
            "september", "oktober", "november", "december"};
    /**
     * Read and written only under the class lock, in ensureRunning and stop.
     */
    private static StubServer shared;

    private HttpServer http; // null for a handle on a server that another process runs
    private final File dataDir;
    /**
     * Recipes by id; the TreeMap keeps ids ascending, which fixes the order of search results,
     * unfiltered getRecipes pages and the cycle that updateDay walks.
     */
    private final TreeMap<Integer, JSONObject> recipes = new TreeMap<>();
    /**
     * Category names by id, ascending; shoppingList falls back to "Overig" for an id not present
     * here.
     */
    private final TreeMap<Integer, String> categories = new TreeMap<>();
    private JSONObject filters, weekmenus;
    /**
     * HTML texts passed through unchanged by getAppContent and register.
     */
    private String aboutApp, aboutSchijf;
    /**
     * Two indexes over the same User objects: by generated id ("u1", "u2", ...) for user_id
     * lookups, and by device id so that register returns the existing user for a repeated device.
     */
    private final Map<String, User> users = new HashMap<>(), usersByDevice = new HashMap<>();
    /**
     * Counters that only grow; lastGuid is shared by household members and shopping items, so a
     * guid is unique across both for the server's lifetime and is never 0.
     */
    private int lastUser = 0, lastGuid = 0;

    /** Everything the server remembers about one user. */
    private static final class User {
        final String id;
        /**
         * Members as {guid, gender, age}; its length is the person count that scales recipe
         * amounts.
         */
        final JSONArray household = new JSONArray();
        boolean vegetarian;
        /**
         * Note text per recipe id; an empty note is removed rather than stored.
         */
        final Map<Integer, String> notes = new HashMap<>();
        /**
         * Shopping items in insertion order, each built by newItem; recipe_id 0 marks an item
         * added by hand.
         */
        final List<JSONObject> items = new ArrayList<>();
        /**
         * Monday of the week the plan belongs to; null until the first weekplanning call fills the
         * plan.
         */
        LocalDate planMonday;
        /**
         * Recipe id per day, index 0 being Monday; null means no recipe that day.
         */
        final Integer[] planRecipe = new Integer[7];
        /**
         * Day titles: weekplanning sets Saturday (index 5) to "Restjesdag" and the rest to "", and
         * updateDay clears a day's title when it picks a recipe.
         */
        final String[] planTitle = new String[7];
        User(String id) { this.id = id; }
    }

    /** An error answer: {"error": {"code", "message"}}. */
    private static final class ApiError extends Exception {
        final int code;
        /**
         * The code ends up in the error answer that handle builds.
         */
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    /**
     * dataDir is null only for the handle made by ensureRunning, which never calls load or read.
     */
    private StubServer(File dataDir) { this.dataDir = dataDir; }

    // ---------------------------------------------------------------- life cycle

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the data from the data folder. */
    public static StubServer start(int port) {
        try {
            // The data folder comes from the system property stubserver.data, else stubs/server
            // relative to the working directory.
            StubServer s = new StubServer(new File(System.getProperty("stubserver.data", "stubs/server")));
            // Loading before binding means a missing or malformed data file fails start before any
            // port is taken.
            s.load();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            // A single context on "/" routes every path to handle, including /images/ and unknown
            // paths.
            s.http.createContext("/", s::handle);
            // Started from a daemon thread, the server's threads are daemons too: they never keep a JVM alive.
            Thread starter = new Thread(s.http::start, "StubServer-start");
            starter.setDaemon(true);
            starter.start();
            // Waiting for the starter thread means the server is already listening when start
            // returns.
            starter.join();
            return s;
        } catch (IOException | JSONException | InterruptedException e) {
            // Failures are rethrown unchecked, so callers of start and ensureRunning need no
            // catch.
            throw new IllegalStateException("StubServer could not start on port " + port + ": " + e, e);
        }
    }

    /** The one shared server on PORT: started here unless a server already answers there (then a handle whose stop() does nothing). */
    public static synchronized StubServer ensureRunning() {
        // When the probe finds a server already answering, a handle with no HttpServer and no data
        // is cached; its port() gives PORT and its stop() only clears shared.
        if (shared == null) shared = answers(PORT) ? new StubServer(null) : start(PORT);
        return shared;
    }

    public void stop() {
        // The cache is cleared only if it still points at this server, so a later ensureRunning
        // finds or starts a fresh one; the 0 delay below stops at once.
        synchronized (StubServer.class) { if (shared == this) shared = null; }
        if (http != null) http.stop(0);
    }

    /** The port this server listens on (PORT for a handle on another process's server). */
    public int port() { return http == null ? PORT : http.getAddress().getPort(); }

    public static void main(String[] args) throws InterruptedException {
        // An optional first argument sets the port; a non-numeric one makes parseInt throw.
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port() + "/api/ (data: "
                + s.dataDir.getAbsolutePath() + ")");
        Thread.currentThread().join(); // the server's threads are daemons; keep the program running
    }

    /**
     * Asks for getRecipeFilters, a method that needs no user; any HTTP 200 counts as a running
     * server, while a refused connection or a timeout (0.5 s to connect, 2 s to read) gives false.
     */
    private static boolean answers(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/getRecipeFilters").openConnection();
            c.setConnectTimeout(500);
            c.setReadTimeout(2000);
            boolean ok = c.getResponseCode() == 200;
            c.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    private void load() throws IOException, JSONException {
        // recipes.json is an array of recipe objects stored by id; a later duplicate id replaces
        // the earlier recipe.
        JSONArray list = new JSONArray(read("recipes.json"));
        for (int i = 0; i < list.length(); i++) recipes.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        JSONObject cats = new JSONObject(read("categories.json"));
        // categories.json maps id strings to names; a key that is not a whole number makes
        // parseInt throw a NumberFormatException out of start.
        for (Iterator<String> it = cats.keys(); it.hasNext(); ) {
            String k = it.next();
            categories.put(Integer.parseInt(k), cats.getString(k));
        }
        filters = new JSONObject(read("filters.json"));
        weekmenus = new JSONObject(read("weekmenus.json"));
        aboutApp = read("about_app.html");
        aboutSchijf = read("about_schijf.html");
    }

    private String read(String name) throws IOException {
        // Names resolve against dataDir and files are read whole as UTF-8.
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // handle is synchronized on the server, so requests run one at a time and the user
            // maps, counters and lists need no other locking.
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                // Strips the 8 characters of "/images/".
                String name = path.substring(8);
                File f = new File(dataDir, "images/" + name);
                // The pattern allows no slash, so only files directly inside the images folder are
                // served; names ending in .png are sent as image/png and all others as image/jpeg.
                if (name.matches("[A-Za-z0-9_.-]+") && f.isFile()) {
                    send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Object answer;
            try {
                // A path outside /api/ still gets an HTTP 200 JSON error with code 1, not a 404.
                if (!path.startsWith("/api/")) throw new ApiError(1, "Unknown path: " + path);
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Query parameters go in first and body parameters are put over them, so a key
                // present in both takes the body's value.
                Map<String, String> p = decodeForm(ex.getRequestURI().getRawQuery());
                p.putAll(decodeForm(body));
                // The Host header is used for image URLs so they point back at the address the
                // client used; without one the local port is used.
                String host = ex.getRequestHeaders().getFirst("Host");
                answer = call(path.substring(5), p, host != null ? host : "127.0.0.1:" + port());
            } catch (ApiError e) {
                answer = error(e.code, e.getMessage());
            } catch (JSONException | RuntimeException e) {
                answer = error(6, "Internal error: " + e);
            }
            // Every API answer, error or not, is sent with status 200.
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing in finally ends the exchange even when send throws.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The declared length is the exact byte count of the body written below.
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Map<String, String> decodeForm(String form) throws ApiError {
        Map<String, String> p = new HashMap<>();
        // A null query or an empty body gives an empty map.
        if (form == null || form.isEmpty()) return p;
        try {
            for (String pair : form.split("&")) {
                // Empty pairs, as in "a=1&&b=2" or after a trailing &, are skipped.
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                // A pair without = becomes a key with an empty value, e.g. "x&y=2" gives x="" and
                // y="2"; since str treats "" as missing, methods that need x answer code 2.
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                // URLDecoder turns + into a space and %XX into bytes; a bad escape such as "%zz"
                // throws IllegalArgumentException, answered as code 3. A repeated key keeps its
                // last value.
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (IllegalArgumentException | IOException e) {
            throw new ApiError(3, "Malformed form body");
        }
        return p;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private Object call(String method, Map<String, String> p, String host) throws ApiError, JSONException {
        // u stays null for methods outside USER_METHODS, and their cases below never use it.
        User u = null;
        if (USER_METHODS.contains(method)) {
            u = users.get(str(p, "user_id"));
            if (u == null) throw new ApiError(4, "Unknown user: " + p.get("user_id"));
        }
        switch (method) {
            case "register": return register(str(p, "device_id"), host);
            // Descriptions are included when with_descriptions is absent; only a present value of
            // 0 leaves them out, and a non-number gives code 3.
            case "getWeekmenus": return weekmenus(!p.containsKey("with_descriptions") || num(p, "with_descriptions") != 0, host);
            case "getRecipeFilters": return filters;
            case "getAppContent": return new JSONObject().put("about_app", aboutApp).put("about_schijf", aboutSchijf);
            case "searchRecipes":
                // containsKey is used rather than str because str would reject the empty search.
                if (!p.containsKey("search")) throw new ApiError(2, "Missing parameter: search"); // "" finds all
                // prioritized counts as false when absent.
                return search(u, p.get("search"), p.containsKey("prioritized") && bool(p, "prioritized"));
            case "getRecipes": return getRecipes(p, host);
            case "getUserRecipeNote": {
                // The recipe lookup answers code 5 for an unknown recipe; a recipe without a note
                // answers "".
                String note = u.notes.get(recipe(num(p, "recipe_id")).getInt("id"));
                return new JSONObject().put("note", note == null ? "" : note);
            }
            case "setUserRecipeNote": {
                int id = recipe(num(p, "recipe_id")).getInt("id");
                String note = p.get("note");
                // note is read directly rather than through str, so an empty value is allowed and
                // deletes the note.
                if (note == null) throw new ApiError(2, "Missing parameter: note");
                if (note.isEmpty()) u.notes.remove(id); else u.notes.put(id, note);
                return new JSONObject().put("success", true);
            }
            // Adding a recipe again replaces its earlier items (see addRecipe), so amounts follow
            // the current household.
            case "addRecipeToShoppingList": addRecipe(u, recipe(num(p, "recipe_id"))); return shoppingList(u);
            case "deleteRecipeFromShoppingList": {
                int id = recipe(num(p, "recipe_id")).getInt("id");
                // Removes every item of that recipe, picked or not, and leaves other items alone.
                u.items.removeIf(i -> i.optInt("recipe_id") == id);
                return shoppingList(u);
            }
            // item answers code 5 for an unknown guid before remove runs.
            case "deleteItemFromShoppingList": u.items.remove(item(u, num(p, "guid"))); return shoppingList(u);
            // Sets picked on the stored item, so the next list shows it changed in both its recipe
            // group and its category group.
            case "updateShoppingListItemStatus": item(u, num(p, "guid")).put("picked", bool(p, "picked")); return shoppingList(u);
            case "addItemToShoppingList": {
                String name = str(p, "name").trim();
                if (name.isEmpty()) throw new ApiError(3, "Empty name");
                // Hand-added items get no amount or unit, recipe_id 0, and the category of an
                // ingredient with the same name, else 8.
                u.items.add(newItem(name, null, null, categoryOf(name), 0));
                return shoppingList(u);
            }
            case "clearShoppingList": u.items.clear(); return shoppingList(u);
            // The query must be non-empty because str rejects "".
            case "ingredientAutocomplete": return autocomplete(str(p, "q"));
            case "deleteHouseholdPerson": {
                int guid = num(p, "guid");
                for (int i = 0; i < u.household.length(); i++) {
                    if (u.household.getJSONObject(i).getInt("guid") == guid) {
                        // JSONArray.remove shifts later members; returning at once keeps the loop
                        // index from skipping any.
                        u.household.remove(i);
                        return household(u);
                    }
                }
                throw new ApiError(5, "Unknown household member: " + guid);
            }
            case "addHouseholdPerson": {
                String gender = str(p, "gender");
                int age = num(p, "age");
                // Only "M" and "V" are accepted, case-sensitively.
                if (!gender.equals("M") && !gender.equals("V")) throw new ApiError(3, "gender must be M or V");
                if (age < 0 || age > 120) throw new ApiError(3, "age must be 0-120");
                // The guid comes from the counter shared with shopping items.
                u.household.put(new JSONObject().put("guid", ++lastGuid).put("gender", gender).put("age", age));
                return household(u);
            }
            case "resetHousehold":
                while (u.household.length() > 0) u.household.remove(0);
                return household(u);
            case "setVegetarian":
                // Only true, false, 1 and 0 are accepted; the stored flag changes the order of
                // prioritized searches.
                u.vegetarian = bool(p, "vegetarian");
                return new JSONObject().put("success", true).put("vegetarian", u.vegetarian);
            case "getRecipeHTML": return new JSONObject().put("html", recipeHtml(u, recipe(num(p, "recipe_id"))));
            case "getWeekplanning": return weekplanning(u, host);
            // date must be the ISO text of a day in the current week (see updateDay).
            case "updateWeekplanningDay": return updateDay(u, str(p, "date"), host);
            default: throw new ApiError(1, "Unknown method: " + method);
        }
    }

    // ---------------------------------------------------------------- parameters and lookups

    private static String str(Map<String, String> p, String key) throws ApiError {
        String v = p.get(key);
        // An absent value and an empty value both count as missing, code 2.
        if (v == null || v.isEmpty()) throw new ApiError(2, "Missing parameter: " + key);
        return v;
    }

    private static int num(Map<String, String> p, String key) throws ApiError {
        try {
            // Surrounding spaces are trimmed, so " 12 " passes, while "12.5" or a value beyond int
            // range gives code 3.
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(3, "Not a whole number: " + key + "=" + p.get(key));
        }
    }

    private static boolean bool(Map<String, String> p, String key) throws ApiError {
        String v = str(p, key);
        // Only these exact strings; "TRUE" or "yes" give code 3.
        if (v.equals("true") || v.equals("1")) return true;
        if (v.equals("false") || v.equals("0")) return false;
        throw new ApiError(3, "Not true/false: " + key + "=" + v);
    }

    private JSONObject recipe(int id) throws ApiError {
        JSONObject r = recipes.get(id);
        if (r == null) throw new ApiError(5, "Unknown recipe: " + id);
        return r;
    }

    private static JSONObject item(User u, int guid) throws ApiError {
        // Linear scan; every stored item has a guid of 1 or more, so guid 0 never matches.
        for (JSONObject i : u.items) if (i.optInt("guid") == guid) return i;
        throw new ApiError(5, "Unknown shopping list item: " + guid);
    }

    /** A copy of the recipe for an answer, with image URLs made absolute for the requesting host. */
    private static JSONObject out(JSONObject r, String host) throws JSONException {
        // Copied through its text so rewriting image URLs never changes the stored recipe.
        JSONObject copy = new JSONObject(r.toString());
        JSONArray images = copy.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            JSONObject img = images.getJSONObject(i);
            if (img.getString("url").startsWith("/")) img.put("url", "http://" + host + img.getString("url"));
        }
        return copy;
    }

    // ---------------------------------------------------------------- users and catalogue

    private JSONObject register(String deviceId, String host) throws JSONException {
        // Registering the same device again returns the same user, with its list, household and
        // flag, and is_new false.
        User u = usersByDevice.get(deviceId);
        boolean isNew = u == null;
        if (isNew) {
            u = new User("u" + (++lastUser));
            users.put(u.id, u);
            usersByDevice.put(deviceId, u);
        }
        // The answer is built on top of the shopping list object, so it carries both list arrays
        // too.
        JSONObject answer = shoppingList(u).put("user_id", u.id).put("about_app", aboutApp).put("about_schijf", aboutSchijf)
                .put("vegetarian", u.vegetarian).put("is_new", isNew);
        JSONObject h = household(u);
        return answer.put("household", h.get("household")).put("household_size", h.get("household_size"));
    }

    private static JSONObject household(User u) throws JSONException {
        // The household is copied through its text so a later change to the user does not alter an
        // answer already built; household_size is sent as a double, e.g. 3.0.
        return new JSONObject().put("household", new JSONArray(u.household.toString()))
                .put("household_size", (double) u.household.length());
    }

    private JSONObject weekmenus(boolean withDescriptions, String host) throws JSONException, ApiError {
        JSONObject answer = new JSONObject();
        // Each week in weekmenus.json holds recipe ids and a description; an id with no recipe
        // fails the whole call with code 5.
        for (String week : new String[]{"previous", "current", "next"}) {
            JSONObject w = weekmenus.getJSONObject(week);
            JSONArray ids = w.getJSONArray("recipes"), list = new JSONArray();
            for (int i = 0; i < ids.length(); i++) list.put(out(recipe(ids.getInt(i)), host));
            // Without descriptions each week is the bare recipe array; with them it is {recipes,
            // description}.
            answer.put(week, withDescriptions
                    ? new JSONObject().put("recipes", list).put("description", w.getString("description")) : list);
        }
        return answer;
    }

    private JSONArray search(User u, String text, boolean prioritized) throws JSONException {
        // The query is lowercased and trimmed; an empty query is contained in every title, so
        // every recipe matches.
        String q = text.toLowerCase(Locale.ROOT).trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : recipes.values()) {
            boolean match = r.getString("title").toLowerCase(Locale.ROOT).contains(q);
            JSONArray ingr = r.getJSONArray("ingredients");
            // Ingredient names are checked only until one matches.
            for (int i = 0; i < ingr.length() && !match; i++) {
                JSONObject g = ingr.getJSONObject(i);
                match = g.optString("name_singular").toLowerCase(Locale.ROOT).contains(q)
                        || g.optString("name_plural").toLowerCase(Locale.ROOT).contains(q);
            }
            if (match) found.add(r);
        }
        // false sorts before true, so vegetarian recipes come first and each part keeps ascending
        // id order; without the user's vegetarian flag the order stays by id.
        if (prioritized && u.vegetarian) found.sort(Comparator.comparing(r -> !r.optBoolean("vegetarian"))); // stable
        JSONArray ids = new JSONArray();
        for (JSONObject r : found) ids.put(r.getInt("id"));
        return ids;
    }

    private JSONObject getRecipes(Map<String, String> p, String host) throws ApiError, JSONException {
        // Defaults are page 1 and 300 per page.
        int page = p.containsKey("page") ? num(p, "page") : 1;
        int perPage = p.containsKey("items_per_page") ? num(p, "items_per_page") : 300;
        if (page < 1 || perPage < 1) throw new ApiError(3, "page and items_per_page must be 1 or more");
        List<JSONObject> candidates = new ArrayList<>(recipes.values());
        // An ids list replaces the whole catalogue and keeps the given order and any duplicates;
        // an empty value is ignored.
        if (p.containsKey("ids") && !p.get("ids").isEmpty()) {
            candidates.clear();
            try {
                JSONArray ids = new JSONArray(p.get("ids"));
                for (int i = 0; i < ids.length(); i++) candidates.add(recipe(ids.getInt(i)));
            } catch (JSONException e) {
                // Only JSONException is caught, so an unknown id still answers code 5 from recipe.
                throw new ApiError(3, "ids must be a JSON array of numbers");
            }
        }
        Map<String, Set<Integer>> wanted = new HashMap<>();
        for (String key : FILTER_KEYS) {
            String v = p.get(key);
            if (v == null || v.trim().isEmpty()) continue;
            Set<Integer> set = new HashSet<>();
            // "3 OR 5" gives {3, 5}: values within one filter are alternatives, while different
            // filters must all match (see matches).
            for (String part : v.trim().split("\\s+OR\\s+")) {
                try {
                    set.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    throw new ApiError(3, "Filter " + key + " must look like \"3\" or \"3 OR 5\"");
                }
            }
            wanted.put(key, set);
        }
        // An absent or empty value means no time limit.
        String time = p.get("preparation_time");
        if (time != null && !time.isEmpty() && !Arrays.asList("<15", "<30", ">30").contains(time)) {
            throw new ApiError(3, "preparation_time must be <15, <30 or >30");
        }
        JSONArray results = new JSONArray();
        int total = 0;
        for (JSONObject r : candidates) {
            if (!matches(r, wanted, time)) continue;
            // total counts every match, paged or not; e.g. page 2 with 10 per page keeps matches
            // 10 to 19 (counting from 0) while total is the full count.
            if (total >= (page - 1) * perPage && total < page * perPage) results.put(out(r, host));
            total++;
        }
        return new JSONObject().put("results", results).put("total", total);
    }

    private static boolean matches(JSONObject r, Map<String, Set<Integer>> wanted, String time) throws JSONException {
        for (Map.Entry<String, Set<Integer>> e : wanted.entrySet()) {
            boolean course = e.getKey().equals("course_id");
            // A recipe missing the array throws JSONException, which fails the whole call with
            // code 6.
            JSONArray has = r.getJSONArray(course ? "courses" : e.getKey() + "s");
            boolean any = false;
            for (int i = 0; i < has.length() && !any; i++) {
                any = e.getValue().contains(course ? has.getJSONObject(i).getInt("id") : has.getInt(i));
            }
            if (!any) return false;
        }
        // preparation_time is read even without a time filter, so a recipe missing it fails the
        // call.
        int t = r.getInt("preparation_time");
        if (time == null || time.isEmpty()) return true;
        // "<15" includes 15 and "<30" includes 30, while ">30" excludes 30; e.g. a 30-minute
        // recipe matches "<30" but not ">30".
        return time.equals("<15") ? t <= 15 : time.equals("<30") ? t <= 30 : t > 30;
    }

    private JSONArray autocomplete(String q) throws JSONException {
        String needle = q.toLowerCase(Locale.ROOT).trim();
        // Case-insensitive set: names differing only in case are kept once, in alphabetical order
        // ignoring case.
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (JSONObject r : recipes.values()) {
            JSONArray ingr = r.getJSONArray("ingredients");
            for (int i = 0; i < ingr.length(); i++) {
                for (String k : new String[]{"name_singular", "name_plural"}) {
                    String n = ingr.getJSONObject(i).optString(k);
                    if (!n.isEmpty() && n.toLowerCase(Locale.ROOT).contains(needle)) names.add(n);
                }
            }
        }
        JSONArray answer = new JSONArray();
        // Keeps at most the first 10 names alphabetically.
        for (String n : names) if (answer.length() < 10) answer.put(new JSONObject().put("name", n));
        return answer;
    }

    // ---------------------------------------------------------------- shopping list

    private JSONObject newItem(String name, Double amount, String unit, int category, int recipeId) throws JSONException {
        // The guid comes from the shared counter; an absent amount or unit is stored as JSON null.
        return new JSONObject().put("guid", ++lastGuid).put("name", name)
                .put("amount", amount == null ? JSONObject.NULL : amount).put("unit", unit == null ? JSONObject.NULL : unit)
                .put("picked", false).put("category_id", category).put("recipe_id", recipeId);
    }

    /** The factor that turns a recipe's amounts into amounts for this user's household. */
    private static double scale(User u, JSONObject r) {
        // E.g. 3 household members and a 4-person recipe give 0.75; an empty household or a recipe
        // without persons keeps the factor at 1.
        int persons = r.optInt("persons");
        return u.household.length() > 0 && persons > 0 ? (double) u.household.length() / persons : 1;
    }

    /** Amount (rounded to 2 decimals, null when absent or 0), unit and name of an ingredient, scaled for the user. */
    private static Object[] portion(User u, JSONObject r, JSONObject g) {
        // E.g. 250 scaled by 0.75 gives 187.5, and a scaled 1/3 becomes 0.33; an amount that is
        // null, 0 or below gives no amount.
        Double amount = g.isNull("amount") || g.optDouble("amount") <= 0 ? null
                : Math.round(g.optDouble("amount") * scale(u, r) * 100) / 100.0;
        // Plural forms are used only for amounts above 1 and fall back to singular when empty; an
        // ingredient without an amount uses singular.
        boolean plural = amount != null && amount > 1;
        String unit = plural && !g.optString("unit_name_plural").isEmpty() ? g.optString("unit_name_plural") : g.optString("unit_name_singular");
        String name = plural && !g.optString("name_plural").isEmpty() ? g.optString("name_plural") : g.optString("name_singular");
        // An empty unit becomes null so callers can leave it out.
        return new Object[]{amount, unit.isEmpty() ? null : unit, name};
    }

    private void addRecipe(User u, JSONObject r) throws JSONException {
        int id = r.getInt("id");
        // Removing the recipe's old items first keeps a repeated add from duplicating them.
        u.items.removeIf(i -> i.optInt("recipe_id") == id);
        JSONArray ingr = r.getJSONArray("ingredients");
        for (int i = 0; i < ingr.length(); i++) {
            Object[] pt = portion(u, r, ingr.getJSONObject(i));
            // Ingredients without category_id go to category 8.
            u.items.add(newItem((String) pt[2], (Double) pt[0], (String) pt[1], ingr.getJSONObject(i).optInt("category_id", 8), id));
        }
    }

    /** The category of a known ingredient name (case-insensitive), else 8 (Overig). */
    private int categoryOf(String name) throws JSONException {
        for (JSONObject r : recipes.values()) {
            JSONArray ingr = r.getJSONArray("ingredients");
            for (int i = 0; i < ingr.length(); i++) {
                JSONObject g = ingr.getJSONObject(i);
                // The first match in ascending recipe id order wins.
                if (name.equalsIgnoreCase(g.optString("name_singular")) || name.equalsIgnoreCase(g.optString("name_plural"))) {
                    return g.optInt("category_id", 8);
                }
            }
        }
        return 8;
    }

    /**
     * Header row of a group; its guid 0 sets it apart from items, whose guids start at 1.
     */
    private static JSONArray group(String name, int category, int recipeId) throws JSONException {
        return new JSONArray().put(new JSONObject().put("guid", 0).put("name", name).put("category_id", category)
                .put("recipe_id", recipeId).put("picked", false).put("amount", JSONObject.NULL).put("unit", JSONObject.NULL));
    }

    /** {shoppinglist_recipes, shoppinglist_products}: arrays of groups, each a header (guid 0) followed by its items. */
    private JSONObject shoppingList(User u) throws JSONException {
        // The LinkedHashMap keeps recipe groups in the order their first item was added, while
        // categories sort by id.
        Map<Integer, JSONArray> byRecipe = new LinkedHashMap<>();
        TreeMap<Integer, JSONArray> byCategory = new TreeMap<>();
        JSONArray own = null;
        for (JSONObject item : u.items) {
            int rid = item.getInt("recipe_id"), cat = item.getInt("category_id");
            if (rid > 0) {
                // The group title comes from the catalogue and recipe groups carry category 0.
                if (!byRecipe.containsKey(rid)) byRecipe.put(rid, group(recipes.get(rid).getString("title"), 0, rid));
                byRecipe.get(rid).put(item);
            } else {
                // Hand-added items share one group, placed after all recipe groups.
                if (own == null) own = group("Overige producten", 0, 0);
                own.put(item);
            }
            // Each item appears twice in the answer, once under its recipe or own group and once
            // under its category, both times as the same JSONObject.
            if (!byCategory.containsKey(cat)) byCategory.put(cat, group(categories.getOrDefault(cat, "Overig"), cat, 0));
            byCategory.get(cat).put(item);
        }
        JSONArray recipeGroups = new JSONArray(byRecipe.values());
        if (own != null) recipeGroups.put(own);
        return new JSONObject().put("shoppinglist_recipes", recipeGroups)
                .put("shoppinglist_products", new JSONArray(byCategory.values()));
    }

    // ---------------------------------------------------------------- printable recipe

    private static String esc(String s) {
        // & is replaced first so the entities added after it are not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String amountText(double a) {
        // Two decimals, then trailing zeros and a bare point are cut and a decimal comma is used:
        // 2.50 gives "2,5", 3.00 gives "3", 0.33 gives "0,33".
        String s = String.format(Locale.ROOT, "%.2f", a).replaceAll("\\.?0+$", "");
        return s.replace('.', ',');
    }

    private static String recipeHtml(User u, JSONObject r) throws JSONException {
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html lang=\"nl\"><head><meta charset=\"utf-8\"><title>")
                .append(esc(r.getString("title"))).append("</title>\n<style>body{font-family:sans-serif;margin:2em}"
                        + "h1{font-size:1.6em}li{margin:.3em 0}</style></head>\n<body>\n<h1>")
                .append(esc(r.getString("title"))).append("</h1>\n<p>Bereidingstijd: ").append(r.getInt("preparation_time"))
                .append(" minuten &middot; ");
        int persons = r.optInt("persons");
        if (persons > 0) {
            // Shows the household size when one is set, else the recipe's own persons; portion
            // scales the amounts to the same count.
            int n = u.household.length() > 0 ? u.household.length() : persons;
            h.append("Voor ").append(n).append(n == 1 ? " persoon" : " personen");
        } else {
            // Recipes without persons show pieces instead, and their amounts stay unscaled.
            h.append(r.optInt("pieces")).append(" stuks");
        }
        h.append("</p>\n<h2>Ingrediënten</h2>\n<ul>\n");
        JSONArray ingr = r.getJSONArray("ingredients");
        for (int i = 0; i < ingr.length(); i++) {
            Object[] pt = portion(u, r, ingr.getJSONObject(i));
            StringBuilder line = new StringBuilder();
            if (pt[0] != null) line.append(amountText((Double) pt[0])).append(' ');
            if (pt[1] != null) line.append(pt[1]).append(' ');
            // The whole line is escaped after it is built, including amount and unit.
            h.append("<li>").append(esc(line.append(pt[2]).toString())).append("</li>\n");
        }
        h.append("</ul>\n<h2>Bereiding</h2>\n<ol>\n");
        JSONArray steps = r.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) h.append("<li>").append(esc(steps.getJSONObject(i).getString("text"))).append("</li>\n");
        h.append("</ol>\n");
        String left = r.optString("ingredients_left_suggestion");
        // The leftovers section appears only when the recipe has a suggestion.
        if (!left.isEmpty()) h.append("<h2>Restjes</h2>\n<p>").append(esc(left)).append("</p>\n");
        return h.append("</body></html>\n").toString();
    }

    // ---------------------------------------------------------------- week planning

    private JSONObject weekplanning(User u, String host) throws JSONException, ApiError {
        // Monday of the current week in Amsterdam time; previousOrSame keeps a Monday itself.
        LocalDate monday = LocalDate.now(ZoneId.of("Europe/Amsterdam")).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // The plan is refilled only on first use or when the week changes, so picks made by
        // updateDay last until the next Monday.
        if (!monday.equals(u.planMonday)) {
            u.planMonday = monday;
            JSONArray current = weekmenus.getJSONObject("current").getJSONArray("recipes");
            for (int d = 0; d < 7; d++) {
                // Monday to Friday take the first five current-week recipes; weekend days, and
                // weekdays beyond the list, get none.
                u.planRecipe[d] = d < 5 && d < current.length() ? current.getInt(d) : null;
                u.planTitle[d] = d == 5 ? "Restjesdag" : "";
            }
        }
        JSONArray days = new JSONArray();
        for (int d = 0; d < 7; d++) {
            LocalDate date = monday.plusDays(d);
            // date is ISO text; display_date is the Dutch day name, the day of the month and the
            // Dutch month name.
            days.put(new JSONObject().put("date", date.toString())
                    .put("display_date", DAYS[d] + " " + date.getDayOfMonth() + " " + MONTHS[date.getMonthValue() - 1])
                    .put("title", u.planTitle[d])
                    .put("recipe", u.planRecipe[d] == null ? JSONObject.NULL : out(recipe(u.planRecipe[d]), host)));
        }
        return new JSONObject().put("weekplanning", days);
    }

    private JSONObject updateDay(User u, String date, String host) throws JSONException, ApiError {
        // Needed before reading planMonday, which is null until the first weekplanning call.
        weekplanning(u, host); // makes sure the planning is this week's
        int day = -1;
        // The date must match the ISO text exactly; any other format or a day outside the week
        // gives code 5.
        for (int d = 0; d < 7; d++) if (u.planMonday.plusDays(d).toString().equals(date)) day = d;
        if (day < 0) throw new ApiError(5, "Not a date of this week's planning: " + date);
        List<Integer> ids = new ArrayList<>(recipes.keySet());
        // Holds all seven days' ids, including this day's own and null for empty days, so the pick
        // below never repeats a planned recipe.
        Set<Integer> planned = new HashSet<>(Arrays.asList(u.planRecipe));
        // Candidates follow the current recipe in id order and wrap round; an empty day starts
        // from the lowest id.
        int start = u.planRecipe[day] == null ? -1 : ids.indexOf(u.planRecipe[day]);
        for (int k = 1; k <= ids.size(); k++) {
            // E.g. ids [1,2,3,4], the day has 2 and 3 is planned elsewhere: k=1 gives 3, skipped,
            // and k=2 gives 4, chosen. If every recipe is already planned, the day keeps what it
            // had.
            Integer candidate = ids.get((start + k) % ids.size());
            if (!planned.contains(candidate)) {
                u.planRecipe[day] = candidate;
                // Clears a title such as "Restjesdag" once a recipe is chosen.
                u.planTitle[day] = "";
                break;
            }
        }
        // Builds the answer from the changed plan; the week was already brought up to date above.
        return weekplanning(u, host);
    }
}
