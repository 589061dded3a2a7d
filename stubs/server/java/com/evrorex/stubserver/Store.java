/*
 * Backend stand-in (not part of the app): the data files of stubs/server/data, read once, and the
 * in-memory state of what users change (accounts, sessions, favourites, bookmarks, clips, saved
 * articles, follows, interests, OTPs...). Also encrypts user ids the way the app's AesCrypto
 * decrypts them, with the key and IV of the app's settings file values.properties.
 */
package com.evrorex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Store {

    private final Path dataDir;
    private final Properties values = new Properties();
    final JsonObject config;
    final JsonArray stores, categories, languages, banners, libraries, magazines, articles, news, groups, posts, zones;

    // What users change, kept per user id (or e-mail for OTPs).
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<String, Map<String, Long>> favourites = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> bookmarks = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> clips = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> savedArticles = new LinkedHashMap<>();
    final Map<String, Set<String>> followedKeywords = new LinkedHashMap<>();
    final Map<String, List<String>> interests = new LinkedHashMap<>();
    final Map<String, String> otps = new LinkedHashMap<>();
    final Map<String, Set<String>> groupFollows = new LinkedHashMap<>();
    final Map<String, Set<String>> userFollows = new LinkedHashMap<>();
    final Map<String, Set<String>> postLikes = new LinkedHashMap<>();
    final Map<String, String> groupNotifications = new LinkedHashMap<>();
    final Map<String, List<String>> familyMembers = new LinkedHashMap<>();
    final Map<String, Map<String, Long>> lastUpdates = new LinkedHashMap<>();
    final List<JsonObject> logs = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    final Set<String> redeemedCoupons = new LinkedHashSet<>();
    final Map<String, byte[]> clipImages = new LinkedHashMap<>();
    private final Set<String> acceptedReceipts = new LinkedHashSet<>();
    private final Map<String, JsonObject> gold = new LinkedHashMap<>();
    private final Map<String, Set<String>> boughtIssues = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> subscriptions = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 5001;

    Store() throws IOException {
        dataDir = findDataDir();
        loadValues();
        config = read("config.json").getAsJsonObject();
        stores = read("stores.json").getAsJsonArray();
        categories = read("categories.json").getAsJsonArray();
        languages = read("languages.json").getAsJsonArray();
        banners = read("banners.json").getAsJsonArray();
        libraries = read("libraries.json").getAsJsonArray();
        magazines = read("magazines.json").getAsJsonArray();
        articles = read("articles.json").getAsJsonArray();
        news = read("news.json").getAsJsonArray();
        JsonObject community = read("community.json").getAsJsonObject();
        groups = community.getAsJsonArray("groups");
        posts = community.getAsJsonArray("posts");
        zones = read("geofences.json").getAsJsonArray();
        for (JsonElement u : read("users.json").getAsJsonArray()) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            users.put(user.get("id").getAsString(), user);
            if (user.has("interests")) {
                List<String> list = new ArrayList<>();
                user.getAsJsonArray("interests").forEach(e -> list.add(e.getAsString()));
                interests.put(user.get("id").getAsString(), list);
            }
            // What the user bought before: issue ids, and magazine ids subscribed for a year.
            if (user.has("issues")) user.getAsJsonArray("issues").forEach(e -> grantIssue(user.get("id").getAsString(), e.getAsString()));
            if (user.has("subscriptions")) user.getAsJsonArray("subscriptions").forEach(e -> grantSubscription(user.get("id").getAsString(), e.getAsString(), "1 year"));
        }
    }

    Path dataDir() {
        return dataDir;
    }

    /** stubs/server/data under the project root: System property "stubserver.data", else found upward from the working dir. */
    private static Path findDataDir() throws IOException {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) return Paths.get(prop);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path c = d.resolve("stubs/server/data");
            if (Files.isDirectory(c)) return c;
        }
        throw new IOException("stubs/server/data not found");
    }

    /** The app's settings file: from the class path (tests), else from the project tree. */
    private void loadValues() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/com/dci/evrorex/utils/values.properties");
        if (in == null) {
            Path f = dataDir.resolve("../../../src/main/resources/com/dci/evrorex/utils/values.properties").normalize();
            in = Files.newInputStream(f);
        }
        try (InputStream i = in) {
            values.load(i);
        }
    }

    private JsonElement read(String name) throws IOException {
        try (Reader r = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    /** A file of data/files the data names (covers, PDFs, banners, article images), or null. */
    Path file(String rel) {
        Path root = dataDir.resolve("files").normalize();
        Path f = root.resolve(rel).normalize();
        return f.startsWith(root) && Files.isRegularFile(f) ? f : null;
    }

    /**
     * Encrypts as AesCrypto.decrypt decrypts: AES/CBC/NoPadding over the zero-padded text, IV and
     * base key from values.properties, the call key spliced into the base key at offset 5, Base64.
     */
    String encrypt(String plain, String key) {
        try {
            String secret = values.getProperty("secret_key", "");
            if (!key.isEmpty()) secret = secret.replace(secret.substring(5, key.length() + 5), key);
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(data.length / 16 + (data.length % 16 == 0 ? 0 : 1)) * 16];
            System.arraycopy(data, 0, padded, 0, data.length);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret.getBytes(), "AES"),
                    new IvParameterSpec(values.getProperty("init_vector", "").getBytes()));
            return Base64.getEncoder().encodeToString(c.doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException("values.properties holds no usable key/IV", e);
        }
    }

    /**
     * The SRZ fields (jncrypt.CryptoHelper): AES/CBC/PKCS5Padding, key = the first 32 hex digits of
     * SHA-256(secret_key), a 16-character random salt before the text (the reader drops the first
     * 16 characters), Base64.
     */
    String saltEncrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // IV and salt are hex text, as in CryptoHelper: the reader's first block then decodes to 16
            // ASCII characters whatever IV it uses, so dropping 16 characters leaves the value.
            byte[] iv = String.format("%016x", random.nextLong()).getBytes(StandardCharsets.US_ASCII);
            c.init(Cipher.ENCRYPT_MODE, saltKey(), new IvParameterSpec(iv));
            String salt = String.format("%016x", random.nextLong());
            return Base64.getEncoder().encodeToString(c.doFinal((salt + plain).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverse of saltEncrypt (and of CryptoHelper.encrypt); "" when it does not decrypt. */
    String saltDecrypt(String data) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, saltKey(), new IvParameterSpec(new byte[16]));
            byte[] plain = c.doFinal(Base64.getMimeDecoder().decode(data));
            return new String(plain, 16, plain.length - 16, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private SecretKeySpec saltKey() throws Exception {
        byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(values.getProperty("secret_key", "").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) hex.append(String.format("%02x", b));
        return new SecretKeySpec(hex.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES");
    }

    synchronized String newToken(String uid) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String t = "MGZ" + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(t, uid);
        return t;
    }

    /** The user of an "Authorization" token ("Bearer x" or x), else "". */
    synchronized String tokenUser(String header) {
        String t = header == null ? "" : header.replaceFirst("(?i)^bearer\\s+", "").trim();
        String uid = tokens.get(t);
        return uid == null ? "" : uid;
    }

    synchronized JsonObject userByEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (JsonObject u : users.values()) {
            if (u.has("email") && u.get("email").getAsString().equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    synchronized JsonObject user(String id) {
        return id == null ? null : users.get(id);
    }

    /** A user by uuid, the id the community server knows users by. */
    synchronized JsonObject communityUser(String uuid) {
        for (JsonObject u : users.values()) {
            if (u.has("uuid") && u.get("uuid").getAsString().equals(uuid)) return u;
        }
        return null;
    }

    /** A new account (registration, guest, OTP sign-in). */
    synchronized JsonObject createUser(String email, String password, String fname, String lname, String country) {
        String id = String.valueOf(nextUserId++);
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("uuid", UUID.nameUUIDFromBytes(("user-" + id).getBytes()).toString());
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("fname", fname);
        u.addProperty("lname", lname);
        u.addProperty("country", country);
        u.addProperty("isNew", "1");
        u.add("libraries", new JsonArray());
        users.put(id, u);
        return u;
    }

    synchronized String otpFor(String email) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(email.toLowerCase(), code);
        mails.add(email.toLowerCase() + ": OTP " + code);
        return code;
    }

    synchronized void mailSent(String email, String what) {
        mails.add(email.toLowerCase() + ": " + what);
    }

    /** The mails "sent" so far ("address: what"), for a test to read. */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    /** The click logs posted so far (PostMagLog's bodies), for a test to read. */
    public synchronized List<JsonObject> logs() {
        return new ArrayList<>(logs);
    }

    /** The OTP last sent to the e-mail (what a test reads instead of a mailbox). */
    public synchronized String lastOtp(String email) {
        return otps.get(email.toLowerCase());
    }

    /** Records "now" as the last change of one kind of user data (read back by checkSync). */
    synchronized long touch(String uid, String kind) {
        long now = System.currentTimeMillis() / 1000;
        lastUpdates.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(kind, now);
        return now;
    }

    synchronized long lastUpdate(String uid, String kind) {
        Map<String, Long> m = lastUpdates.get(uid);
        return m == null || !m.containsKey(kind) ? 0 : m.get(kind);
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    JsonObject magazine(String mid) {
        for (JsonElement e : magazines) if (str(e.getAsJsonObject(), "mid").equals(mid)) return e.getAsJsonObject();
        return null;
    }

    /** [magazine, issue] of an issue id, or null. */
    JsonObject[] issue(String iid) {
        for (JsonElement e : magazines) {
            for (JsonElement i : e.getAsJsonObject().getAsJsonArray("issues")) {
                if (str(i.getAsJsonObject(), "iid").equals(iid)) return new JsonObject[]{e.getAsJsonObject(), i.getAsJsonObject()};
            }
        }
        return null;
    }

    JsonObject article(String artid) {
        for (JsonElement e : articles) if (str(e.getAsJsonObject(), "artid").equals(artid)) return e.getAsJsonObject();
        return null;
    }

    JsonObject library(String libId) {
        for (JsonElement e : libraries) if (str(e.getAsJsonObject(), "libId").equals(libId)) return e.getAsJsonObject();
        return null;
    }

    /**
     * Purchases: nothing is bought unless a test registers a store receipt here first (the billing
     * stand-in's purchase token); the purchase endpoints then verify that receipt and record the sale.
     */
    public synchronized void acceptReceipt(String receipt) {
        acceptedReceipts.add(receipt);
    }

    synchronized boolean receiptAccepted(String receipt) {
        return receipt != null && !receipt.isEmpty() && acceptedReceipts.contains(receipt);
    }

    synchronized void grantGold(String uid, String identifier) {
        long now = System.currentTimeMillis() / 1000;
        long days = identifier != null && identifier.contains("1y") ? 365 : 30;
        JsonObject g = new JsonObject();
        g.addProperty("sd", String.valueOf(now));
        g.addProperty("ed", String.valueOf(now + days * 86400));
        g.addProperty("lud", String.valueOf(touch(uid, "gold")));
        g.addProperty("type", "1");
        g.addProperty("uid", uid);
        g.addProperty("mids", "all");
        g.addProperty("mid", "all");
        gold.put(uid, g);
    }

    synchronized boolean hasGold(String uid) {
        JsonObject g = gold.get(uid);
        return g != null && Long.parseLong(g.get("ed").getAsString()) > System.currentTimeMillis() / 1000;
    }

    synchronized JsonObject goldOf(String uid) {
        return gold.get(uid);
    }

    synchronized void grantIssue(String uid, String iid) {
        boughtIssues.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(iid);
        touch(uid, "issue");
    }

    synchronized boolean hasIssue(String uid, String iid) {
        return boughtIssues.getOrDefault(uid, Set.of()).contains(iid);
    }

    synchronized void grantSubscription(String uid, String mid, String duration) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject sub = new JsonObject();
        sub.addProperty("sd", String.valueOf(now));
        sub.addProperty("ed", String.valueOf(now + (duration.contains("year") ? 365 : 30) * 86400L));
        sub.addProperty("ad", "");
        sub.addProperty("id", String.valueOf(touch(uid, "subs")));
        sub.addProperty("mid", mid);
        subscriptions.computeIfAbsent(uid, k -> new ArrayList<>()).add(sub);
    }

    synchronized boolean subscribed(String uid, String mid) {
        for (JsonObject sub : subscriptions.getOrDefault(uid, List.of())) {
            if (str(sub, "mid").equals(mid) && Long.parseLong(str(sub, "ed")) > System.currentTimeMillis() / 1000) return true;
        }
        return false;
    }

    synchronized List<JsonObject> subscriptionsOf(String uid) {
        return new ArrayList<>(subscriptions.getOrDefault(uid, List.of()));
    }

    synchronized Set<String> issuesOf(String uid) {
        return new LinkedHashSet<>(boughtIssues.getOrDefault(uid, Set.of()));
    }

    /** The OTP entered for the e-mail is the one sent last. */
    public synchronized boolean checkOtp(String email, String otp) {
        String sent = otps.get(email.toLowerCase());
        return sent != null && sent.equals(otp.trim());
    }
}
