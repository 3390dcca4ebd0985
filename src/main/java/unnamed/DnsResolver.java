package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Digests, bitmap check and route tracing. */
public final class DnsResolver {
    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("(?i)from ([0-9a-f.:]+)");

    private DnsResolver() {
    }

    /** True for no bitmap or one with no pixels. */
    public static boolean isEmpty(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getStringMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return ArrayUtils.bytesToHex(digest).toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }

    /** Lower-case hex MD5 of the file's content, or null when it cannot be read. */
    public static String computeMd5(String path) {
        try (InputStream in = new FileInputStream(new File(path))) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            return ArrayUtils.bytesToHex(md5.digest()).toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            Logger.e("DnsResolver", "computeMd5 failed path=" + path, e);
            return null;
        }
    }

    /**
     * Route to host, one line a hop: "n. address time ms", or "n. * *" for a hop that did not
     * answer. Hops 1 to 30 are probed at once, each by one ping with TTL n; MultiCallbackListener's
     * traceroute kind puts the lines in hop order and ends them at the first hop that answered
     * twice in a row (the host itself). Null when ping cannot run.
     */
    public static String traceroute(String host) {
        LinkedList<Object> lines = new LinkedList<>();
        List<Thread> probes = new ArrayList<>();
        boolean[] failed = {false};
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            int hop = ttl;
            Thread probe = new Thread(() -> {
                try {
                    String line = probeHop(host, hop);
                    synchronized (lines) {
                        lines.add(line);
                    }
                } catch (Exception e) {
                    failed[0] = true;
                }
            }, "traceroute-" + ttl);
            probe.start();
            probes.add(probe);
        }
        try {
            for (Thread probe : probes) {
                probe.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        if (failed[0]) {
            Logger.e("DnsResolver", "traceroute failed host=" + host);
            return null;
        }
        StringBuilder out = new StringBuilder();
        new MultiCallbackListener(14, lines, out).handleResult(new TraceResult(host));
        return out.toString();
    }

    /** One ping with the given TTL: the hop's line. */
    private static String probeHop(String host, int ttl) throws Exception {
        long start = System.currentTimeMillis();
        Process process = new ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host)
                .redirectErrorStream(true).start();
        String hop = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = FROM.matcher(line);
                if (hop == null && matcher.find()) {
                    hop = matcher.group(1).replaceAll(":$", "");
                }
            }
        }
        process.waitFor(3, TimeUnit.SECONDS);
        process.destroy();
        return hop == null ? ttl + ". * *" : ttl + ". " + hop + " " + (System.currentTimeMillis() - start) + "ms";
    }
}
