// Stand-in for the app server (it cannot be had here): a small working replacement on the loopback
// address that speaks the app's protobuf messages (application/x-protobuf) for each endpoint of
// net/Services.java that the app calls. It keeps what it is sent, serves categories, slogans and
// news from a data file, returns only entries changed after "ts", and knows the user from the
// subject of the bearer ID token.
package appserver;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import eu.ixdanix.gokarlsruhe.common.messages.Api;
import eu.ixdanix.gokarlsruhe.common.messages.Categories;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;
import eu.ixdanix.gokarlsruhe.common.messages.Gcm;
import eu.ixdanix.gokarlsruhe.common.messages.News;
import eu.ixdanix.gokarlsruhe.common.messages.Profiles;
import eu.ixdanix.gokarlsruhe.common.messages.Slogans;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    private static final Pattern MEDIA = Pattern.compile("/feedback/([^/]+)/media(?:/([^/]+))?");

    private final HttpServer mServer;
    private int mApiVersion = 2;
    private final List<Categories.Category> mCategories = new CopyOnWriteArrayList<>();
    private final List<Slogans.Slogan> mSlogans = new CopyOnWriteArrayList<>();
    private final List<News.NewsEntry> mNews = new CopyOnWriteArrayList<>();
    private final Map<String, Profiles.UserProfile> mProfiles = new ConcurrentHashMap<>();
    private final Map<String, String> mDeviceIds = new ConcurrentHashMap<>();
    private final Map<String, String> mPushTokens = new ConcurrentHashMap<>();
    private final List<Feedbacks.FeedbackMessage> mFeedback = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> mMedia = new ConcurrentHashMap<>();
    private long mLastTime;

    /** Serves on 127.0.0.1 at the given port (0 for a free one) with the entries of the data file. */
    public AppServer(int port, InputStream data) throws IOException {
        load(data);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Serves the data file that ships beside this class. */
    public AppServer(int port) throws IOException {
        this(port, AppServer.class.getResourceAsStream("data.tsv"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AppServer server = args.length > 1
                ? new AppServer(port, Files.newInputStream(Paths.get(args[1]))) : new AppServer(port);
        System.out.println("App server replacement on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public List<Feedbacks.FeedbackMessage> getFeedback() {
        return new ArrayList<>(mFeedback);
    }

    public byte[] getMedia(String hash) {
        return mMedia.get(hash);
    }

    public Profiles.UserProfile getProfile(String googleId) {
        return mProfiles.get(googleId);
    }

    public String getDeviceId(String googleId) {
        return mDeviceIds.get(googleId);
    }

    public String getPushToken(String googleId) {
        return mPushTokens.get(googleId);
    }

    /** Lines of tab-separated fields: apiversion, category, slogan or news, as in data.tsv. */
    private void load(InputStream data) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "apiversion":
                    mApiVersion = Integer.parseInt(f[1]);
                    break;
                case "category":
                    mCategories.add(Categories.Category.newBuilder().setUuid(f[1])
                            .setType(CommonFields.FeedbackType.valueOf(f[2])).setName(f[3])
                            .setHeader(header(Long.parseLong(f[4]))).build());
                    break;
                case "slogan":
                    mSlogans.add(Slogans.Slogan.newBuilder().setUuid(f[1])
                            .setType(CommonFields.FeedbackType.valueOf(f[2])).setName(f[3])
                            .setIsCompetition(Boolean.parseBoolean(f[4])).setHeader(header(Long.parseLong(f[5]))).build());
                    break;
                case "news":
                    mNews.add(News.NewsEntry.newBuilder().setUuid(f[1]).setTitle(f[2]).setUrl(f[3])
                            .setContent(f[4]).setLogo(News.Logo.IUMS).setHeader(header(Long.parseLong(f[5]))).build());
                    break;
                default:
                    throw new IOException("Unknown line: " + line);
            }
        }
    }

    private static CommonFields.EntityHeader header(long modified) {
        return CommonFields.EntityHeader.newBuilder().setCreated(modified).setReceived(modified)
                .setLastModified(modified).build();
    }

    /** A strictly rising clock, so that "changed after ts" tells apart two changes in one millisecond. */
    private synchronized long now() {
        mLastTime = Math.max(mLastTime + 1, System.currentTimeMillis());
        return mLastTime;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException e) {
            send(exchange, 400, null);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        long ts = ts(ex.getRequestURI().getRawQuery());

        if (method.equals("GET") && path.equals("/apiversion")) {
            send(ex, 200, Api.ApiMetaData.newBuilder().setVersion(mApiVersion).build());
            return;
        }
        if (method.equals("GET") && path.equals("/categories")) {
            Categories.CategoryList.Builder list = Categories.CategoryList.newBuilder();
            for (Categories.Category c : mCategories) {
                if (c.getHeader().getLastModified() > ts) list.addCategories(c);
            }
            send(ex, 200, list.build());
            return;
        }
        if (method.equals("GET") && path.equals("/slogans")) {
            Slogans.SloganList.Builder list = Slogans.SloganList.newBuilder();
            for (Slogans.Slogan s : mSlogans) {
                if (s.getHeader().getLastModified() > ts) list.addSlogans(s);
            }
            send(ex, 200, list.build());
            return;
        }
        if (method.equals("GET") && path.equals("/news")) {
            News.NewsList.Builder list = News.NewsList.newBuilder();
            for (News.NewsEntry n : mNews) {
                if (n.getHeader().getLastModified() > ts) list.addNews(n);
            }
            send(ex, 200, list.build());
            return;
        }

        JsonWebSignature.Payload user = user(ex);
        if (user == null) {
            send(ex, 401, null);
            return;
        }
        String googleId = user.getSubject();
        byte[] body = ex.getRequestBody().readAllBytes();

        if (method.equals("POST") && path.equals("/user/signup")) {
            mDeviceIds.put(googleId, CommonFields.ClientInfo.parseFrom(body).getDeviceId());
            if (!mProfiles.containsKey(googleId)) {
                long time = now();
                mProfiles.put(googleId, Profiles.UserProfile.newBuilder().setGoogleId(googleId)
                        .setFirstName(String.valueOf(user.get("given_name")))
                        .setLastName(String.valueOf(user.get("family_name")))
                        .setMail(String.valueOf(user.get("email"))).setHeader(header(time)).build());
            }
            send(ex, 200, null);
        } else if (method.equals("GET") && path.equals("/user")) {
            Profiles.UserProfile profile = mProfiles.get(googleId);
            if (profile == null) {
                send(ex, 404, null);
            } else {
                send(ex, 200, profile.getHeader().getLastModified() > ts ? profile : Profiles.UserProfile.getDefaultInstance());
            }
        } else if (method.equals("POST") && path.equals("/user/update")) {
            Profiles.UserProfile profile = Profiles.AddProfileRequest.parseFrom(body).getProfile();
            long time = now();
            mProfiles.put(googleId, profile.toBuilder().setGoogleId(googleId)
                    .setHeader(profile.getHeader().toBuilder().setReceived(time).setLastModified(time)).build());
            send(ex, 200, null);
        } else if (method.equals("POST") && path.equals("/user/gcmtoken")) {
            mPushTokens.put(googleId, Gcm.GcmToken.parseFrom(body).getToken());
            send(ex, 200, null);
        } else if (method.equals("GET") && path.equals("/feedback")) {
            Feedbacks.FeedbackList.Builder list = Feedbacks.FeedbackList.newBuilder();
            for (Feedbacks.FeedbackMessage f : mFeedback) {
                if (f.getAuthorId().equals(googleId) && f.getHeader().getLastModified() > ts) list.addFeedback(f);
            }
            send(ex, 200, list.build());
        } else if (method.equals("POST") && path.equals("/feedback")) {
            Feedbacks.FeedbackMessage sent = Feedbacks.AddFeedbackRequest.parseFrom(body).getFeedback();
            long time = now();
            Feedbacks.FeedbackMessage stored = sent.toBuilder().setUuid(UUID.randomUUID().toString())
                    .setAuthorId(googleId)
                    .setHeader(sent.getHeader().toBuilder().setReceived(time).setLastModified(time)).build();
            mFeedback.add(stored);
            send(ex, 200, stored);
        } else {
            Matcher m = MEDIA.matcher(path);
            Feedbacks.FeedbackMessage feedback = m.matches() ? feedback(m.group(1), googleId) : null;
            if (feedback == null) {
                send(ex, 404, null);
            } else if (method.equals("POST") && m.group(2) == null) {
                String hash = sha1(body);
                mMedia.put(hash, body);
                send(ex, 200, Feedbacks.Media.newBuilder().setHash(hash).setTimestamp(now()).build());
            } else if (method.equals("GET") && m.group(2) != null && mMedia.containsKey(m.group(2))) {
                byte[] media = mMedia.get(m.group(2));
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, media.length);
                ex.getResponseBody().write(media);
            } else {
                send(ex, 404, null);
            }
        }
    }

    private Feedbacks.FeedbackMessage feedback(String uuid, String googleId) {
        for (Feedbacks.FeedbackMessage f : mFeedback) {
            if (f.getUuid().equals(uuid) && f.getAuthorId().equals(googleId)) return f;
        }
        return null;
    }

    /** The bearer ID token's claims, or null when it is missing, unreadable or expired. */
    private static JsonWebSignature.Payload user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        try {
            JsonWebSignature.Payload payload = JsonWebSignature.parse(JacksonFactory.getDefaultInstance(),
                    auth.substring(7)).getPayload();
            Long exp = payload.getExpirationTimeSeconds();
            boolean valid = payload.getSubject() != null && exp != null && exp * 1000 > System.currentTimeMillis();
            return valid ? payload : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static long ts(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("ts=")) return Long.parseLong(pair.substring(3));
            }
        }
        return Long.MIN_VALUE;
    }

    private static void send(HttpExchange ex, int status, MessageLite message) throws IOException {
        byte[] bytes = message != null ? message.toByteArray() : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "application/x-protobuf");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
