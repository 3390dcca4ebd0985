package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
     * answer; up to 30 hops, each probed by one ping with TTL n. Null when ping cannot run.
     */
    public static String traceroute(String host) {
        StringBuilder out = new StringBuilder();
        try {
            for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
                long start = System.currentTimeMillis();
                Process process = new ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host)
                        .redirectErrorStream(true).start();
                String hop = null;
                boolean reached = false;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Matcher matcher = FROM.matcher(line);
                        if (hop == null && matcher.find()) {
                            hop = matcher.group(1).replaceAll(":$", "");
                            reached = line.contains("bytes from");
                        }
                    }
                }
                process.waitFor(3, TimeUnit.SECONDS);
                process.destroy();
                if (hop == null) {
                    out.append(ttl).append(". * *\n");
                } else {
                    out.append(ttl).append(". ").append(hop).append(' ')
                            .append(System.currentTimeMillis() - start).append("ms\n");
                }
                if (reached) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e("DnsResolver", "traceroute failed host=" + host, e);
            return null;
        }
        return out.toString();
    }
}
