package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Small string and file helpers: cookie values, quoted SSIDs, zipping a folder. */
public final class DelayUtils {
    private DelayUtils() {
    }

    /** A value OkHttp takes for a cookie: null becomes "", outer blanks are dropped. */
    public static String normalize(String value) {
        return value == null ? "" : value.trim();
    }

    /** Puts an SSID in double quotes, the form WifiConfiguration.SSID keeps; quoted ones stay. */
    public static String convertToQuotedString(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        int last = ssid.length() - 1;
        if (last > 0 && ssid.charAt(0) == '"' && ssid.charAt(last) == '"') {
            return ssid;
        }
        return "\"" + ssid + "\"";
    }

    /** Zips every file under the folder sourceDir into the file target, paths kept relative. */
    public static void compress(String sourceDir, String target) throws IOException {
        File root = new File(sourceDir);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            addToZip(out, root, "");
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                addToZip(out, file, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            out.closeEntry();
        }
    }
}
