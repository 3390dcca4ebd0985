package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Thread that deletes log files under the external cache directory when their names carry no kept
 * date, or when they exceed 200 MB. Each run appends to validDates.
 */
public final class LogCleaner extends Thread {
    public String cacheDirName;
    public Context context;
    public ArrayList validDates;

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        super.run();
        Context context2 = this.context;
        // Without a context, nothing is deleted.
        if (context2 != null) {
            // Logs from today and the previous 14 days are kept.
            ArrayList arrayList = this.validDates;
            arrayList.add(LogFileManager.dayFormat.format(new Date()));
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date());
            for (int i = 0; i < 14; i++) {
                // Field 5 is Calendar.DATE, so each pass steps back one day.
                instance.add(5, -1);
                arrayList.add(LogFileManager.dayFormat.format(instance.getTime()));
            }
            // If getExternalCacheDir returns null, the path resolves to cacheDirName alone.
            File file = new File(context2.getExternalCacheDir(), this.cacheDirName);
            Iterator it = LogFileManager.dirByTag.entrySet().iterator();
            while (it.hasNext()) {
                File file2 = new File(file, (String) ((Map.Entry) it.next()).getValue());
                if (file2.exists()) {
                    // A directory over 200 MB keeps only today's logs.
                    ArrayList list;
                    // 209715200 is 200 * 1024 * 1024 bytes.
                    if (MiscUtils.getFileSize(file2) > 209715200L) {
                        list = new ArrayList();
                        list.add(LogFileManager.dayFormat.format(new Date()));
                    } else {
                        list = arrayList;
                    }
                    File[] listFiles = file2.listFiles();
                    if (listFiles != null) {
                        for (int i2 = 0; i2 < listFiles.length; i2++) {
                            File file3 = listFiles[i2];
                            if (file3 != null && file3.exists()) {
                                Iterator it2 = list.iterator();
                                boolean isValid;
                                while (true) {
                                    if (!it2.hasNext()) {
                                        isValid = false;
                                        break;
                                    }
                                    String str = (String) it2.next();
                                    // The match is by substring, so a kept date anywhere in the
                                    // name keeps the file.
                                    if (file3.getName().contains(str)) {
                                        isValid = true;
                                        break;
                                    }
                                }
                                // A file over 200 MB is deleted even if it carries today's date.
                                if (!isValid || file3.length() > 209715200L) {
                                    StringBuilder sb = new StringBuilder("LogUtil log=");
                                    sb.append(file3.getName());
                                    sb.append(", isValid=");
                                    sb.append(isValid);
                                    System.out.println(sb.toString());
                                    try {
                                        // The result of delete is ignored, so a file that cannot
                                        // be removed stays until a later run.
                                        file3.delete();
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
