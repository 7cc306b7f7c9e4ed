// Stand-in for the app's own server (its App Engine backend, which can't be had here): a small
// HTTPS server on localhost that keeps every user's data in memory and answers each request
// exactly as the app's code reads it. Google sign-in is not rebuilt: the "ah" token that
// /_ah/login takes is the signed-in account's email.
// Run on its own: java -cp <test class path> backend.ServerReplacement [port]
package backend;

import com.google.gson.Gson;
import com.obvevex.unifriends.ServerTimeTable;
import com.obvevex.unifriends.social.CompactLocation;
import com.obvevex.unifriends.social.FriendLocation;
import com.obvevex.unifriends.social.ServerLocation;
import com.obvevex.unifriends.user.UserSettingsClassToServer;
import com.obvevex.unifriends.utility.ServerStringValuePair;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class ServerReplacement {
    private static String running;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> users = new LinkedHashSet<>();
    private final Map<String, String> phones = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, UserSettingsClassToServer> settings = new HashMap<>();
    private final Map<String, ServerTimeTable> timetables = new HashMap<>();
    private final Map<String, Set<String>> requests = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<Long, ServerLocation> locations = new LinkedHashMap<>();
    private final Map<String, CompactLocation> checkins = new HashMap<>();
    private final Map<String, String> salts = new HashMap<>();
    private long nextLocationId = 1;

    /** Starts one server on a free port the first time; returns its base address. */
    public static synchronized String start() throws Exception {
        if (running == null) {
            running = new ServerReplacement().listen(0);
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Server replacement at "
                + new ServerReplacement().listen(args.length > 0 ? Integer.parseInt(args[0]) : 8443));
        Thread.currentThread().join();
    }

    private String listen(int port) throws Exception {
        char[] pass = System.getProperty("server.storepass", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/lib/server.p12"))) {
            store.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        final SSLServerSocket socket = (SSLServerSocket) ssl.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    final Socket client = socket.accept();
                    Thread t = new Thread(() -> serve(client));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return "https://localhost:" + socket.getLocalPort();
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            // Only a Content-Length body is read: a chunked body, which HTTP/1.1 servers such as
            // App Engine's must accept, is not decoded here, so that request is handled with an
            // empty body and its chunk bytes are left unread.
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String[] status = { "200 OK", "" };
            String answer;
            synchronized (this) {
                answer = request[1].startsWith("/_ah/login") ? login(request[1], status) : answer(headers, body);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + status[0] + "\r\n" + status[1] + "Content-Type: text/plain; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** GET /_ah/login?auth=TOKEN: 302 with the SACSID cookie, or 500 for a token naming no account. */
    private String login(String path, String[] status) {
        String token = path.substring(path.indexOf("auth=") + 5);
        if (!token.contains("@")) {
            status[0] = "500 Internal Server Error";
            return "invalid token";
        }
        String cookie = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        // Sessions last until the process ends: the 24-hour expiry is only sent in the cookie and
        // never checked here, unlike App Engine, whose login cookies stop working once they
        // expire.
        sessions.put(cookie, token);
        users.add(token);
        SimpleDateFormat expires = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        expires.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The 302 carries only the cookie and no Location header, unlike App Engine's login, which
        // redirects to the continue address it is given.
        status[0] = "302 Found";
        status[1] = "Set-Cookie: SACSID=" + cookie + "; expires="
                + expires.format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000)) + "; path=/\r\n";
        return "";
    }

    /** POST /postPart: the request named by the "type" header. */
    private String answer(Map<String, String> headers, String body) {
        String type = headers.getOrDefault("type", "");
        if (type.equals("registerDevice")) {
            devices.put(headers.get("deviceid"), headers.get("registrationid"));
            return "OK";
        }
        if (type.equals("requestSalt")) {
            return salts.computeIfAbsent(headers.get("username"), u -> Long.toHexString(random.nextLong()));
        }
        String user = sessions.get(cookie(headers.get("cookie")));
        if (user == null) {
            return "NOTLOGGEDIN";
        }
        String other;
        switch (type) {
        case "registerPhone":
            phones.put(user, headers.get("phoneid"));
            return "OK";
        case "postSettings":
            settings.put(user, gson.fromJson(body, UserSettingsClassToServer.class));
            return "OK";
        case "postTimetable":
            timetables.put(user, gson.fromJson(body, ServerTimeTable.class));
            return "OK";
        case "checkForSync":
            return timetables.containsKey(user) ? timetables.get(user).getTimeStamp() : "noTimetable";
        case "downloadTimeTable":
            return timetables.containsKey(user) ? gson.toJson(timetables.get(user)) : "noTimeTable";
        case "addFriend":
            other = headers.get("emailheader");
            if (!users.contains(other)) {
                return "NOTYETAUSER";
            }
            set(requests, other).add(user);
            return "OK";
        case "checkFriendRequests":
            List<ServerStringValuePair> pending = new ArrayList<>();
            for (String from : set(requests, user)) {
                pending.add(new ServerStringValuePair("friend", from));
            }
            return gson.toJson(pending);
        case "acceptFriend":
            other = headers.get("friend");
            if (set(requests, user).remove(other)) {
                set(friends, user).add(other);
                set(friends, other).add(user);
            }
            return "OK";
        case "rejectFriend":
            set(requests, user).remove(headers.get("friend"));
            return "OK";
        case "deleteFriend":
            other = headers.get("friendid");
            set(friends, user).remove(other);
            set(friends, other).remove(user);
            return "OK";
        case "getFriends":
            return getFriends(user, Integer.parseInt(headers.get("day")),
                    Integer.parseInt(headers.get("hour")) * 60 + Integer.parseInt(headers.get("minute")));
        case "getFriendTimeTable":
            other = headers.get("friendid");
            UserSettingsClassToServer allowed = settings.get(other);
            return allowed != null && allowed.canDownloadFull && timetables.containsKey(other)
                    ? gson.toJson(timetables.get(other)) : "noTimeTable";
        case "addNewLocation":
            ServerLocation added = gson.fromJson(body, ServerLocation.class);
            added.setLocationName(headers.get("locationname"));
            locations.put(nextLocationId++, added);
            return "OK";
        case "searchLocation":
            List<CompactLocation> found = new ArrayList<>();
            for (Map.Entry<Long, ServerLocation> e : locations.entrySet()) {
                ServerLocation l = e.getValue();
                found.add(new CompactLocation(l.getLocationName(), e.getKey(), (int) l.getLatitudeInt(),
                        l.getLatitudeSmall(), l.getLongitudeInt(), l.getLongitudeSmall()));
            }
            return found.isEmpty() ? "noLocations" : gson.toJson(found);
        case "checkinLocation":
            checkins.put(user, gson.fromJson(body, CompactLocation.class));
            return "OK";
        case "deleteRequest":
            locations.remove(Long.parseLong(headers.get("locid")));
            return "OK";
        default:
            return "Error: unknown request " + type;
        }
    }

    /** day is Calendar.DAY_OF_WEEK (Sunday 1), now the minutes since midnight. */
    private String getFriends(String user, int day, int now) {
        List<FriendLocation> list = new ArrayList<>();
        for (String friend : set(friends, user)) {
            FriendLocation f = new FriendLocation();
            f.setUserName(friend);
            UserSettingsClassToServer s = settings.get(friend);
            if (s == null) {
                s = new UserSettingsClassToServer();
                s.displayName = "No display name yet on server";
            }
            f.setDisplayName(s.displayName);
            f.setSettings(s);
            CompactLocation at = checkins.get(friend);
            f.setLocName(at == null ? "not checked in" : at.getLocName());
            // FriendListAdapter drops the first eight characters before parsing the stamp.
            f.setTimeStamp(at == null ? null : "checkin:" + at.getTimeStamp());
            ServerTimeTable table = timetables.get(friend);
            f.setAvailable(new ServerStringValuePair("Hours", table == null ? "-2" : "0"));
            if (table != null) {
                for (String slot : table.getDays()[day == 1 ? 6 : day - 2]) {
                    String[] parts = slot.split(";");
                    int start = minutes(parts[0]);
                    int end = minutes(parts[1]);
                    if (start <= now && now < end) {
                        int left = end - now;
                        f.setAvailable(left >= 60 ? new ServerStringValuePair("Hours", "" + left / 60)
                                : new ServerStringValuePair("Minutes", "" + left));
                        f.setClassName(parts.length > 2 ? parts[2] : "");
                    }
                }
            }
            list.add(f);
        }
        return list.isEmpty() ? "NOFRIENDS" : gson.toJson(list);
    }

    /** "HHMM" to minutes since midnight. */
    private static int minutes(String hhmm) {
        int v = Integer.parseInt(hhmm);
        return v / 100 * 60 + v % 100;
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("SACSID=")) {
                    return part.trim().substring(7);
                }
            }
        }
        return null;
    }
}
