// Stand-in of the app-list part of the company's server (not the real service), for
// StandInServer. Every answer is computed from the request and the state below:
// - the user's apps (StandInServer.applications) as the app list answers them, with an icon URL
//   on this server for the apps given an icon colour;
// - the app groups (group name -> app names) and the search of apps by part of their name;
// - the icons: a small PNG of one colour per app (javax.imageio), requests recorded (the banners'
//   images are made the same way);
// - the device's internal addresses the app reports (recorded).
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class AppListPaths {
    private final StandInServer server;

    /** App groups in order: group name -> names of its apps (of StandInServer.applications). */
    public final Map<String, List<String>> groups = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Apps that have an icon: app name -> its colour (RGB). */
    public final Map<String, Integer> iconColours = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Paths of the icons asked for. */
    public final List<String> iconRequests = new CopyOnWriteArrayList<>();
    /** The internal addresses reported, one list a report. */
    public final List<List<String>> internalIpReports = new CopyOnWriteArrayList<>();

    AppListPaths(StandInServer server) {
        this.server = server;
    }

    /** The answer to one of the app list's paths; null for another path. */
    MockResponse answer(String path, RecordedRequest request, String body) {
        switch (path) {
            case "/api/app/groups": {
                List<String> items = new ArrayList<>();
                int id = 1;
                for (Map.Entry<String, List<String>> group : groups.entrySet()) {
                    List<String> apps = new ArrayList<>();
                    for (String name : group.getValue()) {
                        apps.add(appJson(name));
                    }
                    items.add("{\"id\":" + id++ + ",\"name\":" + StandInServer.quote(group.getKey())
                            + ",\"items\":[" + String.join(",", apps) + "]}");
                }
                return StandInServer.ok("[" + String.join(",", items) + "]");
            }
            case "/api/app/search": {
                String name = request.getRequestUrl().queryParameter("name");
                if (name == null || name.isEmpty()) {
                    return StandInServer.envelope(400, "name missing", null);
                }
                List<String> found = new ArrayList<>();
                for (String app : server.applications) {
                    if (app.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                        found.add(app);
                    }
                }
                return StandInServer.ok(appsJson(found));
            }
            case "/api/device/internal_ip/report": {
                Matcher list = Pattern.compile("\"ips\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
                if (!list.find()) {
                    return StandInServer.envelope(400, "ips missing", null);
                }
                List<String> ips = new ArrayList<>();
                Matcher ip = Pattern.compile("\"([^\"]*)\"").matcher(list.group(1));
                while (ip.find()) {
                    ips.add(ip.group(1));
                }
                internalIpReports.add(ips);
                return StandInServer.ok("{\"result\":\"ok\"}");
            }
            default:
                if (path.startsWith("/icons/")) {
                    return icon(path);
                }
                return null;
        }
    }

    /** The app list's answer for the named apps: {"applications":[...],"navigations":[]}. */
    String appsJson(List<String> names) {
        return "{\"applications\":" + appsArray(names) + ",\"navigations\":[]}";
    }

    /** The named apps as a JSON array (also the user info's "applications"). */
    String appsArray(List<String> names) {
        List<String> apps = new ArrayList<>();
        for (String name : names) {
            apps.add(appJson(name));
        }
        return "[" + String.join(",", apps) + "]";
    }

    private String appJson(String name) {
        int index = server.applications.indexOf(name);
        String icon = iconColours.containsKey(name)
                ? ",\"icon\":" + StandInServer.quote("https://" + server.hostPort() + iconPath(name)) : "";
        return "{\"id\":\"app" + (index + 1) + "\",\"name\":" + StandInServer.quote(name)
                + ",\"link\":\"https://" + name.toLowerCase(Locale.ROOT) + ".example.com\"" + icon + "}";
    }

    private static String iconPath(String name) {
        return "/icons/" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_") + ".png";
    }

    private MockResponse icon(String path) {
        iconRequests.add(path);
        for (Map.Entry<String, Integer> e : iconColours.entrySet()) {
            if (iconPath(e.getKey()).equals(path)) {
                return png(e.getValue());
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** A 16x16 PNG of one colour (RGB). */
    static MockResponse png(int rgb) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }
}
