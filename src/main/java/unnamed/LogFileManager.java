/*
 * Writes tagged log lines into per-day files under the external cache "glog" directory, with one
 * sub-directory per tag group. getWriter finds the group whose key the tag contains, then opens
 * and caches an appending PrintWriter for each day and group. On the first call of a new day it
 * closes and drops the earlier writers and starts a LogCleaner. The static context must be set
 * first; while it is null, getLogFile returns null. formatLine builds the timestamped lines, and
 * compressLogs packs the whole log root into a target.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LogFileManager {
  /**
   * The day pattern names each log file, so a new file begins whenever the formatted date changes.
   */
  public static final SimpleDateFormat dayFormat = new LockedDateFormat("yyyyMMdd");
  public static final SimpleDateFormat timeFormat = new LockedDateFormat("yyyy:MM:dd HH:mm:ss");
  // log file name -> (tag key -> writer)
  public static final Map writersByFile = new ConcurrentHashMap();
  public static Context context;
  // tag fragment -> sub-directory under the log root
  public static final HashMap dirByTag;

  static {
    HashMap<String, String> tagDirs = new HashMap<>();
    dirByTag = tagDirs;
    // Keys are matched against tags with contains, so the spaces and parentheses are part of the
    // match: a tag such as "x (cast) y" goes to the cast directory.
    tagDirs.put(" (wg0) ", "vpn");
    tagDirs.put("default", "app");
    tagDirs.put(" (cast) ", "cast");
  }

  public static String formatLine(String tag, String message) {
    return timeFormat.format(new Date()) + " " + tag + ": " + message;
  }

  /**
   * Creates the root and group directories when they are missing, and puts the file at
   * glog/dirName with a name built from dirName, "_" and fileName.
   */
  public static File getLogFile(String dirName, String fileName) {
    Context ctx = context;
    if (ctx != null) {
      File root = new File(ctx.getExternalCacheDir(), "glog");
      if (!root.exists()) root.mkdirs();
      File dir = new File(root, dirName);
      if (!dir.exists()) dir.mkdirs();
      File file = new File(dir, LayoutInflaterUtil.join(dirName, "_", fileName));
      file.getAbsolutePath();
      Logger.trace("LogFileManager");
      return file;
    }
    return null;
  }

  public static PrintWriter getWriter(String tag) {
    String fileName = dayFormat.format(new Date()) + ".log";
    Map writers = writersByFile;
    Map writerMap = (Map) writers.get(fileName);
    // The map is checked first without the lock, then again inside it, so only one thread sets up
    // a new day's map.
    if (writerMap == null) {
      synchronized (LogFileManager.class) {
        writerMap = (Map) writers.get(fileName);
        if (writerMap == null) {
          // The days before keep no open writer.
          for (Object dayWriters : writers.values()) {
            for (Object old : ((Map) dayWriters).values()) {
              if (old != null) ((PrintWriter) old).close();
            }
          }
          // Closing before clearing lets no earlier day's file stay open once its writers leave
          // the map.
          writers.clear();
          // Synchronized because threads logging under different groups may add writers to the
          // same day's map at once.
          writerMap = Collections.synchronizedMap(new HashMap<>());
          writers.put(fileName, writerMap);
          // Any failure to start the cleaner is ignored, so logging still proceeds.
          try {
            LogCleaner cleaner = new LogCleaner();
            cleaner.validDates = new ArrayList<>();
            cleaner.context = context;
            cleaner.cacheDirName = "glog";
            cleaner.start();
          } catch (Exception e) {
          }
        }
      }
    }
    // The first key contained in the tag wins, and HashMap iteration order is unspecified, so the
    // chosen group is not fixed for a tag that contains several keys.
    Iterator iterator = dirByTag.keySet().iterator();
    String key;
    PrintWriter writer;
    while (true) {
      if (!iterator.hasNext()) {
        key = null;
        writer = null;
        break;
      }
      key = (String) iterator.next();
      if (tag.contains(key)) {
        writer = (PrintWriter) writerMap.get(key);
        break;
      }
    }
    // Reached both when the matched group has no writer yet and when no key matched, in which case
    // "default" is used.
    if (writer == null) {
      if (key == null) {
        key = "default";
      }
      writer = (PrintWriter) writerMap.get(key);
      if (writer == null) {
        synchronized (LogFileManager.class) {
          writer = (PrintWriter) writerMap.get(key);
          if (writer == null) {
            try {
              File file = getLogFile((String) dirByTag.get(key), fileName);
              // Opens in append mode, so a restart on the same day continues the existing file
              // after a new start marker.
              writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true))));
              writer.println("---------start---------->>>" + timeFormat.format(new Date()));
              writer.flush();
            } catch (Exception e) {
              e.printStackTrace();
            }
            // When opening fails, null is stored, and the next call for this group tries to open
            // the file again.
            writerMap.put(key, writer);
          }
        }
      }
    }
    return writer;
  }

  /**
   * Returns false when the log root is missing or compression throws, and true only after compress
   * returns normally.
   */
  public static boolean compressLogs(String target) {
    File logDir = new File(context.getExternalCacheDir(), "glog");
    boolean success = false;
    if (!logDir.exists()) return false;
    try {
      DelayUtils.compress(logDir.getAbsolutePath(), target);
      success = true;
    } catch (Exception e) {
      Logger.error("LogFileManager", "failed to compress log", e);
    }
    return success;
  }

  /** Formats one date at a time: the loggers of several threads share these formats. */
  static final class LockedDateFormat extends SimpleDateFormat {
    LockedDateFormat(String pattern) {
      super(pattern);
    }

    /**
     * Locking this overload also covers format(Date), which DateFormat routes through this method.
     */
    @Override
    public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
      return super.format(date, toAppendTo, pos);
    }
  }
}
