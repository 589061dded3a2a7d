/*
 * Backend stand-in (not part of the app): the endpoint table. Each entry is the relative path of an
 * ApiServices method (served under every base path of ApiServiceFactory, see StubServer.BASES) and
 * a handler that computes the answer from the request, the data files and the Store state. JSON
 * field names are those of the app's models (com.evrorex.biblimags.models, search.model, loginnew.model).
 */
package com.evrorex.stubserver;

import static com.evrorex.stubserver.StubServer.obj;
import static com.evrorex.stubserver.Store.str;

import com.evrorex.stubserver.StubServer.Raw;
import com.evrorex.stubserver.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Routes {

    static final int PAGE = 10;

    /** Host:port the request was sent to, for the image URLs the app loads as given (thumbs, banners...). */
    static final ThreadLocal<String> HOST = new ThreadLocal<>();

    private final Store s;

    private Routes(Store s) {
        this.s = s;
    }

    static void register(StubServer srv, Store s) {
        Routes r = new Routes(s);
        r.start(srv);
        r.magazines(srv);
        r.articles(srv);
        r.userData(srv);
        r.purchases(srv);
        r.search(srv);
        r.news(srv);
        r.community(srv);
        r.smartZone(srv);
        // Last: getDetailedArticle's {url} is an article path ending in <artid>.json.
        srv.routePattern("{*}.json", q -> {
            String[] parts = q.vars.get(0).split("/");
            return r.detailedArticle(s.article(parts[parts.length - 1]));
        });
    }

    // ---------------------------------------------------------------- start, home, sign-in (J3-J9)

    private void start(StubServer srv) {
        srv.route("services/mobile/v4/nl/getCc.php", q -> {
            JsonObject store = storeOf(country(q));
            return List.of(obj("store_id", str(store, "store_id"), "country_code", str(store, "country_code")));
        });
        srv.route("webservices/getCountries.php", q -> {
            JsonObject names = new JsonObject();
            for (JsonElement id : s.config.getAsJsonArray("news_store_ids")) {
                names.addProperty(id.getAsString(), str(storeById(id.getAsString()), "store_name"));
            }
            JsonArray list = new JsonArray();
            list.add(names);
            return obj("stores", list);
        });
        srv.route("getAppConfigAnd.php", q -> s.config.get("app_config"));
        srv.route("getAppConfig.php", q -> {
            JsonObject c = s.config.getAsJsonObject("app_config").deepCopy();
            JsonObject banners = c.remove("banners").getAsJsonObject();
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : banners.entrySet()) {
                if (e.getKey().equals("default")) c.add("default_banner", e.getValue().getAsJsonArray().get(0));
                else list.add(obj("store_id", e.getKey(), "thumb", e.getValue().getAsJsonArray().get(0)));
            }
            c.add("banners", list);
            c.add("homeTexts", arr(c.remove("home_screen")));
            c.add("issueTexts", arr(c.remove("issue_screen")));
            return c;
        });
        srv.route("getStores", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.stores) out.add(absImages(e.getAsJsonObject(), "flag"));
            return out;
        });
        srv.route("getLanguages", q -> s.languages);
        srv.route("getCategories", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.categories) {
                JsonObject c = absImages(e.getAsJsonObject(), "image");
                JsonArray subs = new JsonArray();
                for (JsonElement sub : c.getAsJsonArray("subcategory")) subs.add(absImages(sub.getAsJsonObject(), "image"));
                c.add("subcategory", subs);
                // is_fav "1": a category the app lists (interest picker, category rails); the app sends no user here.
                c.addProperty("is_fav", "1");
                out.add(c);
            }
            return out;
        });
        srv.route("getCurrencyRate.php", q -> s.config.get("forex"));
        srv.route("collections", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.categories) {
                JsonObject c = e.getAsJsonObject();
                if (!mags(m -> inStore(m, q.p("storeID", "sid")) && has(m, "cats", str(c, "category_id"))).isEmpty()) {
                    out.add(obj("name", str(c, "name"), "code", str(c, "category_id"), "belongsTo", "category"));
                }
            }
            return obj("collections", out);
        });
        // Banners: those of the store that run today.
        srv.route("getBanners", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : banners(q.p("sid", "storeID"))) {
                out.add(obj("bannerID", str(b, "ban_id"), "type", str(b, "type"), "imagePath3", abs(str(b, "image")),
                        "bannerName", str(b, "name"), "unit_id", str(b, "unit_id"), "age_rating", str(b, "age_rating"),
                        "device", str(b, "device"), "end_date", str(b, "end_date"), "item_type", str(b, "item_type"),
                        "start_date", str(b, "start_date")));
            }
            return obj("banners", out);
        });
        StubServer.Handler listBanners = q -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : banners(q.p("sid").isEmpty() ? storeOf(q.p("cc")).get("store_id").getAsString() : q.p("sid"))) {
                JsonObject c = absImages(b, "image");
                c.remove("stores");
                out.add(c);
            }
            return out;
        };
        srv.route("getBanners_android.php", listBanners);
        srv.route("getNewspaperBanners_android.php", listBanners);
        srv.route("getBanners_vodafone.php", q -> new JsonArray());
        // Libraries of a user: memberships from the data plus the Wi-Fi library of the network the device is on.
        StubServer.Handler userLib = q -> {
            JsonArray out = new JsonArray();
            JsonObject u = s.user(userIdOf(q));
            if (u != null) {
                for (JsonElement m : u.getAsJsonArray("libraries")) {
                    JsonObject lib = s.library(str(m.getAsJsonObject(), "libId"));
                    if (lib != null) out.add(libUser(lib, str(m.getAsJsonObject(), "expire_date")));
                }
            }
            String wifi = q.p("wifi");
            for (JsonElement e : s.libraries) {
                JsonObject lib = e.getAsJsonObject();
                boolean member = out.asList().stream().anyMatch(o -> str(o.getAsJsonObject(), "libId").equals(str(lib, "libId")));
                if (!member && !wifi.isEmpty() && wifi.replace("\"", "").equals(str(lib, "wifi"))) out.add(libUser(lib, "0"));
            }
            return out;
        };
        srv.route("services/mobile/v4/nl/getUserLib.php", userLib);
        srv.route("services/mobile/v4/nl/getUserLib_aug.php", userLib);
        srv.route("getUserLibDet.php", userLib);
        srv.route("bibli/getUserLib.php", userLib);
        srv.route("bibli/getUserLib_test.php", userLib);

        // Sign-in family.
        StubServer.Handler emailAuth = q -> {
            String email = q.p("email");
            JsonObject u = s.userByEmail(email);
            if (email.isEmpty() || !email.contains("@")) {
                return obj("status", "0", "message", "Please enter a valid e-mail address", "isExist", "0", "isPassword", "0");
            }
            if ("1".equals(q.p("isOTP"))) {
                s.otpFor(email);
                return obj("status", "1", "message", "An OTP has been sent to " + email, "isExist", u != null ? "1" : "0",
                        "isPassword", u != null && !str(u, "password").isEmpty() ? "1" : "0", "otplength", "6");
            }
            if ("1".equals(q.p("isLib")) && u != null) {
                // The password mail of the library sign-in ("forgot password").
                s.mailSent(email, "password reset");
                return obj("status", "1", "message", "A password reset link has been sent to " + email, "isExist", "1",
                        "isPassword", str(u, "password").isEmpty() ? "0" : "1");
            }
            return obj("status", u != null ? "1" : "0", "message", u != null ? "An account exists for " + email : "No account exists for " + email,
                    "isExist", u != null ? "1" : "0", "isPassword", u != null && !str(u, "password").isEmpty() ? "1" : "0");
        };
        srv.route("services/mobile/v4/nl/userEmailAuth.php", emailAuth);
        srv.route("userEmailAuth.php", emailAuth);
        srv.route("services/mobile/v4/nl/userVerifyAuth.php", this::verifyAuth);
        srv.route("services/mobile/v4/nl/userAuth.php", q -> passwordLogin(q, false));
        srv.route("services/mobile/v4/bibli/userAuth.php", q -> passwordLogin(q, true));
        srv.route("services/mobile/v4/nl/userReg.php", q -> {
            String email = q.p("email");
            if (s.userByEmail(email) != null) return failure("An account with this e-mail already exists");
            if (email.isEmpty() || !email.contains("@") || q.p("password").length() < 6) {
                return failure("Please enter a valid e-mail and a password of at least 6 characters");
            }
            return session(s.createUser(email, q.p("password"), q.p("first_name", "name"), q.p("last_name"), country(q)), q);
        });
        srv.route("services/mobile/v4/nl/getUserDet.php", q -> {
            JsonObject u = s.userByEmail(q.p("email"));
            return u == null ? failure("No account for " + q.p("email")) : session(u, q);
        });
        srv.route("services/mobile/v4/nl/guestAuth.php", q -> {
            String udid = q.p("udid");
            JsonObject guest = null;
            synchronized (s) {
                for (JsonObject u : s.users.values()) if (udid.equals(str(u, "guest_udid"))) guest = u;
                if (guest == null) {
                    guest = s.createUser("", "", "Guest", "", q.p("country_code"));
                    guest.addProperty("guest_udid", udid);
                }
            }
            return session(guest, q);
        });
        srv.route("services/mobile/v4/nl/isUserExists.php", q -> {
            boolean found = s.user(q.p("id")) != null || s.userByEmail(q.p("id")) != null;
            return obj("status", found ? "1" : "0", "isExist", found ? "1" : "0");
        });
        srv.route("services/mobile/v4/nl/updateUserDet.php", q -> {
            JsonObject u = s.user(q.p("user_id"));
            // "-1": the app's failure code for this call
            if (u == null) return obj("status", "-1", "message", "Unknown user");
            synchronized (s) {
                for (String[] f : new String[][]{{"first_name", "fname"}, {"last_name", "lname"}, {"sex", "gender"}, {"dob", "dob"}, {"password", "password"}}) {
                    if (!q.p(f[0]).isEmpty()) u.addProperty(f[1], q.p(f[0]));
                }
            }
            return obj("status", "success", "message", "Profile updated");
        });
        // UserChangePassword.response: "1" changed, "-1" current password wrong, "0" not changed.
        StubServer.Handler changePwd = q -> {
            JsonObject u = s.user(q.p("user_id"));
            if (u == null || q.p("newpass").isEmpty()) return obj("response", "0");
            if (!str(u, "password").equals(q.p("curpass"))) return obj("response", "-1");
            synchronized (s) {
                u.addProperty("password", q.p("newpass"));
            }
            return obj("response", "1");
        };
        srv.route("services/mobile/v4/nl/changePwd.php", changePwd);
        srv.route("services/mobile/v4/bibli/changePwd.php", changePwd);
        srv.route("services/mobile/v4/nl/unlinkUsr.php", q -> obj("status", s.user(q.p("uuid")) != null || uuidUser(q.p("uuid")) != null ? "1" : "0"));
        srv.route("services/mobile/v4/nl/getRefreshToken.php", q -> {
            JsonObject u = s.user(q.p("uid"));
            if (u == null || !s.tokens.containsKey(q.p("ref"))) {
                return obj("userId", "", "expires", "0", "refresh_token", "", "failuretitle", "Session expired", "failuremessage", "Please sign in again");
            }
            return obj("userId", str(u, "id"), "expires", String.valueOf(System.currentTimeMillis() / 1000 + 86400),
                    "refresh_token", s.newToken(str(u, "id")), "failuretitle", "", "failuremessage", "");
        });
        // Session check: a known token is "Success" (with the last change time of each kind of user data),
        // a known user without a valid token gets a fresh token ("Refresh"), an unknown user "Logout".
        StubServer.Handler sync = q -> {
            String tokenUser = s.tokenUser(q.header("Authorization"));
            String uid = q.p("uid", "Uid", "user_id", "userId", "usrid");
            if (uid.isEmpty() || uid.equals("0")) uid = tokenUser;
            if (uid.isEmpty()) return obj("status", "Failure", "user_token", "", "msg", null);
            JsonObject u = s.user(uid);
            if (u == null) return obj("status", "Logout", "user_token", "", "msg", null);
            JsonObject msg = obj("ad", s.lastUpdate(uid, "bookmark"), "my_favourite", s.lastUpdate(uid, "fav"),
                    "my_clips", s.lastUpdate(uid, "clip"), "tbl_article", s.lastUpdate(uid, "art"),
                    "user_issue", s.lastUpdate(uid, "issue"), "mag_subs", s.lastUpdate(uid, "subs"),
                    "mag_gold", s.lastUpdate(uid, "gold"), "my_interest", s.lastUpdate(uid, "interest"),
                    "tbl_live_follow", s.lastUpdate(uid, "follow"));
            if (uid.equals(tokenUser)) return obj("status", "Success", "user_token", "", "msg", msg);
            return obj("status", "Refresh", "user_token", s.newToken(uid), "msg", msg);
        };
        srv.route("biblimagssync", sync);
        srv.route("librarysync", sync);
        srv.route("api/register", sync);
        srv.route("changeDevice", q -> obj("status", "success", "udid", q.p("udid"), "usr_id", q.p("usr_id")));
        srv.route("tracking_error.php", q -> {
            synchronized (s) {
                s.logs.add(obj("error", q.p("msg")));
            }
            return StubServer.GSON.toJson("logged: " + q.p("msg"));
        });
        srv.route("sendFeedback", q -> {
            synchronized (s) {
                s.logs.add(obj("feedback", q.json));
            }
            return q.json == null ? obj("status", "Failure") : q.json;
        });
    }

    /** userVerifyAuth.php: the "type" field and the fields sent tell the flows apart. */
    private Object verifyAuth(Req q) {
        String email = q.p("email");
        if (!q.p("otp").isEmpty()) {
            if (!s.checkOtp(email, q.p("otp"))) return failure("The OTP you entered is incorrect");
            JsonObject u = s.userByEmail(email);
            return session(u != null ? u : s.createUser(email, "", "", "", q.p("cc")), q);
        }
        if (q.params.containsKey("name") && !q.p("password").isEmpty()) {
            // createAccount: the only flow that sends a name field.
            if (s.userByEmail(email) != null) return failure("An account with this e-mail already exists");
            if (!email.contains("@") || q.p("password").length() < 6) {
                return failure("Please enter a valid e-mail and a password of at least 6 characters");
            }
            return session(s.createUser(email, q.p("password"), q.p("name"), "", q.p("cc")), q);
        }
        if (!q.p("password").isEmpty()) return passwordLogin(q, false);
        if (!q.p("fbid", "twitter_id").isEmpty()) {
            // Facebook/Twitter sign-in: the app sends the address the network gave it; no network is asked here.
            JsonObject u = s.userByEmail(email);
            if (email.isEmpty()) return failure("No e-mail address came with this sign-in");
            return session(u != null ? u : s.createUser(email, "", q.p("fbName", "twitter_name"), "", q.p("cc")), q);
        }
        if (q.json == null && !q.params.isEmpty() && !email.isEmpty()) {
            // Preferences (submitPreferences / submitEmailPreferences): kept on the account.
            JsonObject u = s.userByEmail(email);
            if (u == null) return failure("No account for " + email);
            synchronized (s) {
                JsonObject prefs = new JsonObject();
                q.params.forEach(prefs::addProperty);
                u.add("preferences", prefs);
            }
            return obj("status", "success", "message", "Preferences saved");
        }
        return failure("Missing sign-in details");
    }

    private Object passwordLogin(Req q, boolean library) {
        JsonObject u = s.userByEmail(q.p("email"));
        if (u == null) return failure("No account exists for " + q.p("email"));
        if (str(u, "password").isEmpty() || !str(u, "password").equals(q.p("password"))) {
            return failure("The password you entered is incorrect");
        }
        JsonObject out = session(u, q);
        if (library) out.add("userlibdet", libraries(u));
        return out;
    }

    /** A signed-in answer (UserNew / User): ids encrypted as AesCrypto.decrypt(x, "") reads them, plus a session token. */
    private JsonObject session(JsonObject u, Req q) {
        String id = str(u, "id");
        String isNew = str(u, "isNew");
        synchronized (s) {
            u.addProperty("isNew", "0");
        }
        return obj("status", "success", "message", "Welcome " + (str(u, "fname").isEmpty() ? str(u, "email") : str(u, "fname")),
                "userId", s.encrypt(id, ""), "uuid", s.encrypt(str(u, "uuid"), ""), "isNewUser", s.encrypt(isNew.isEmpty() ? "0" : isNew, ""),
                "token", s.newToken(id), "email", str(u, "email"), "fname", str(u, "fname"), "lname", str(u, "lname"),
                "gender", str(u, "gender"), "dob", str(u, "dob"), "country_code", str(u, "country").isEmpty() ? country(q) : str(u, "country"),
                "isPassword", str(u, "password").isEmpty() ? "0" : "1");
    }

    private JsonArray libraries(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonElement m : u.getAsJsonArray("libraries")) {
            JsonObject lib = s.library(str(m.getAsJsonObject(), "libId"));
            if (lib != null) out.add(libUser(lib, str(m.getAsJsonObject(), "expire_date")));
        }
        return out;
    }

    private static JsonObject libUser(JsonObject lib, String expire) {
        return obj("libId", str(lib, "libId"), "libName", str(lib, "libName"), "libraryType", str(lib, "libraryType"), "expire_date", expire);
    }

    // ---------------------------------------------------------------- magazines and issues (J7, J10-J17)

    private void magazines(StubServer srv) {
        // Magazine lists (Algolia-like hits): a library's, a category's, related ones, a zone's.
        StubServer.Handler filter = q -> {
            String lib = q.p("libID", "libId", "lib_id");
            String cat = q.p("categoryID", "catID", "cat", "cid");
            String query = q.p("query", "key", "q").toLowerCase(Locale.ROOT);
            Set<String> langs = langs(q.p("lang", "language", "lan"));
            int age = q.pInt(99, "age_rating", "ageRating");
            // Collections come by name (the categories as collections).
            Set<String> colls = csv(q.p("collections"));
            // "NA" (new arrivals) and "BS" (best sellers) are lists, not categories.
            boolean list = cat.equals("NA") || cat.equals("BS");
            JsonObject library = lib.isEmpty() ? null : s.library(lib);
            List<JsonObject> found = mags(m -> (library == null || has(library, "magazines", str(m, "mid")))
                    && (!lib.isEmpty() || inStore(m, q.p("storeID", "sid")))
                    && (cat.isEmpty() || list || has(m, "cats", cat))
                    && (colls.isEmpty() || m.getAsJsonArray("cats").asList().stream().anyMatch(c -> colls.contains(catName(c.getAsString()))))
                    && langOk(m, langs) && Integer.parseInt(str(m, "age")) <= age
                    && (!"1".equals(q.p("gold")) || "1".equals(str(m, "gold")))
                    && (query.isEmpty() || matches(m, query)));
            if (!lib.isEmpty() && library == null) found = new ArrayList<>();
            if (cat.equals("NA")) found.sort(Comparator.comparingLong((JsonObject m) -> -latest(m).get("date").getAsLong()));
            if (cat.equals("BS")) {
                List<JsonObject> top = trendingMagazines();
                found.sort(Comparator.comparingInt((JsonObject m) -> top.contains(m) ? top.indexOf(m) : top.size()));
            }
            return magPage(found, q.pInt(0, "page"));
        };
        srv.route("bibli/magazine-filter", filter);
        srv.route("magazine-filter", filter);
        srv.route("magazine-libaray", filter);
        StubServer.Handler related = q -> {
            // Magazines sharing a category with this one (within the library when one is named).
            JsonObject m = s.magazine(q.p("mid", "magID", "magId"));
            JsonObject lib = s.library(q.p("lib_id", "libID"));
            List<JsonObject> found = m == null ? List.of()
                    : mags(o -> o != m && shareCategory(o, m) && (lib == null || has(lib, "magazines", str(o, "mid"))));
            return magPage(found, q.pInt(0, "page"));
        };
        srv.route("cloudlibrary/magazine-related", related);
        srv.route("magazine-related", related);
        srv.route("webservices/getRelatedMags.php", q -> {
            JsonArray out = new JsonArray();
            JsonObject n = newsArticle(q.p("url"));
            String tags = n == null ? q.p("url") : str(n, "tags");
            for (JsonObject m : mags(m -> csv(tags).stream().anyMatch(t -> str(m, "keywords").contains(t)))) {
                JsonObject i = latest(m);
                out.add(obj("magname", str(m, "name"), "img", str(i, "img"), "issueid", str(i, "iid"), "mid", str(m, "mid")));
            }
            return out;
        });
        // The magazines of one category: their ids as a comma list.
        srv.route("getMagazineCategories.php", q -> {
            List<String> ids = new ArrayList<>();
            for (JsonObject m : mags(m -> inStore(m, q.p("sid")) && has(m, "cats", q.p("cid")))) ids.add(str(m, "mid"));
            return obj("mid", String.join(",", ids), "cid", q.p("cid"), "cat_desc", catName(q.p("cid")));
        });
        srv.route("getLibMag.php", q -> {
            JsonObject lib = s.library(q.p("lib_id"));
            JsonArray mids = lib == null ? new JsonArray() : lib.getAsJsonArray("magazines");
            return obj("lib_id", q.p("lib_id"), "mids", mids, "status", lib == null ? "0" : "1");
        });
        srv.route("magMeta", q -> metaData(s.magazine(q.p("mid"))));
        srv.route("magmeta.php", q -> metaData(s.magazine(q.p("mid"))));
        // Issues of a magazine, newest first; "isSpecialIssue" picks the special ones.
        srv.route("getIssuesByMag", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject i : issues(q)) {
                out.add(obj("editionName", str(i, "name"), "editionImage", str(i, "img"), "editionId", str(i, "iid"),
                        "editionDescription", str(i, "desc"), "editionPrice", str(i, "price"),
                        "editionPriceIdentifier", "issue_" + str(i, "iid"), "editionPriceIdentifierNewsstand", "ns_issue_" + str(i, "iid"),
                        "editionPublished", i.get("date").getAsLong(), "formatType", "1", "numberPages", i.get("pages").getAsInt()));
            }
            return obj("edtDetails", out);
        });
        StubServer.Handler oldIssues = q -> {
            JsonArray out = new JsonArray();
            JsonObject m = s.magazine(q.p("mag_id", "mid"));
            for (JsonObject i : issues(q)) out.add(issue(m, i));
            return obj("edt_details", out, "mag_iss_ver", m == null ? "0" : String.valueOf(m.getAsJsonArray("issues").size()));
        };
        srv.route("getIssues.php", oldIssues);
        srv.route("getSplIssues.php", oldIssues);
        srv.route("getIssueDetails", q -> {
            JsonObject[] mi = s.issue(q.p("issid", "issueId", "editionId"));
            if (mi == null) return obj("status", "0", "message", "No such issue");
            // getIssueDetails (CurrentIssue) and getIssuesDetails (Issues) share this path: one answer carries both views.
            JsonObject both = issue(mi[0], mi[1]);
            JsonObject current = currentIssue(mi[0], mi[1]);
            JsonObject format = both.getAsJsonArray("formats").get(0).getAsJsonObject();
            current.getAsJsonArray("formats").get(0).getAsJsonObject().entrySet().forEach(e -> format.add(e.getKey(), e.getValue()));
            current.entrySet().forEach(e -> { if (!e.getKey().equals("formats")) both.add(e.getKey(), e.getValue()); });
            return both;
        });
        // Table of contents of an issue: its sections and the articles on each page.
        srv.route("getToc", q -> toc(q.p("issid", "issue_id", "editionId")));
        srv.route("getTOC.php", q -> toc(q.p("issid", "issue_id", "editionId")));
        srv.routePattern("editions/{mid}/{iid}/toc.json", q -> toc(q.vars.get(1)));
        srv.route("services/mobile/v4/cl/getArticleCategories.php", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.categories) {
                JsonObject c = e.getAsJsonObject();
                if (!articles(a -> str(a, "cat").equals(str(c, "category_id"))).isEmpty()) {
                    out.add(obj("category_id", str(c, "category_id"), "name", str(c, "name"), "image", abs(str(c, "image"))));
                }
            }
            return out;
        });
    }

    private List<JsonObject> issues(Req q) {
        JsonObject m = s.magazine(q.p("mid", "mag_id"));
        if (m == null) return List.of();
        boolean special = "1".equals(q.p("isSpecialIssue")) || q.rel.startsWith("getSplIssues");
        // lst_dt: the app's paging cursor (the oldest issue it shows), so only older ones; frst_dt: only older than its first.
        long older = parseDate(q.p("lst_dt"));
        long before = parseDate(q.p("frst_dt"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : m.getAsJsonArray("issues")) {
            JsonObject i = e.getAsJsonObject();
            long d = i.get("date").getAsLong();
            if ("1".equals(str(i, "special")) == special && (before == 0 || d < before) && (older == 0 || d < older)) out.add(i);
        }
        out.sort(Comparator.comparingLong((JsonObject i) -> i.get("date").getAsLong()).reversed());
        return out.subList(0, Math.min(PAGE, out.size()));
    }

    /** "yyyy-MM-dd[ HH:mm:ss]" or epoch seconds; 0 when absent. */
    private static long parseDate(String v) {
        if (v.isEmpty()) return 0;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                String d = v.length() >= 10 ? v.substring(0, 10) : v;
                return java.time.LocalDate.parse(d).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond()
                        + (v.length() >= 19 ? java.time.LocalTime.parse(v.substring(11, 19)).toSecondOfDay() : 0);
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    /** models.Issues */
    private JsonObject issue(JsonObject m, JsonObject i) {
        JsonObject f = obj("format_type", "1", "path", str(i, "pdf"), "number_pages", str(i, "pages"), "preview", "1",
                "version", "1", "minversion", "1", "is_rht_lft", "0", "issthree", "0", "is_sei", "0", "bucketname", "",
                "enc_pwd", "", "strPreviewPath", str(i, "pdf").replace(".pdf", "_preview.pdf"));
        return obj("editionId", str(i, "iid"), "editionName", str(i, "name"), "editionDescription", str(i, "desc"),
                "editionImage", str(i, "img"), "highRes", str(i, "img"), "editionPublished", str(i, "date"),
                "numberofSupplements", "0", "is_portrait", "1", "is_lndscape", "0", "is_sharing", "1",
                "isPreviewAvailable", "1", "ismagfly", "0", "editionPriceIdentifier", "issue_" + str(i, "iid"),
                "editionPrice", str(i, "price"), "isSpecialIssue", str(i, "special"), "mid", str(m, "mid"),
                "diffPrice", new JsonArray(), "advPages", new JsonArray(), "formats", arr(f), "mag_iss_ver", "1",
                "editionPriceIdentifierNewsstand", "ns_issue_" + str(i, "iid"), "format_type", "1", "number_pages", str(i, "pages"),
                "is_tocAvailable", i.getAsJsonArray("toc").size() > 0 ? "1" : "0", "downloadPercentage", "0");
    }

    /** models.CurrentIssue with its Format list; the edition file is the issue's PDF, the preview its first pages. */
    private JsonObject currentIssue(JsonObject m, JsonObject i) {
        JsonObject f = obj("formatType", "1", "path", str(i, "pdf"), "numberPages", i.get("pages").getAsInt(), "preview", "1",
                "version", "1", "minversion", "1", "isRhtLft", "0", "issthree", "0", "isSei", "0", "bucketname", "",
                "encPwd", "", "strPreviewPath", str(i, "pdf").replace(".pdf", "_preview.pdf"));
        return obj("editionId", str(i, "iid"), "editionName", str(i, "name"), "editionImage", str(i, "img"),
                "editionDescription", str(i, "desc"), "editionPublished", i.get("date").getAsLong(),
                "magazineId", str(m, "mid"), "magazineName", str(m, "name"), "numberofSupplements", "0", "isPortrait", "1",
                "isLndscape", "0", "isSharing", 1, "isPreviewAvailable", "1", "ismagfly", "0",
                "editionPrice", str(i, "price"), "editionPriceIdentifier", "issue_" + str(i, "iid"), "isSpecialIssue", str(i, "special"),
                "diffPrice", new JsonArray(), "advPages", i.has("ads") ? i.getAsJsonArray("ads") : new JsonArray(), "formats", arr(f), "toc", toc(str(i, "iid")));
    }

    private JsonArray toc(String iid) {
        JsonArray out = new JsonArray();
        JsonObject[] mi = s.issue(iid);
        if (mi == null) return out;
        for (JsonElement e : mi[1].getAsJsonArray("toc")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject row = obj("title", str(t, "title"), "page", t.get("page").getAsInt(), "pagenum", str(t, "page"),
                    "art_title", str(t, "title"), "section", str(t, "title"), "art_description", "");
            for (JsonObject a : articles(a -> str(a, "iid").equals(iid) && a.get("page").getAsInt() == t.get("page").getAsInt())) {
                row.addProperty("art_description", str(a, "short_desc"));
                row.addProperty("artid", str(a, "artid"));
            }
            out.add(row);
        }
        return out;
    }

    /** models.MagazineMetaDataNew */
    private JsonObject metaData(JsonObject m) {
        if (m == null) return obj("status", "0");
        List<String> related = new ArrayList<>();
        for (JsonObject o : mags(o -> o != m && shareCategory(o, m))) related.add(str(o, "mid"));
        JsonArray cats = m.getAsJsonArray("cats");
        return obj("magId", str(m, "mid"), "status", "1", "magazineName", str(m, "name"), "magazineDescription", str(m, "desc"),
                "notes", "", "isCouponAvailable", "0", "isSpecialEditionAvailable", hasSpecial(m) ? "1" : "0",
                "publisherName", str(m, "publisher"), "magazineLanguage", langName(str(m, "lang")), "country", str(m, "country"),
                "isSubscriptionAvailable", "1", "newsfeedID", "", "geoblock", "", "keywords", str(m, "keywords"),
                "pcat", cats.get(0).getAsString(), "scat", cats.size() > 1 ? cats.get(1).getAsString() : "", "isAdsupported", "0",
                "relatedMagazines", String.join(",", related), "langCode", str(m, "lang"), "originCode", str(m, "country"),
                "pubId", "pub" + str(m, "mid"), "blockedPages", "", "pageFrequency", "monthly", "isArticleAvailable",
                articles(a -> str(a, "mid").equals(str(m, "mid"))).isEmpty() ? "0" : "1", "isGold", str(m, "gold"),
                "image", str(m, "img"), "ageRate", str(m, "age"));
    }

    private boolean hasSpecial(JsonObject m) {
        for (JsonElement i : m.getAsJsonArray("issues")) if ("1".equals(str(i.getAsJsonObject(), "special"))) return true;
        return false;
    }

    /** models.MagDataResponse: one page of hits. */
    private JsonObject magPage(List<JsonObject> found, int page) {
        JsonArray hits = new JsonArray();
        for (JsonObject m : slice(found, page)) hits.add(magData(m));
        // Facets of all hits: their categories, collections (the categories as collections) and languages.
        Set<String> cats = new LinkedHashSet<>(), langs = new LinkedHashSet<>();
        for (JsonObject m : found) {
            langs.add(str(m, "lang"));
            m.getAsJsonArray("cats").forEach(c -> cats.add(c.getAsString()));
        }
        JsonArray cat = new JsonArray(), collections = new JsonArray(), lang = new JsonArray();
        for (String c : cats) {
            cat.add(obj("code", c, "name", catName(c)));
            collections.add(obj("belongsTo", "category", "code", c, "name", catName(c)));
        }
        for (String l : langs) lang.add(obj("code", l, "name", langName(l)));
        // page/nbPages as text: SearchBibliActivity reads this answer untyped (Gson -> org.json) and parses them with Integer.valueOf.
        return obj("hits", hits, "page", String.valueOf(page), "nbPages", String.valueOf((found.size() + PAGE - 1) / PAGE), "nbHits", found.size(),
                "hitsPerPage", PAGE, "fact", obj("collections", collections, "cat", cat, "lang", lang));
    }

    private JsonObject magData(JsonObject m) {
        JsonObject i = latest(m);
        JsonArray cats = new JsonArray();
        for (JsonElement c : m.getAsJsonArray("cats")) cats.add(catName(c.getAsString()));
        return obj("objectID", str(m, "mid"), "magName", str(m, "name"), "imgPath", str(i, "img"), "isGold", Integer.parseInt(str(m, "gold")),
                "ageRat", Integer.parseInt(str(m, "age")), "issueId", str(i, "iid"), "lang", arr(langName(str(m, "lang"))),
                "cat", cats, "con", str(m, "country"), "slug", str(m, "name").toLowerCase(Locale.ROOT).replace(' ', '-'));
    }

    private JsonObject latest(JsonObject m) {
        JsonObject best = null;
        for (JsonElement e : m.getAsJsonArray("issues")) {
            JsonObject i = e.getAsJsonObject();
            if (!"1".equals(str(i, "special")) && (best == null || i.get("date").getAsLong() > best.get("date").getAsLong())) best = i;
        }
        return best;
    }

    // ---------------------------------------------------------------- articles (J12, J22-J24)

    private void articles(StubServer srv) {
        StubServer.Handler byCat = q -> {
            Set<String> cats = csv(q.p("cat_id"));
            Set<String> langs = langs(q.p("lan"));
            boolean video = q.rel.contains("_video");
            return articleList(articles(a -> (cats.isEmpty() || cats.contains(str(a, "cat"))) && langOk(a, langs)
                    && (!video || "1".equals(str(a, "aType")))), q.pInt(0, "p"));
        };
        srv.route("services/mobile/v4/cl/articles/getArticles_v1.php", byCat);
        srv.route("services/mobile/v4/cl/articles/getMultipleCatArticles_v1.php", byCat);
        srv.route("services/mobile/v4/cl/articles/getMultipleCatArticles_video.php", byCat);
        srv.route("services/mobile/v4/cl/getArticlesByKey.php", q -> {
            String key = q.p("key").toLowerCase(Locale.ROOT);
            return articleList(articles(a -> articleMatches(a, key)), 0);
        });
        srv.route("services/mobile/v4/cl/articles/getArticlesByMag.php", q -> articleList(articles(a -> str(a, "mid").equals(q.p("mag_id"))), q.pInt(0, "p")));
        srv.route("services/mobile/v4/cl/articles/getArticlesByIss.php", q -> articleList(articles(a -> str(a, "iid").equals(q.p("issue_id"))), 0));
        srv.route("article-filter", q -> {
            String mid = q.p("magid", "mid");
            String iid = q.p("issueid", "issid");
            String cat = q.p("catID", "categoryID", "cat");
            return articleList(articles(a -> (mid.isEmpty() || str(a, "mid").equals(mid)) && (iid.isEmpty() || str(a, "iid").equals(iid))
                    && (cat.isEmpty() || str(a, "cat").equals(cat))), q.pInt(0, "page"));
        });
        // Recommended reads: articles of the user's interests, else all.
        srv.route("recommended-reads", q -> {
            List<String> mine = s.interests.getOrDefault(q.p("uid"), List.of());
            List<JsonObject> found = articles(a -> mine.contains(str(a, "cat")));
            return articleList(found.isEmpty() ? articles(a -> true) : found, q.pInt(0, "page"));
        });
        srv.route("article", q -> {
            if (q.method.equals("POST")) return searchArticles(q);
            JsonObject base = s.article(q.p("art_id"));
            Set<String> keys = csv(q.p("keywords", "query").toLowerCase(Locale.ROOT));
            if (base != null) keys.addAll(csv(str(base, "keywords")));
            return articleList(articles(a -> a != base && csv(str(a, "keywords")).stream().anyMatch(keys::contains)), 0);
        });
        srv.routePattern("articles/{mid}/{iid}/{artid}/{same}.json", q -> detailedArticle(s.article(q.vars.get(2))));
        srv.route("services/mobile/v4/nl/articles/insert_fav_art.php", q -> {
            String uid = q.p("uid", "user_id");
            JsonObject a = s.article(q.p("art_id"));
            if (s.user(uid) == null || a == null) return obj("is_valid", "0", "is_fav_art", "0");
            saveArticle(uid, a);
            return obj("is_valid", "1", "is_fav_art", "1", "is_del_art", "0", "article_is", str(a, "artid"), "issue_id", str(a, "iid"),
                    "magazine_id", str(a, "mid"), "art_url", articleUrl(a));
        });
        srv.route("services/mobile/v4/nl/articles/delete_fav_art.php", q -> {
            boolean removed = unsaveArticle(q.p("uid"), q.p("art_id"));
            JsonObject a = s.article(q.p("art_id"));
            return obj("is_valid", removed ? "1" : "0", "is_fav_art", "0", "is_del_art", removed ? "1" : "0", "article_is", q.p("art_id"),
                    "issue_id", str(a, "iid"), "magazine_id", str(a, "mid"), "art_url", a == null ? "" : articleUrl(a));
        });
        // Followed keywords (insert, delete: one script, told apart by type).
        srv.route("webservices/following_keys.php", q -> {
            String uid = q.p("uid");
            String kw = q.p("keyword").trim().toLowerCase(Locale.ROOT);
            if (s.user(uid) == null || kw.isEmpty()) return obj("status", "failure");
            boolean delete = q.p("type").toLowerCase(Locale.ROOT).contains("del") || q.p("type").equals("2");
            synchronized (s) {
                Set<String> set = s.followedKeywords.computeIfAbsent(uid, k -> new LinkedHashSet<>());
                if (delete) set.remove(kw);
                else set.add(kw);
                s.touch(uid, "follow");
            }
            return obj("status", "success", "keyword", kw, "following", !delete);
        });
        srv.route("services/mobile/v4/nl/articles/getPopularNews.php", q -> suggestions(q.p("keyword"), true));
        srv.route("services/mobile/v4/nl/articles/getPopularArticles.php", q -> suggestions(q.p("keyword"), false));
    }

    /** models.GetDetailedArticles: one page of articles. */
    private JsonObject articleList(List<JsonObject> found, int page) {
        JsonArray list = new JsonArray();
        for (JsonObject a : slice(found, page)) list.add(articleSummary(a));
        return obj("next", (page + 1) * PAGE < found.size() ? "1" : "0", "mArticlesList", list);
    }

    /** GetDetailedArticles.Articles (url: the video itself for a video article, which the app plays from it) */
    private JsonObject articleSummary(JsonObject a) {
        JsonObject m = s.magazine(str(a, "mid"));
        JsonObject[] mi = s.issue(str(a, "iid"));
        return obj("artid", str(a, "artid"), "magid", str(a, "mid"), "issueid", str(a, "iid"), "magname", str(m, "name"),
                "issuename", mi == null ? "" : str(mi[1], "name"), "title", str(a, "title"), "date", str(a, "date"),
                "thumb", abs(str(a, "thumb")), "short_desc", str(a, "short_desc"), "url", "1".equals(str(a, "aType")) ? abs(str(a, "video")) : articleUrl(a), "pgno", str(a, "page"),
                "articletype", str(a, "aType"), "magcat", catName(str(a, "cat")), "format", "html", "aType", str(a, "aType"),
                "agerate", "0", "language", str(a, "lang"), "totalPages", mi == null ? "" : str(mi[1], "pages"),
                "time_read", str(a, "time_read"), "flag", "1".equals(str(m, "gold")) ? 1 : 0);
    }

    private static String articleUrl(JsonObject a) {
        return "articles/" + str(a, "mid") + "/" + str(a, "iid") + "/" + str(a, "artid") + "/" + str(a, "artid") + ".json";
    }

    /** models.GetArticle (magzTitle: the article's title as the saved-articles list shows it) */
    private JsonObject detailedArticle(JsonObject a) {
        if (a == null) return obj("status", "0", "message", "No such article");
        JsonObject m = s.magazine(str(a, "mid"));
        JsonObject[] mi = s.issue(str(a, "iid"));
        return obj("section", catName(str(a, "cat")), "articlerange", str(a, "page"), "magzTitle", str(a, "title"), "title", str(a, "title"),
                "magzByline", str(a, "author"), "author", str(a, "author"), "publishDate", str(a, "date"), "abstract", str(a, "short_desc"),
                "start", str(a, "page"), "end", str(a, "page"), "articletype", str(a, "aType"), "aType", str(a, "aType"),
                "keywords", str(a, "keywords"), "magazineName", str(m, "name"), "issueName", mi == null ? "" : str(mi[1], "name"),
                "magazineID", str(a, "mid"), "issueID", str(a, "iid"), "articleID", str(a, "artid"), "shortDesc", str(a, "short_desc"),
                "magCat", catName(str(a, "cat")), "country", str(m, "country"), "langcode", str(a, "lang"),
                "articleContent", str(a, "body"), "coverImage", abs(str(a, "thumb")), "prefImg", abs(str(a, "thumb")),
                "prefimgwidth", "80", "prefimgheight", "50", "artUrl", articleUrl(a), "video", str(a, "video"),
                "thumb", abs(str(a, "thumb")), "time_read", str(a, "time_read"), "added_by", str(a, "author"), "editorRating", "0",
                "ident", str(a, "artid"), "isRecommend", "0", "notes", "", "recomdesc", "", "socialTags", str(a, "keywords"),
                "subCategories", "", "taxonomy", catName(str(a, "cat")), "tier", "1");
    }

    private void saveArticle(String uid, JsonObject a) {
        synchronized (s) {
            List<JsonObject> list = s.savedArticles.computeIfAbsent(uid, k -> new ArrayList<>());
            list.removeIf(o -> str(o, "artid").equals(str(a, "artid")));
            list.add(0, obj("arturl", articleUrl(a), "issid", str(a, "iid"), "uid", uid, "usrid", uid, "mid", str(a, "mid"),
                    "ad", String.valueOf(s.touch(uid, "art")), "artid", str(a, "artid")));
        }
    }

    private boolean unsaveArticle(String uid, String artid) {
        synchronized (s) {
            List<JsonObject> list = s.savedArticles.get(uid);
            boolean removed = list != null && list.removeIf(o -> str(o, "artid").equals(artid));
            if (removed) s.touch(uid, "art");
            return removed;
        }
    }

    // ---------------------------------------------------------------- what users store (J20, J31-J38)

    private void userData(StubServer srv) {
        srv.route("getbookmark", q -> listOf(s.bookmarks, uidOf(q)));
        srv.route("add_bks", q -> {
            String uid = uidOf(q);
            if (s.user(uid) == null) return obj("status", "Failure", "msg", null);
            JsonObject b;
            synchronized (s) {
                List<JsonObject> list = s.bookmarks.computeIfAbsent(uid, k -> new ArrayList<>());
                list.removeIf(o -> str(o, "iss_id").equals(q.p("iss_id")) && str(o, "pi").equals(q.p("pi")));
                long now = s.touch(uid, "bookmark");
                // The app names its bookmarks by the uid it sent (the uuid), so that is echoed back.
                b = obj("uid", q.p("uid").isEmpty() ? uid : q.p("uid"), "bp", q.p("pi"), "it", q.p("it"), "id", "bk" + now + list.size(), "tit", q.p("tit"), "mid", q.p("mid"),
                        "ft", q.p("ft"), "pi", q.p("pi"), "bd", String.valueOf(now), "iss_id", q.p("iss_id"), "bt", q.p("it"));
                list.add(0, b);
            }
            return obj("status", "Success", "msg", b);
        });
        srv.route("deletebookmark", q -> {
            String uid = uidOf(q);
            synchronized (s) {
                List<JsonObject> list = s.bookmarks.getOrDefault(uid, new ArrayList<>());
                boolean removed = list.removeIf(o -> (!q.p("Id", "id").isEmpty() && str(o, "id").equals(q.p("Id", "id")))
                        || (str(o, "iss_id").equals(q.p("iss_id")) && str(o, "pi").equals(q.p("pi"))));
                if (removed) s.touch(uid, "bookmark");
                return obj("status", removed ? "Success" : "Failure");
            }
        });
        srv.route("get_clips", q -> listOf(s.clips, uidOf(q)));
        srv.route("addtbl_clips", q -> {
            String uid = uidOf(q);
            if (s.user(uid) == null) return obj("status", "Failure", "msg", null);
            JsonObject c;
            synchronized (s) {
                List<JsonObject> list = s.clips.computeIfAbsent(uid, k -> new ArrayList<>());
                long now = s.touch(uid, "clip");
                String cid = "c" + now + list.size();
                c = obj("mid", q.p("mid"), "notes", q.p("notes"), "page", q.p("page"), "status", "1", "uid", q.p("uid").isEmpty() ? uid : q.p("uid"),
                        "ad", String.valueOf(now), "cid", cid, "iid", q.p("iid"));
                list.add(0, c);
                byte[] image = q.files.isEmpty() ? null : q.files.values().iterator().next();
                if (image != null) s.clipImages.put("app/clip/" + q.p("mid") + "/" + q.p("iid") + "/" + cid + ".jpg", image);
            }
            return obj("status", "Success", "msg", c);
        });
        srv.route("delete_clips", q -> {
            String uid = uidOf(q);
            synchronized (s) {
                boolean removed = s.clips.getOrDefault(uid, new ArrayList<>()).removeIf(o -> str(o, "cid").equals(q.p("cid")));
                if (removed) s.touch(uid, "clip");
                return obj("status", removed ? "Success" : "Failure");
            }
        });
        srv.routePattern("app/clip/{mid}/{iid}/{file}", q -> {
            byte[] image = s.clipImages.get(q.rel);
            return image == null ? Raw.text(404, "text/plain", "no clip") : new Raw(200, "image/jpeg", image);
        });
        srv.route("getMyFav", q -> {
            String uid = uidOf(q);
            JsonArray msg = new JsonArray();
            synchronized (s) {
                Map<String, Long> favs = s.favourites.getOrDefault(uid, Map.of());
                if (!favs.isEmpty()) {
                    msg.add(obj("lud", String.valueOf(s.lastUpdate(uid, "fav")),
                            "mid", obj("wrapperName", "Set", "values", new ArrayList<>(favs.keySet())), "uid", uid));
                }
            }
            return obj("status", "Success", "msg", msg, "lud", String.valueOf(s.lastUpdate(uid, "fav")));
        });
        srv.route("addmy_fav", q -> favourite(q, true));
        srv.route("deletemy_fav", q -> favourite(q, false));
        srv.route("getMyInterest", q -> {
            String uid = uidOf(q);
            JsonArray msg = new JsonArray();
            List<String> mine = s.interests.getOrDefault(uid, List.of());
            if (!mine.isEmpty()) msg.add(obj("uid", uid, "selected", String.join(",", mine), "lud", String.valueOf(s.lastUpdate(uid, "interest"))));
            return obj("status", "Success", "msg", msg);
        });
        srv.route("addmy_interest", q -> {
            String uid = uidOf(q);
            if (s.user(uid) == null) return obj("status", "Failure");
            synchronized (s) {
                s.interests.put(uid, new ArrayList<>(csv(q.p("selected", "cid"))));
                s.touch(uid, "interest");
            }
            return obj("status", "Success");
        });
        srv.route("get_art", q -> {
            JsonObject out = listOf(s.savedArticles, uidOf(q));
            out.addProperty("hasMore", "0");
            return out;
        });
        srv.route("add_art", q -> {
            String uid = uidOf(q);
            JsonObject a = s.article(q.p("artid"));
            if (s.user(uid) == null || a == null) return obj("status", "Failure", "is_valid", "0", "is_fav_art", "0");
            saveArticle(uid, a);
            return obj("status", "Success", "is_valid", "1", "is_fav_art", "1", "article_id", str(a, "artid"),
                    "issue_id", str(a, "iid"), "magazine_id", str(a, "mid"), "art_url", articleUrl(a));
        });
        srv.route("delete_art", q -> obj("status", unsaveArticle(uidOf(q), q.p("artid")) ? "Success" : "Failure"));
        srv.route("get_followkeyword", q -> {
            String uid = uidOf(q);
            JsonArray msg = new JsonArray();
            for (String k : s.followedKeywords.getOrDefault(uid, Set.of())) msg.add(obj("uid", uid, "name", k, "time", String.valueOf(s.lastUpdate(uid, "follow"))));
            return obj("status", "Success", "msg", msg);
        });
        // Family sharing: a gold parent only.
        srv.route("GetChild_v6.php", q -> {
            JsonObject u = s.user(q.p("uid"));
            boolean gold = u != null && s.hasGold(str(u, "id"));
            JsonArray emails = new JsonArray(), kids = new JsonArray();
            for (String e : s.familyMembers.getOrDefault(q.p("uid"), List.of())) {
                emails.add(e.split(";")[0]);
                kids.add(e.endsWith(";1") ? "1" : "0");
            }
            return obj("childs", emails, "kids", kids, "is_parent", gold ? "1" : "0", "type", gold ? "gold" : "none");
        });
        StubServer.Handler insertChild = q -> {
            String uid = q.p("pid");
            if (s.user(uid) == null || !s.hasGold(uid)) return obj("flag", "0", "msg", "Family sharing needs an active Gold plan");
            if (!q.p("cemail").contains("@")) return obj("flag", "0", "msg", "Please enter a valid e-mail address");
            synchronized (s) {
                List<String> kids = s.familyMembers.computeIfAbsent(uid, k -> new ArrayList<>());
                if (kids.stream().anyMatch(k -> k.startsWith(q.p("cemail") + ";"))) return obj("flag", "0", "msg", q.p("cemail") + " is already a member");
                if (kids.size() >= 4) return obj("flag", "0", "msg", "A family has at most 4 members");
                kids.add(q.p("cemail") + ";" + ("1".equals(q.p("isKid")) ? "1" : "0"));
            }
            return obj("flag", "1", "msg", q.p("cemail") + " added");
        };
        srv.route("InsertChild.php", insertChild);
        srv.route("InsertChildTest.php", insertChild);
        srv.route("CancelSubscription.php", q -> {
            synchronized (s) {
                List<String> kids = s.familyMembers.getOrDefault(q.p("uid"), new ArrayList<>());
                boolean removed = kids.removeIf(k -> k.startsWith(q.p("email") + ";"));
                return obj("flag", removed ? "1" : "0", "msg", removed ? q.p("email") + " removed" : "Not a member");
            }
        });
        srv.route("services/mobile/v4/nl/availpromo.php", q -> {
            JsonObject coupons = s.config.getAsJsonObject("coupons");
            String code = q.p("coupon_code").trim().toUpperCase(Locale.ROOT);
            if (s.user(q.p("uid")) == null) return obj("status", "0", "title", "Coupon", "msg", "Please sign in to redeem a coupon");
            if (!coupons.has(code)) return obj("status", "0", "title", "Coupon", "msg", "Invalid coupon code");
            synchronized (s) {
                if (!s.redeemedCoupons.add(q.p("uid") + ":" + code)) return obj("status", "0", "title", "Coupon", "msg", "Coupon already used");
            }
            return obj("status", "1", "title", code, "msg", str(coupons.getAsJsonObject(code), "message"));
        });
    }

    private Object favourite(Req q, boolean add) {
        String uid = uidOf(q);
        String mid = q.p("mid");
        if (s.user(uid) == null || s.magazine(mid) == null) return obj("status", "Failure");
        synchronized (s) {
            Map<String, Long> favs = s.favourites.computeIfAbsent(uid, k -> new LinkedHashMap<>());
            long now = s.touch(uid, "fav");
            if (add) favs.put(mid, now);
            else favs.remove(mid);
        }
        return obj("status", "Success");
    }

    private JsonObject listOf(Map<String, List<JsonObject>> map, String uid) {
        if (s.user(uid) == null) return obj("status", "Failure", "msg", new JsonArray());
        synchronized (s) {
            JsonArray msg = new JsonArray();
            map.getOrDefault(uid, List.of()).forEach(msg::add);
            return obj("status", "Success", "msg", msg);
        }
    }

    // ---------------------------------------------------------------- purchases, prices, ads (J39-J41): unpaid

    private void purchases(StubServer srv) {
        // Access to an edition: library members read what their (unexpired) library holds; so do Gold, a bought issue and a subscription.
        StubServer.Handler access = q -> {
            String uid = q.p("user_id");
            String mid = q.p("mid");
            JsonObject u = s.user(uid);
            if (u == null) return obj("result", "-1", "msg", "Please sign in to read this issue", "fp", "", "pw", "");
            if (s.hasGold(uid) || s.hasIssue(uid, q.p("issue_id")) || s.subscribed(uid, mid)) return obj("result", "1", "msg", "", "fp", "", "pw", "");
            long now = System.currentTimeMillis() / 1000;
            for (JsonElement e : u.getAsJsonArray("libraries")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject lib = s.library(str(m, "libId"));
                long exp = Long.parseLong(str(m, "expire_date").isEmpty() ? "-1" : str(m, "expire_date"));
                if (lib != null && has(lib, "magazines", mid) && (exp == 0 || exp > now)) {
                    return obj("result", "2", "msg", "", "fp", "", "pw", "", "lib_id", str(lib, "libId"));
                }
            }
            return obj("result", "0", "msg", "You have not purchased this issue", "fp", "", "pw", "");
        };
        for (String p : new String[]{"services/mobile/v4/bibli/isPurchased_library_new.php", "services/mobile/v4/nl/isPurchased.php",
                "services/mobile/v4/nl/isPurchased_dev.php", "services/mobile/v4/nl/isPurchased_dev15nov18.php",
                "services/mobile/v4/nl/isPurchased_library.php", "services/mobile/v4/nl/isPurchasedVerify.php"}) {
            srv.route(p, access);
        }
        // Purchase records: verified only against a receipt a test registered (Store.acceptReceipt); else unpaid.
        StubServer.Handler insert = q -> {
            String uid = q.p("user_id");
            String receipt = q.p("payment_reciept", "reference");
            if (s.user(uid) == null || !s.receiptAccepted(receipt)) return obj("flag", "0", "msg", "Payment could not be verified");
            String iss = q.p("iss_id", "mag_iss_id");
            JsonObject[] mi = s.issue(iss);
            if (q.rel.contains("gold")) s.grantGold(uid, q.p("identifier"));
            else if (!q.p("duration").isEmpty()) s.grantSubscription(uid, mi == null ? iss : str(mi[0], "mid"), q.p("duration"));
            else s.grantIssue(uid, iss);
            return obj("flag", "1", "msg", "Purchase verified");
        };
        for (String p : new String[]{"services/mobile/v4/nl/insert_android_ggle_iap_gold_new.php",
                "services/mobile/v4/nl/insert_android_ggle_iap_gold_new_test.php", "services/mobile/v4/nl/insert_android_ggle_iap_gold_new_testing.php",
                "services/mobile/v4/nl/InsertPurAndroid_live.php", "services/mobile/v4/nl/insertAndroid.php",
                "services/mobile/v4/nl/insertAndroid_vfive_live.php", "services/mobile/v4/nl/upgradeFamilySharing.php"}) {
            srv.route(p, insert);
        }
        srv.route("services/mobile/v4/nl/single_issue_failuer_log.php", q -> obj("flag", "1"));
        srv.route("services/mobile/v4/nl/get_autorenewals.php", q -> obj("flag", s.hasGold(q.p("user_id")) ? "1" : "0"));
        srv.route("services/mobile/v4/nl/isMagLite.php", q -> obj("lud", "0", "status", "0", "startDate", "", "endDate", ""));
        srv.route("getuser_issues", q -> {
            // Rows carry the uid the app asked under (its uuid): it stores and reads them by it.
            String uid = uidOf(q);
            JsonArray msg = new JsonArray();
            for (String iid : s.issuesOf(uid)) {
                JsonObject[] mi = s.issue(iid);
                if (mi != null) msg.add(obj("uid", q.p("uid").isEmpty() ? uid : q.p("uid"), "ad", "", "mid", str(mi[0], "mid"), "iss_id", iid, "lud", "", "cids", "",
                        "iss_img", str(mi[1], "img"), "iss_name", str(mi[1], "name")));
            }
            return obj("status", "Success", "msg", msg, "hasMore", "0");
        });
        srv.route("getuser_subs", q -> {
            JsonArray msg = new JsonArray();
            for (JsonObject sub : s.subscriptionsOf(uidOf(q))) {
                sub = sub.deepCopy();
                sub.addProperty("uid", q.p("uid").isEmpty() ? uidOf(q) : q.p("uid"));
                msg.add(sub);
            }
            return obj("status", "Success", "msg", msg);
        });
        srv.route("getGold", q -> {
            // The app sends the user's uuid as "uid".
            JsonObject byUuid = uuidUser(uidOf(q));
            String uid = byUuid == null ? uidOf(q) : str(byUuid, "id");
            JsonArray msg = new JsonArray();
            if (s.hasGold(uid)) msg.add(s.goldOf(uid));
            return obj("status", "Success", "msg", msg);
        });
        srv.route("services/mobile/v4/cl/getSubscriptionPrice_live.php", q -> {
            JsonObject m = s.magazine(q.p("mid"));
            double per = Double.parseDouble(m == null ? "0" : str(latest(m), "price"));
            return obj("localPrice", String.format(Locale.ROOT, "%.2f", per), "pricePerIssue", String.format(Locale.ROOT, "%.2f", per),
                    "subscriptionPrice", String.format(Locale.ROOT, "%.2f", per * 10), "usdSubPrice", String.format(Locale.ROOT, "%.2f", per * 10),
                    "savePercentage", "17", "subscriptionDuration", "1 year", "subscriptionNoOfIssue", "12",
                    "numOfIss", arr(obj("one_year", "12", "six_month", "6", "three_month", "3", "one_month", "1")),
                    "priceRident", "sub_" + q.p("mid") + "_1y", "paymentThroughGoogle", true,
                    "onemonthident", "sub_" + q.p("mid") + "_1m", "onemonthsub", String.format(Locale.ROOT, "%.2f", per), "onemonthtype", "1",
                    "oneyearident", "sub_" + q.p("mid") + "_1y", "oneyearsub", String.format(Locale.ROOT, "%.2f", per * 10), "oneyeartype", "12",
                    "sixmonthident", "sub_" + q.p("mid") + "_6m", "sixmonthsub", String.format(Locale.ROOT, "%.2f", per * 5.5), "sixmonthtype", "6",
                    "threemonthident", "sub_" + q.p("mid") + "_3m", "threemonthsub", String.format(Locale.ROOT, "%.2f", per * 2.8), "threemonthtype", "3");
        });
        srv.route("getGoldSubsPrices.php", q -> {
            JsonObject rate = forex(q.p("cur", "cc", "country_code", "country"));
            JsonObject usd = s.config.getAsJsonObject("gold_prices_usd");
            return obj("oneMonthPrice", local(rate, str(usd, "oneMonth")), "oneYearPrice", local(rate, str(usd, "oneYear")),
                    "personalPrice", local(rate, str(usd, "personal")), "familyPrice", local(rate, str(usd, "family")));
        });
        srv.route("services/mobile/v4/cl/getAndGoldSubscriptionPrice.php", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.config.getAsJsonArray("gold_products")) {
                JsonObject g = e.getAsJsonObject();
                out.add(obj("title", str(g, "title"), "description", str(g, "description"), "identifier", str(g, "identifier"),
                        "freetrial", g.get("freetrial").getAsInt(), "prices", "$" + str(g, "usd")));
            }
            return out;
        });
        srv.route("getAds_v2.php", q -> obj("interactives", new JsonArray()));
        srv.route("ads/getAds_testing.php", q -> obj("interactives", new JsonArray()));
        srv.route("trackad.php", q -> obj("status", "1"));
        srv.route("trackad_test.php", q -> obj("status", "1"));
        // Web checkout pages (payment servers are outside): every one reports failure, its address ending
        // on .../payment/failure.html, which the payment screens read as "failed".
        StubServer.Handler checkout = q -> Raw.text(200, "text/html; charset=utf-8",
                "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/" + str(s.config, "payment_failure_page")
                        + "\"></head><body>Payment failed: no payment server here.</body></html>");
        for (String p : new String[]{"android/index.php", "book_checkout_v4.php", "android/paygold", "android/guestgold",
                "services/mobile/v4/nl/braintree/payment_form.php", "android/android_new_checkout.php", "mg_special_purchase"}) {
            srv.route(p, checkout);
        }
        // Fortumo's page ends on <server>/payment/vodafone_failure, the failure address FortumoPaymentActivity reads.
        srv.route("fortumo/fortumo_payment_tb.php", q -> Raw.text(200, "text/html; charset=utf-8",
                "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/payment/vodafone_failure\"></head>"
                        + "<body>Payment failed: no payment server here.</body></html>"));
        // The referral offer page links to the special purchase, which ReferralWebPageActivity takes over.
        srv.routePattern("mgnew/adnetwork_mobile/{*}", q -> Raw.text(200, "text/html; charset=utf-8",
                "<html><body><a href=\"/mg_special_purchase\">Gold for one month</a></body></html>"));
    }

    private JsonObject forex(String cc) {
        for (JsonElement e : s.config.getAsJsonArray("forex")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "countryCode").equalsIgnoreCase(cc) || str(f, "currencyCode").equalsIgnoreCase(cc)) return f;
        }
        return s.config.getAsJsonArray("forex").get(0).getAsJsonObject();
    }

    /** "SYMBOL amount", e.g. "$ 9.99" or "\u20b9 6,646.37" (GoldPaymentActivity splits on the space). */
    private static String local(JsonObject rate, String usd) {
        return str(rate, "dcr") + " " + String.format(Locale.ROOT, "%,.2f", Double.parseDouble(usd) * Double.parseDouble(str(rate, "rate")));
    }

    // ---------------------------------------------------------------- search (J26-J30)

    private void search(StubServer srv) {
        srv.route("magazine", q -> {
            JsonObject body = q.json == null ? new JsonObject() : q.json.getAsJsonObject();
            String query = str(body, "query").toLowerCase(Locale.ROOT);
            Set<String> langs = strings(body, "lang");
            Set<String> cats = strings(body, "cat");
            boolean gold = body.has("gold") && body.get("gold").getAsBoolean();
            List<JsonObject> found = mags(m -> matches(m, query) && (langs.isEmpty() || langs.contains(str(m, "lang")) || langs.contains(langName(str(m, "lang"))))
                    && (cats.isEmpty() || m.getAsJsonArray("cats").asList().stream().anyMatch(c -> cats.contains(c.getAsString()) || cats.contains(catName(c.getAsString()))))
                    && (!gold || "1".equals(str(m, "gold"))));
            int page = body.has("page") ? body.get("page").getAsInt() : 0;
            int per = body.has("hitsPerPage") ? body.get("hitsPerPage").getAsInt() : PAGE;
            JsonArray hits = new JsonArray();
            for (JsonObject m : found.subList(Math.min(page * per, found.size()), Math.min((page + 1) * per, found.size()))) {
                JsonObject h = magData(m);
                h.addProperty("AgeRat", Integer.parseInt(str(m, "age")));
                h.addProperty("Con", str(m, "country"));
                h.add("_highlightResult", obj("magName", obj("value", str(m, "name"), "matchLevel", query.isEmpty() ? "none" : "full", "matchedWords", arr(query))));
                hits.add(h);
            }
            return obj("hits", hits, "nbHits", found.size(), "page", page, "nbPages", (found.size() + per - 1) / per, "hitsPerPage", per,
                    "query", query, "params", "", "processingTimeMS", 1, "exhaustiveNbHits", true, "exhaustiveFacetsCount", true, "facets", new JsonObject());
        });
        // Pages of issues whose section titles or articles hold the query.
        StubServer.Handler discover = q -> {
            String query = q.p("query", "q", "key").toLowerCase(Locale.ROOT);
            String mid = q.p("mid", "magId");
            String iss = q.p("iss", "issid", "issue_id");
            JsonArray hits = new JsonArray();
            for (JsonObject m : mags(m -> mid.isEmpty() || str(m, "mid").equals(mid))) {
                for (JsonElement ie : m.getAsJsonArray("issues")) {
                    JsonObject i = ie.getAsJsonObject();
                    if (!iss.isEmpty() && !iss.equals(str(i, "iid"))) continue;
                    JsonArray pages = new JsonArray();
                    for (JsonElement t : i.getAsJsonArray("toc")) {
                        String title = str(t.getAsJsonObject(), "title");
                        int page = t.getAsJsonObject().get("page").getAsInt();
                        boolean inArticle = !articles(a -> str(a, "iid").equals(str(i, "iid")) && a.get("page").getAsInt() == page && articleMatches(a, query)).isEmpty();
                        if (!query.isEmpty() && (title.toLowerCase(Locale.ROOT).contains(query) || inArticle)) {
                            pages.add(obj("page", page, "_highLight", "<em>" + title + "</em>"));
                        }
                    }
                    if (pages.size() > 0) {
                        hits.add(obj("magDetails", obj("slug", str(m, "name").toLowerCase(Locale.ROOT).replace(' ', '-'), "magId", Integer.parseInt(str(m, "mid")),
                                "img", str(m, "img"), "magName", str(m, "name")), "_score", 1.0,
                                "issue", obj("img", str(i, "img"), "iss_date", i.get("date").getAsLong(), "iss_id", Integer.parseInt(str(i, "iid")),
                                        "iss_name", str(i, "name"), "issTlPg", str(i, "pages"), "magId", Integer.parseInt(str(m, "mid"))),
                                "fIn", pages.size(), "pages", pages, "clickedPage", pages.get(0).getAsJsonObject().get("page").getAsInt()));
                    }
                }
            }
            int page = q.pInt(0, "page");
            JsonArray paged = new JsonArray();
            for (int k = page * PAGE; k < Math.min(hits.size(), (page + 1) * PAGE); k++) paged.add(hits.get(k));
            return obj("hits", paged, "nbPages", (hits.size() + PAGE - 1) / PAGE, "page", page, "query", query, "took", 1, "total", hits.size());
        };
        srv.route("search_list", discover);
        srv.route("search", discover);
        srv.route("logs", q -> {
            synchronized (s) {
                s.logs.add(q.json == null ? new JsonObject() : q.json.getAsJsonObject());
            }
            return q.json == null ? new JsonObject() : q.json;
        });
        // Trending, three entries (magazines, article topics, news): the magazines most favourited and
        // logged (then the newest), the keywords most used by articles, the news headlines of the language.
        StubServer.Handler trending = q -> {
            JsonArray names = new JsonArray(), ids = new JsonArray(), details = new JsonArray(), topics = new JsonArray(), newsTitles = new JsonArray();
            for (JsonObject m : trendingMagazines()) {
                names.add(str(m, "name"));
                ids.add(str(m, "mid"));
                details.add(obj("mid", str(m, "mid"), "magname", str(m, "name")));
            }
            Map<String, Integer> count = new LinkedHashMap<>();
            for (JsonObject a : articles(a -> true)) for (String k : csv(str(a, "keywords"))) count.merge(k, 1, Integer::sum);
            count.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).limit(6).forEach(e -> topics.add(e.getKey()));
            String lang = q.p("news_lang", "dev_lang");
            for (JsonElement c : s.news) {
                if (!lang.isEmpty() && !lang.equals(str(c.getAsJsonObject(), "lang"))) continue;
                for (JsonElement a : c.getAsJsonObject().getAsJsonArray("articles")) newsTitles.add(str(a.getAsJsonObject(), "title"));
            }
            return List.of(obj("Trending_Magazines", ids, "Trending_Magazines_name", names, "Trending_mag_details", details),
                    obj("Trending_articles", topics), obj("Trending_News", newsTitles));
        };
        srv.route("services/mobile/v4/cl/getTrendingMagArtNews.php", trending);
        srv.route("getTrendingMagArtNews.php", trending);
        srv.route("services/mobile/v4/nl/getMagazines.php", q -> {
            String key = q.p("key").toLowerCase(Locale.ROOT);
            Set<String> langs = langs(q.p("lan"));
            List<JsonObject> found = mags(m -> inStore(m, q.p("sid")) && matches(m, key) && langOk(m, langs));
            JsonArray out = new JsonArray();
            for (JsonObject m : slice(found, q.pInt(0, "p"))) {
                JsonObject i = latest(m);
                out.add(obj("url", "", "title", str(m, "name"), "magid", str(m, "mid"), "issueid", str(i, "iid"), "issuename", str(i, "name"),
                        "magname", str(m, "name"), "pgno", "1", "short_desc", str(m, "desc"), "thumb", abs(str(i, "img")),
                        "issdate", str(i, "date"), "language", str(m, "lang"), "flag", str(m, "gold"), "mg", str(m, "gold")));
            }
            return obj("Magazines", out);
        });
        srv.route("clip", q -> obj("clips", new JsonArray(), "status", "Success"));
        // Whatever the query, this gives an empty items list and an empty nextPageToken, unlike
        // the YouTube Data API search, which returns the matching results and a token for the next
        // page.
        srv.route("youtube/v3/search", q -> obj("items", new JsonArray(), "nextPageToken", ""));
    }

    private JsonObject searchArticles(Req q) {
        JsonObject body = q.json == null ? new JsonObject() : q.json.getAsJsonObject();
        String query = str(body, "query").toLowerCase(Locale.ROOT);
        Set<String> langs = strings(body, "lang");
        List<JsonObject> found = articles(a -> articleMatches(a, query) && (langs.isEmpty() || langs.contains(str(a, "lang"))));
        int page = body.has("page") ? body.get("page").getAsInt() : 0;
        JsonArray hits = new JsonArray();
        for (JsonObject a : slice(found, page)) {
            JsonObject m = s.magazine(str(a, "mid"));
            JsonObject[] mi = s.issue(str(a, "iid"));
            hits.add(obj("objectID", str(a, "artid"), "title", str(a, "title"), "shortdesc", str(a, "short_desc"), "image", abs(str(a, "thumb")),
                    "magid", Integer.parseInt(str(a, "mid")), "magname", str(m, "name"), "issueid", Integer.parseInt(str(a, "iid")),
                    "issuename", str(mi[1], "name"), "pageno", a.get("page").getAsInt(), "lang", str(a, "lang"), "cat", catName(str(a, "cat")),
                    "con", str(m, "country"), "date", a.get("date").getAsLong(), "time_read", Integer.parseInt(str(a, "time_read")),
                    "total_pages", mi[1].get("pages").getAsInt(), "canon_url", articleUrl(a), "agerate", 0, "storeid", 4));
        }
        return obj("hits", hits, "nbHits", found.size(), "page", page, "nbPages", (found.size() + PAGE - 1) / PAGE, "query", query);
    }

    private JsonObject suggestions(String keyword, boolean news) {
        String k = keyword.toLowerCase(Locale.ROOT);
        JsonArray sugg = new JsonArray();
        if (news) {
            for (JsonElement c : s.news) for (JsonElement a : c.getAsJsonObject().getAsJsonArray("articles")) {
                if (!k.isEmpty() && str(a.getAsJsonObject(), "title").toLowerCase(Locale.ROOT).contains(k)) sugg.add(str(a.getAsJsonObject(), "title"));
            }
        } else {
            for (JsonObject a : articles(a -> !k.isEmpty() && articleMatches(a, k))) sugg.add(str(a, "title"));
        }
        return obj("suggestions", sugg, "trending", s.config.get("popular_keywords"));
    }

    private List<JsonObject> trendingMagazines() {
        Map<String, Integer> score = new LinkedHashMap<>();
        synchronized (s) {
            for (Map<String, Long> favs : s.favourites.values()) for (String mid : favs.keySet()) score.merge(mid, 2, Integer::sum);
            for (JsonObject log : s.logs) if (log.has("value")) score.merge(str(log, "value"), 1, Integer::sum);
        }
        List<JsonObject> all = mags(m -> true);
        all.sort(Comparator.comparingInt((JsonObject m) -> -score.getOrDefault(str(m, "mid"), 0))
                .thenComparingLong(m -> -latest(m).get("date").getAsLong()));
        return all.subList(0, Math.min(5, all.size()));
    }

    // ---------------------------------------------------------------- news (J42)

    private void news(StubServer srv) {
        srv.route("webservices/getCategories.php", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : newsCats(q)) out.add(obj("category_id", str(c, "category_id"), "name", str(c, "name")));
            return out;
        });
        srv.route("webservices/getTopNews.php", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : newsCats(q)) c.getAsJsonArray("articles").forEach(a -> list.add(a.getAsJsonObject()));
            return newsPage(list, q.pInt(0, "p"));
        });
        srv.route("webservices/searchByKey.php", q -> {
            String key = q.p("key").toLowerCase(Locale.ROOT);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : newsCats(q)) {
                if (!q.p("cat").isEmpty() && !str(c, "category_id").equals(q.p("cat"))) continue;
                for (JsonElement e : c.getAsJsonArray("articles")) {
                    JsonObject a = e.getAsJsonObject();
                    if (key.isEmpty() || (str(a, "title") + " " + str(a, "tags") + " " + str(a, "short_desc")).toLowerCase(Locale.ROOT).contains(key)) list.add(a);
                }
            }
            return newsPage(list, q.pInt(0, "p"));
        });
        srv.route("webservices/getLanguages.php", q -> {
            JsonArray out = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            for (JsonElement c : s.news) seen.add(str(c.getAsJsonObject(), "lang"));
            for (String l : seen) out.add(obj("letter", langName(l).substring(0, 1), "name", langName(l), "language_code", l));
            return out;
        });
        srv.route("webservices/getSourceByCat.php", q -> {
            Map<String, JsonObject> sources = new LinkedHashMap<>();
            for (JsonObject c : newsCats(q)) for (JsonElement e : c.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                sources.putIfAbsent(str(a, "src_id"), obj("isSaved", 0, "language", str(c, "lang"), "srcid", str(a, "src_id"),
                        "srcname", str(a, "srcname"), "thumb", abs(str(a, "thumb")), "uid", 0));
            }
            return obj("Source", new ArrayList<>(sources.values()));
        });
        srv.routePattern("magazine/{feedid}/category.json", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : s.news) {
                JsonObject cat = c.getAsJsonObject();
                boolean fromSource = cat.getAsJsonArray("articles").asList().stream().anyMatch(a -> str(a.getAsJsonObject(), "src_id").equals(q.vars.get(0)));
                if (fromSource) out.add(obj("id", str(cat, "category_id"), "name", str(cat, "name"), "sub", new JsonArray()));
            }
            return obj("Category", out);
        });
        // The app asks an article as magazine/<source id>%2F<article key>.json: the same path, decoded, as a source's category.
        srv.routePattern("magazine/{id}/{catid}.json", q -> {
            JsonObject art = newsArticle(q.vars.get(1));
            if (art != null && str(art, "src_id").equals(q.vars.get(0))) return newsDetail(art);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement c : s.news) {
                if (!str(c.getAsJsonObject(), "category_id").equals(q.vars.get(1))) continue;
                for (JsonElement a : c.getAsJsonObject().getAsJsonArray("articles")) {
                    if (str(a.getAsJsonObject(), "src_id").equals(q.vars.get(0))) list.add(a.getAsJsonObject());
                }
            }
            return newsPage(list, 0);
        });
        srv.routePattern("magazine/{article}.json", q -> newsDetail(newsArticle(q.vars.get(0))));
    }

    private JsonObject newsDetail(JsonObject a) {
        if (a == null) return obj("detail", new JsonArray());
        return obj("detail", arr(obj("headline", str(a, "title"), "date", str(a, "date"), "city", "", "citydate", str(a, "date"),
                "body", str(a, "body"), "weburl", str(a, "weburl"), "author", str(a, "author"), "video", "",
                "lowres", abs(str(a, "thumb")), "highres", abs(str(a, "thumb")), "format", str(a, "format"), "catid", Integer.parseInt(newsCatOf(a)),
                "keywordfile", str(a, "tags"), "srcname", str(a, "srcname"), "addeddate", str(a, "date"), "savedtime", "")));
    }

    private List<JsonObject> newsCats(Req q) {
        String lan = q.p("lan");
        String con = q.p("con");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.news) {
            JsonObject c = e.getAsJsonObject();
            if ((lan.isEmpty() || lan.equals(str(c, "lang"))) && (con.isEmpty() || con.equalsIgnoreCase(str(c, "con")))) out.add(c);
        }
        return out;
    }

    private JsonObject newsPage(List<JsonObject> list, int page) {
        JsonArray out = new JsonArray();
        for (JsonObject a : slice(list, page)) {
            out.add(obj("title", str(a, "title"), "thumb", abs(str(a, "thumb")), "short_desc", str(a, "short_desc"), "url", str(a, "id"),
                    "date", str(a, "date"), "author", str(a, "author"), "format", str(a, "format"), "src_id", str(a, "src_id"),
                    "keyurl", str(a, "id"), "srcname", str(a, "srcname"), "tags", str(a, "tags"), "addeddate", str(a, "date"), "aType", "1",
                    "savedTime", ""));
        }
        return obj("next", (page + 1) * PAGE < list.size() ? "1" : "0", "Articles", out);
    }

    private JsonObject newsArticle(String id) {
        for (JsonElement c : s.news) for (JsonElement a : c.getAsJsonObject().getAsJsonArray("articles")) {
            if (str(a.getAsJsonObject(), "id").equals(id)) return a.getAsJsonObject();
        }
        return null;
    }

    private String newsCatOf(JsonObject a) {
        for (JsonElement c : s.news) if (c.getAsJsonObject().getAsJsonArray("articles").contains(a)) return str(c.getAsJsonObject(), "category_id");
        return "0";
    }

    // ---------------------------------------------------------------- community (J43)
    // The community server knows a user by the uuid the app keeps (UserDetails.getUuID()).

    private void community(StubServer srv) {
        StubServer.Handler groups = q -> {
            String uid = q.p("usr_id");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.groups) {
                JsonObject g = e.getAsJsonObject();
                if (!q.p("sid").isEmpty() && !q.p("sid").equals(str(g, "sid")) && q.rel.startsWith("getGroups")) continue;
                out.add(group(g, uid));
            }
            return out;
        };
        srv.route("getGroups", groups);
        srv.route("getGroupsforPost", groups);
        srv.route("follow/getUserGroups.php", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.groups) {
                if (s.groupFollows.getOrDefault(q.p("usr_id"), Set.of()).contains(str(e.getAsJsonObject(), "grpid"))) out.add(group(e.getAsJsonObject(), q.p("usr_id")));
            }
            return out;
        });
        srv.route("getPosts", q -> {
            String target = q.p("grpusrid");
            return postPage(posts(p -> target.isEmpty() || str(p, "grpid").equals(target) || str(p, "usrid").equals(target)), q.p("usr_id"), q.pInt(1, "page"));
        });
        srv.route("getUserLikedPost", q -> {
            String who = q.p("grpusrid", "usrid");
            return postPage(posts(p -> s.postLikes.getOrDefault(str(p, "postid"), Set.of()).contains(who)), q.p("usrid"), q.pInt(1, "page"));
        });
        srv.route("getUserPosts", q -> {
            JsonObject page = postPage(posts(p -> str(p, "usrid").equals(q.p("post_usr_id"))), q.p("usr_id"), 1);
            return List.of(page);
        });
        srv.route("getPostDetails", q -> postPage(posts(p -> str(p, "postid").equals(q.p("id"))), q.p("usr_id"), 1));
        srv.route("usrAction", q -> {
            String uid = q.p("usr_id");
            String postId = q.p("postid");
            if (s.communityUser(uid) == null || posts(p -> str(p, "postid").equals(postId)).isEmpty()) return obj("statuscode", "0", "status", "failure");
            int likes;
            synchronized (s) {
                Set<String> set = s.postLikes.computeIfAbsent(postId, k -> new LinkedHashSet<>());
                if ("1".equals(q.p("likeStatus"))) set.add(uid);
                else set.remove(uid);
                likes = set.size();
            }
            return obj("statuscode", "1", "likedcount", String.valueOf(likes), "sharecount", "0", "status", "success");
        });
        srv.route("usrFollow", q -> {
            String uid = q.p("usr_id");
            String target = q.p("grp_usr_id");
            if (s.communityUser(uid) == null) return obj("status", "failure", "statuscode", 0);
            boolean follow = "1".equals(q.p("followstatus"));
            boolean isGroup = groupById(target) != null;
            synchronized (s) {
                Set<String> set = (isGroup ? s.groupFollows : s.userFollows).computeIfAbsent(uid, k -> new LinkedHashSet<>());
                if (follow) set.add(target);
                else set.remove(target);
            }
            return obj("status", "Success", "statuscode", 1);
        });
        StubServer.Handler users = q -> {
            String me = q.p("usrid");
            List<String> ids = new ArrayList<>();
            synchronized (s) {
                switch (q.rel) {
                    case "getLikes" -> ids.addAll(s.postLikes.getOrDefault(q.p("post_Id"), Set.of()));
                    case "getUsersInGroup" -> s.groupFollows.forEach((u, g) -> { if (g.contains(q.p("grpid"))) ids.add(u); });
                    case "getUserFollowing" -> ids.addAll(s.userFollows.getOrDefault(me, Set.of()));
                    case "getUserFollower" -> s.userFollows.forEach((u, f) -> { if (f.contains(me)) ids.add(u); });
                    case "getUserFrnds" -> s.userFollows.getOrDefault(me, Set.of()).forEach(f -> {
                        if (s.userFollows.getOrDefault(f, Set.of()).contains(me)) ids.add(f);
                    });
                    default -> s.users.forEach((u, o) -> { if (!str(o, "uuid").equals(me) && !str(o, "email").isEmpty()) ids.add(str(o, "uuid")); });
                }
            }
            JsonArray out = new JsonArray();
            for (String id : ids) if (s.communityUser(id) != null) out.add(topUser(id, me));
            return out;
        };
        for (String p : new String[]{"getLikes", "getUsersInGroup", "getUserFollowing", "getUserFollower", "getUserFrnds", "getTopUsers"}) srv.route(p, users);
        srv.route("getUserProfile", q -> {
            JsonObject u = s.communityUser(q.p("usrid"));
            if (u == null) return new JsonArray();
            String id = str(u, "uuid");
            int followers = 0;
            synchronized (s) {
                for (Set<String> f : s.userFollows.values()) if (f.contains(id)) followers++;
            }
            int likes = 0;
            for (JsonObject p : posts(p -> str(p, "usrid").equals(id))) likes += s.postLikes.getOrDefault(str(p, "postid"), Set.of()).size();
            return List.of(obj("usrid", id, "likes", String.valueOf(likes), "name", (str(u, "fname") + " " + str(u, "lname")).trim(), "image", "",
                    "followercount", String.valueOf(followers), "languages", "en", "stores", str(storeOf(str(u, "country")), "store_id"),
                    "following", String.valueOf(s.userFollows.getOrDefault(id, Set.of()).size()),
                    "posts", String.valueOf(posts(p -> str(p, "usrid").equals(id)).size()),
                    "isfollow", s.userFollows.getOrDefault(q.p("myid"), Set.of()).contains(id) ? "1" : "0"));
        });
        srv.route("getgroupnotificationstatus", q -> obj("grp_id", q.p("grp_id"), "usr_id", q.p("usr_id"), "notification_status",
                s.groupNotifications.getOrDefault(q.p("usr_id") + ":" + q.p("grp_id"), "1")));
        srv.route("groupnotificationstatus", q -> {
            synchronized (s) {
                s.groupNotifications.put(q.p("usr_id") + ":" + q.p("grp_id"), q.p("notification_status"));
            }
            return obj("status", "success", "statuscode", 1);
        });
        srv.route("updateCountry", q -> {
            JsonObject u = s.communityUser(q.p("usr_id"));
            if (u == null) return obj("status", "failure");
            synchronized (s) {
                u.addProperty("community_sid", q.p("sid"));
            }
            return obj("status", "success", "sid", q.p("sid"));
        });
        srv.route("deletePost", q -> {
            synchronized (s) {
                for (int k = 0; k < s.posts.size(); k++) {
                    JsonObject p = s.posts.get(k).getAsJsonObject();
                    if (str(p, "postid").equals(q.p("postid")) && str(p, "usrid").equals(q.p("usrid"))) {
                        s.posts.remove(k);
                        return obj("status", "Success");
                    }
                }
            }
            return obj("status", "failure");
        });
        StubServer.Handler insertPost = q -> {
            if (s.communityUser(q.p("uid")) == null || groupById(q.p("grpid")) == null) return obj("status", "failure");
            JsonObject p;
            synchronized (s) {
                p = obj("postid", "p" + (s.posts.size() + 1) + "_" + System.nanoTime() % 1000, "grpid", q.p("grpid"), "usrid", q.p("uid"),
                        "title", q.p("title"), "image", q.p("image"), "url", q.p("url"), "magid", q.p("magid"), "issid", q.p("issid"),
                        "posttype", q.p("posttype"), "added", String.valueOf(System.currentTimeMillis() / 1000));
                s.posts.add(p);
            }
            return obj("status", "success", "postid", str(p, "postid"));
        };
        srv.route("insertPost", insertPost);
        srv.route("insertPost.php", insertPost);
        srv.route("createUser", q -> {
            JsonObject u = s.communityUser(q.p("id"));
            return u == null ? failure("Unknown user") : obj("userId", s.encrypt(str(u, "id"), ""), "uuid", s.encrypt(str(u, "uuid"), ""), "isNewUser", s.encrypt("0", ""));
        });
        StubServer.Handler profile = q -> {
            JsonObject u = s.communityUser(q.p("usr_id"));
            if (u == null) return obj("status", "failure");
            synchronized (s) {
                if (!q.p("displayname").isEmpty()) u.addProperty("fname", q.p("displayname"));
            }
            return obj("status", "success", "name", str(u, "fname"));
        };
        srv.route("updateUserProfile", profile);
        srv.route("fbFrndAdd", q -> obj("status", s.communityUser(q.p("user_id")) == null ? "failure" : "success", "statuscode", 1));
    }

    private JsonObject group(JsonObject g, String uid) {
        String id = str(g, "grpid");
        int follows = 0;
        synchronized (s) {
            for (Set<String> f : s.groupFollows.values()) if (f.contains(id)) follows++;
        }
        return obj("grpid", id, "name", str(g, "name"), "image", abs(str(g, "image")), "type", str(g, "type"),
                "follows", String.valueOf(follows), "posts", String.valueOf(posts(p -> str(p, "grpid").equals(id)).size()),
                "isFollow", s.groupFollows.getOrDefault(uid, Set.of()).contains(id) ? "1" : "0", "user_id", uid, "newposts", "0");
    }

    private JsonObject groupById(String id) {
        for (JsonElement e : s.groups) if (str(e.getAsJsonObject(), "grpid").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> posts(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (s) {
            for (JsonElement e : s.posts) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "added")).reversed());
        return out;
    }

    /** Pages of 30 posts, the first page being 1 (as the app asks). */
    private JsonObject postPage(List<JsonObject> list, String me, int page) {
        JsonArray out = new JsonArray();
        int from = Math.min(Math.max(page - 1, 0) * 30, list.size());
        for (JsonObject p : list.subList(from, Math.min(from + 30, list.size()))) {
            JsonObject u = s.communityUser(str(p, "usrid"));
            Set<String> likes = s.postLikes.getOrDefault(str(p, "postid"), Set.of());
            out.add(obj("likes", String.valueOf(likes.size()), "added", str(p, "added"), "Shares", "0", "status", "1", "width", "80", "height", "50",
                    "magid", str(p, "magid"), "postid", str(p, "postid"), "usrname", u == null ? "" : str(u, "fname"), "title", str(p, "title"),
                    "usrid", str(p, "usrid"), "image", abs(str(p, "image")), "url", str(p, "url"), "issid", str(p, "issid"), "usrimg", "",
                    "comments", "0", "posttype", str(p, "posttype"), "isLike", likes.contains(me) ? "1" : "0", "grpid", str(p, "grpid")));
        }
        return obj("post", out, "country", "");
    }

    private JsonObject topUser(String id, String me) {
        JsonObject u = s.communityUser(id);
        int followers = 0;
        synchronized (s) {
            for (Set<String> f : s.userFollows.values()) if (f.contains(id)) followers++;
        }
        int likes = 0;
        for (JsonObject p : posts(p -> str(p, "usrid").equals(id))) likes += s.postLikes.getOrDefault(str(p, "postid"), Set.of()).size();
        return obj("usrid", id, "name", (str(u, "fname") + " " + str(u, "lname")).trim(), "image", "", "followercount", String.valueOf(followers),
                "likes", String.valueOf(likes), "isfollowing", s.userFollows.getOrDefault(me, Set.of()).contains(id) ? "1" : "0");
    }

    // ---------------------------------------------------------------- smart reading zone and SRZ login (J44, J45)

    private void smartZone(StubServer srv) {
        srv.route("dev/getAllGeoFence", q -> {
            JsonArray data = new JsonArray();
            for (JsonElement z : s.zones) data.add(zone(z.getAsJsonObject()));
            return obj("data", data);
        });
        // The zones the position lies in (distance from the centre within the radius).
        srv.route("dev/getGeoFence", q -> {
            JsonArray data = new JsonArray();
            try {
                double lat = Double.parseDouble(q.p("lat"));
                double lng = Double.parseDouble(q.p("lng"));
                for (JsonElement e : s.zones) {
                    JsonObject z = e.getAsJsonObject();
                    if (distance(lat, lng, z.get("lat").getAsDouble(), z.get("lng").getAsDouble()) <= z.get("radius").getAsDouble()) data.add(zone(z));
                }
            } catch (NumberFormatException e) {
                return obj("data", data, "message", "Location missing");
            }
            return obj("data", data, "message", data.size() == 0 ? "You are not inside a smart reading zone" : "");
        });
        srv.route("getGeofenceMagazines.php", q -> {
            JsonObject lib = s.library(q.p("lib_id"));
            JsonArray out = new JsonArray();
            if (lib != null) for (JsonObject m : mags(m -> has(lib, "magazines", str(m, "mid")))) out.add(magData(m));
            return obj("magazines", out, "status", lib == null ? "0" : "1");
        });
        srv.route("magazine-geofence", q -> {
            String lib = q.p("libID", "lib_id", "libId");
            String zoneId = q.p("zoneID", "zone_id", "id");
            JsonObject zone = null;
            for (JsonElement z : s.zones) {
                JsonObject o = z.getAsJsonObject();
                if (str(o, "id").equals(zoneId) || (zoneId.isEmpty() && str(o, "libId").equals(lib))) zone = o;
            }
            JsonObject zz = zone;
            return magPage(zz == null ? List.of() : mags(m -> has(zz, "magazines", str(m, "mid"))), q.pInt(0, "page"));
        });
        // SRZ login: zone check, OTP to the e-mail, OTP check, then the user validated with the token.
        srv.route("checksrz", q -> {
            String email = decodeEmail(q.p("email"));
            JsonObject zone = zoneFor(q, email);
            if (zone == null) return obj("status", "Failure", "message", "This is not a smart reading zone");
            return obj("status", "Success", "message", "Welcome to " + str(zone, "name"), "libid", str(zone, "libId"),
                    "libname", str(zone, "name"), "otplength", "6", "usertype", "srz",
                    "enddate", String.valueOf(System.currentTimeMillis() / 1000 + zone.get("validity_hours").getAsLong() * 3600));
        });
        srv.route("sendotp", q -> {
            String email = decodeEmail(q.p("email", "mobile"));
            if (!email.contains("@")) return obj("status", "Failure", "message", "Please enter a valid e-mail address");
            s.otpFor(email);
            return obj("status", "Success", "message", "OTP sent to " + email, "otplength", "6", "email", email);
        });
        srv.route("verifyotp", q -> {
            String email = decodeEmail(q.p("email", "mobile"));
            if (!s.checkOtp(email, q.p("otp"))) return obj("status", "Failure", "message", "The OTP you entered is incorrect");
            JsonObject u = s.userByEmail(email);
            if (u == null) u = s.createUser(email, "", "", "", q.p("concode"));
            JsonObject zone = zoneFor(q, email);
            if (zone != null) {
                // Signing in at a zone makes the user a member of its library until the zone's time runs out.
                String exp = String.valueOf(System.currentTimeMillis() / 1000 + zone.get("validity_hours").getAsLong() * 3600);
                synchronized (s) {
                    JsonArray libs = u.getAsJsonArray("libraries");
                    for (int k = libs.size() - 1; k >= 0; k--) if (str(libs.get(k).getAsJsonObject(), "libId").equals(str(zone, "libId"))) libs.remove(k);
                    libs.add(obj("libId", str(zone, "libId"), "expire_date", exp));
                }
            }
            // uid, uuid and email as SRZLoginActivity decrypts them (CryptoHelper with the secret key).
            return obj("status", "Success", "message", "Verified", "uid", s.saltEncrypt(str(u, "id")), "uuid", s.saltEncrypt(str(u, "uuid")),
                    "jwtoken", s.newToken(str(u, "id")), "email", s.saltEncrypt(email), "fname", str(u, "fname"), "lname", str(u, "lname"),
                    "isPassword", str(u, "password").isEmpty() ? "0" : "1", "libid", zone == null ? "" : str(zone, "libId"),
                    "libname", zone == null ? "" : str(zone, "name"), "userlibdet", libraries(u));
        });
        // The signed-in SRZ user (uid encrypted by CryptoHelper) at a position: "Failure" outside every zone,
        // "Refresh" with a new token when the token is not this user's, else "Success".
        srv.route("validateUser", q -> {
            String uid = s.saltDecrypt(q.p("uid"));
            JsonObject u = s.user(uid);
            if (u == null) return obj("status", "Failure", "message", "Please sign in again");
            if (!q.p("lat").isEmpty() && zoneFor(q, "") == null) {
                return obj("status", "Failure", "message", "You are outside the smart reading zone");
            }
            boolean own = uid.equals(s.tokenUser(q.header("Authorization")));
            return obj("status", own ? "Success" : "Refresh", "message", "", "fname", str(u, "fname"), "lname", str(u, "lname"),
                    "email", str(u, "email"), "mobile", "", "jwtoken", own ? "" : s.newToken(uid),
                    "isPassword", str(u, "password").isEmpty() ? "0" : "1");
        });
    }

    private JsonObject zoneFor(Req q, String email) {
        String domain = email.contains("@") ? email.substring(email.indexOf('@') + 1) : "";
        String lat = q.p("lat"), lng = q.p("lng", "long");
        for (JsonElement e : s.zones) {
            JsonObject z = e.getAsJsonObject();
            if (!domain.isEmpty() && domain.equalsIgnoreCase(str(z, "srz_domain"))) return z;
            if (str(z, "id").equals(q.p("zone_id", "geofence_id", "id")) || str(z, "libId").equals(q.p("libid", "lib_id"))) return z;
            try {
                if (!lat.isEmpty() && distance(Double.parseDouble(lat), Double.parseDouble(lng), z.get("lat").getAsDouble(), z.get("lng").getAsDouble())
                        <= z.get("radius").getAsDouble()) return z;
            } catch (NumberFormatException ignored) {
                // no position sent
            }
        }
        return null;
    }

    private static String decodeEmail(String v) {
        if (v.contains("@")) return v.trim();
        try {
            String d = new String(java.util.Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8).trim();
            return d.contains("@") ? d : v;
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    /** GeoModel.data with a square polygon around the centre. */
    private JsonObject zone(JsonObject z) {
        double lat = z.get("lat").getAsDouble(), lng = z.get("lng").getAsDouble(), r = z.get("radius").getAsDouble();
        double dLat = r / 111_320.0, dLng = r / (111_320.0 * Math.cos(Math.toRadians(lat)));
        JsonArray ring = new JsonArray();
        for (double[] c : new double[][]{{lng - dLng, lat - dLat}, {lng + dLng, lat - dLat}, {lng + dLng, lat + dLat}, {lng - dLng, lat + dLat}, {lng - dLng, lat - dLat}}) {
            ring.add(GSONarr(c[0], c[1]));
        }
        JsonArray coords = new JsonArray();
        coords.add(ring);
        long hours = z.get("validity_hours").getAsLong();
        return obj("_id", str(z, "id"), "access_type", str(z, "passcode").isEmpty() ? "open" : "passcode", "country", "US",
                "created_by", "library", "description", str(z, "address"), "start_time", "00:00", "end_time", "23:59",
                "floor_name", "", "icon_url", "", "image_url", "", "lat", str(z, "lat"), "lng", str(z, "lng"), "lib_code", str(z, "libId"),
                "lib_id", str(z, "libId"), "loc_addr", str(z, "address"), "loc_name", str(z, "name"), "notification", "You are in " + str(z, "name"),
                "passcode", str(z, "passcode"), "ref_name", str(z, "name"), "status", "1", "type", "geofence", "total_time", String.valueOf(hours * 3600),
                "welcome", "Welcome to " + str(z, "name"), "thankmsg", "Thanks for reading at " + str(z, "name"), "time_access", (int) (hours * 3600),
                "loc", obj("type", "Polygon", "coordinates", coords), "magazines", z.get("magazines"));
    }

    private static JsonArray GSONarr(double a, double b) {
        JsonArray x = new JsonArray();
        x.add(a);
        x.add(b);
        return x;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- shared helpers

    private static JsonObject failure(String message) {
        return obj("status", "failure", "message", message, "msg", message);
    }

    /** The country of the caller: the one sent, else the one of its address (config ip_countries). */
    private String country(Req q) {
        String sent = q.p("cc", "country_code", "country");
        if (!sent.isEmpty()) return sent.toUpperCase(Locale.ROOT);
        JsonObject ips = s.config.getAsJsonObject("ip_countries");
        return ips.has(q.clientIp) ? ips.get(q.clientIp).getAsString() : str(s.config, "default_country");
    }

    private JsonObject storeOf(String country) {
        for (JsonElement e : s.stores) if (str(e.getAsJsonObject(), "country_code").equalsIgnoreCase(country)) return e.getAsJsonObject();
        return storeById("4");
    }

    private JsonObject storeById(String id) {
        for (JsonElement e : s.stores) if (str(e.getAsJsonObject(), "store_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** Magazines sell in every store; a store id that does not exist sells none. */
    private boolean inStore(JsonObject m, String storeId) {
        return storeId.isEmpty() || storeById(storeId) != null;
    }

    private List<JsonObject> banners(String storeId) {
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.banners) {
            JsonObject b = e.getAsJsonObject();
            if ((storeId.isEmpty() || has(b, "stores", storeId)) && Long.parseLong(str(b, "start_date")) <= now && now < Long.parseLong(str(b, "end_date"))) out.add(b);
        }
        return out;
    }

    private String userIdOf(Req q) {
        return q.p("user_id", "uid", "userId");
    }

    /** The user of a user-data call: the uid in the body, else the token's user. */
    private String uidOf(Req q) {
        String uid = q.p("uid", "Uid", "user_id", "usrid");
        // The sync job (SyncTask) names the user by uuid.
        if (uuidUser(uid) != null) uid = str(uuidUser(uid), "id");
        return uid.isEmpty() ? s.tokenUser(q.header("Authorization")) : uid;
    }

    private JsonObject uuidUser(String uuid) {
        for (JsonObject u : s.users.values()) if (str(u, "uuid").equals(uuid)) return u;
        return null;
    }

    private List<JsonObject> mags(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.magazines) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> articles(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.articles) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        out.sort(Comparator.comparingLong((JsonObject a) -> -a.get("date").getAsLong()));
        return out;
    }

    private static boolean matches(JsonObject m, String query) {
        if (query.isEmpty()) return true;
        String text = (str(m, "name") + " " + str(m, "keywords") + " " + str(m, "publisher")).toLowerCase(Locale.ROOT);
        return Arrays.stream(query.split("\\s+")).allMatch(text::contains);
    }

    private static boolean articleMatches(JsonObject a, String query) {
        if (query.isEmpty()) return true;
        String text = (str(a, "title") + " " + str(a, "short_desc") + " " + str(a, "keywords") + " " + str(a, "body")).toLowerCase(Locale.ROOT);
        return Arrays.stream(query.split("\\s+")).allMatch(text::contains);
    }

    private static boolean shareCategory(JsonObject a, JsonObject b) {
        for (JsonElement c : a.getAsJsonArray("cats")) if (b.getAsJsonArray("cats").contains(c)) return true;
        return false;
    }

    private static boolean has(JsonObject o, String listKey, String value) {
        for (JsonElement e : o.getAsJsonArray(listKey)) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private String catName(String id) {
        for (JsonElement e : s.categories) if (str(e.getAsJsonObject(), "category_id").equals(id)) return str(e.getAsJsonObject(), "name");
        return "";
    }

    private String langName(String code) {
        for (JsonElement e : s.languages) if (str(e.getAsJsonObject(), "lang_code").equals(code)) return str(e.getAsJsonObject(), "lang");
        return code;
    }

    /** A language filter as the app sends it ("en", "en,fr", "mag_lang='en',mag_lang='fr'", "All"); empty = all. */
    private static Set<String> langs(String v) {
        Set<String> out = new LinkedHashSet<>();
        for (String p : csv(v.replace("mag_lang=", "").replace("'", ""))) if (!p.equalsIgnoreCase("all")) out.add(p.toLowerCase(Locale.ROOT));
        return out;
    }

    private boolean langOk(JsonObject m, Set<String> langs) {
        return langs.isEmpty() || langs.contains(str(m, "lang")) || langs.contains(langName(str(m, "lang")).toLowerCase(Locale.ROOT));
    }

    private static Set<String> csv(String v) {
        Set<String> out = new LinkedHashSet<>();
        for (String p : v.replace("[", "").replace("]", "").replace("\"", "").split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    private static Set<String> strings(JsonObject body, String key) {
        Set<String> out = new LinkedHashSet<>();
        if (body.has(key) && body.get(key).isJsonArray()) body.getAsJsonArray(key).forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private static <T> List<T> slice(List<T> list, int page) {
        int from = Math.min(Math.max(page, 0) * PAGE, list.size());
        return list.subList(from, Math.min(from + PAGE, list.size()));
    }

    /** An absolute URL of a file of data/files on this server. */
    static String abs(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : "http://" + HOST.get() + "/" + path;
    }

    /** A copy of a data object with its image fields as absolute URLs. */
    static JsonObject absImages(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) if (c.has(k) && c.get(k).isJsonPrimitive()) c.addProperty(k, abs(c.get(k).getAsString()));
        return c;
    }

    private static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(o instanceof JsonElement ? (JsonElement) o : StubServer.GSON.toJsonTree(o));
        return a;
    }
}
