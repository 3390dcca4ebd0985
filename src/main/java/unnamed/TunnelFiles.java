package unnamed;

import com.bytedance.topgo.TopGoApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Files the tunnel leaves in the app's files directory (such as its statistics "vstats.xml"). */
public class TunnelFiles {
    private static final String TAG = "TunnelFiles";

    public static void deleteFile(String name) {
        File file = new File(TopGoApplication.appContext.getFilesDir(), name);
        if (file.exists() && !file.delete()) {
            Logger.error(TAG, "failed to delete " + file);
        }
    }

    /** Writes the file's content to the log. */
    public static void reportStats(String name) {
        File file = new File(TopGoApplication.appContext.getFilesDir(), name);
        if (!file.exists()) {
            return;
        }
        try {
            Logger.info(TAG, name + ": " + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.error(TAG, "failed to read " + file, e);
        }
    }
}
