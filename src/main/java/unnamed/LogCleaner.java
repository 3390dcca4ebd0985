/*
 * Background thread that prunes log files under the external cache: it builds a list of date
 * strings to keep, walks every tag directory named by the values of LogFileManager.dirByTag, and
 * deletes each file whose name contains none of those dates or that is itself over the size limit.
 * The fields must be set before the thread starts; with a null context, run does nothing.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class LogCleaner extends Thread {
    public String cacheDirName;
    public Context context;
    /**
     * Must be non-null; run appends today and the preceding days without clearing it, so any dates
     * the caller put in beforehand are also kept.
     */
    public ArrayList validDates;

    @Override
    public final void run() {
        super.run();
        Context ctx = this.context;
        if (ctx != null) {
            // Logs from today and the previous 14 days are kept.
            ArrayList validDates = this.validDates;
            validDates.add(LogFileManager.dayFormat.format(new Date()));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            for (int i = 0; i < 14; i++) {
                // Each pass steps back one day.
                calendar.add(Calendar.DATE, -1);
                validDates.add(LogFileManager.dayFormat.format(calendar.getTime()));
            }
            // The root is cacheDirName inside the external cache directory, and each tag directory
            // name comes from a map value, not a key.
            File file = new File(ctx.getExternalCacheDir(), this.cacheDirName);
            Iterator it = LogFileManager.dirByTag.entrySet().iterator();
            while (it.hasNext()) {
                File tagDir = new File(file, (String) ((Map.Entry) it.next()).getValue());
                if (tagDir.exists()) {
                    // A directory over 200 MB keeps only today's logs.
                    ArrayList datesToKeep;
                    if (MiscUtils.getFileSize(tagDir) > 209715200L) {
                        datesToKeep = new ArrayList();
                        datesToKeep.add(LogFileManager.dayFormat.format(new Date()));
                    } else {
                        datesToKeep = validDates;
                    }
                    File[] listFiles = tagDir.listFiles();
                    // listFiles returns null when the path is not a directory or cannot be read,
                    // so such a tag is skipped.
                    if (listFiles != null) {
                        for (int index = 0; index < listFiles.length; index++) {
                            File logFile = listFiles[index];
                            if (logFile != null && logFile.exists()) {
                                Iterator dateIterator = datesToKeep.iterator();
                                boolean isValid;
                                while (true) {
                                    if (!dateIterator.hasNext()) {
                                        isValid = false;
                                        break;
                                    }
                                    String keptDate = (String) dateIterator.next();
                                    // Plain substring match: a name that contains any kept date
                                    // string, at any position, counts as valid.
                                    if (logFile.getName().contains(keptDate)) {
                                        isValid = true;
                                        break;
                                    }
                                }
                                // The per-file limit applies even to files with a kept date, so a
                                // single oversized file from today is removed too.
                                if (!isValid || logFile.length() > 209715200L) {
                                    StringBuilder sb = new StringBuilder("LogUtil log=");
                                    sb.append(logFile.getName());
                                    sb.append(", isValid=");
                                    sb.append(isValid);
                                    System.out.println(sb.toString());
                                    // The boolean from delete is ignored, so a file that fails to
                                    // delete stays until a later run.
                                    try {
                                        logFile.delete();
                                    } catch (Exception unused) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
