/*
 * Runs the system ping command against a list of addresses in parallel, one worker thread per
 * address, and records each address's average round-trip time and packet-loss percentage in two
 * maps keyed by address. pingIps starts the workers and waits at most about twelve seconds, then
 * interrupts any still running and waits two more seconds. Workers of every instance synchronize
 * their map writes on one shared static instance. Callers read results through the getters after
 * pingIps returns.
 */
package com.bytedance.topgo.base.diagnose;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.Logger;

public class PingIpsUtil implements Serializable {
    /**
     * As an inner class, each worker writes into the maps of the PingIpsUtil that created it.
     */
    public class PingThread extends Thread implements Serializable {
        private String ip;

        public PingThread(String ip) {
            this.ip = ip;
        }

        /**
         * Stores the loss text, such as "0%", under this worker's address; a later value for the
         * same address replaces the earlier one.
         */
        public final void putPackageLoss(String value) {
            synchronized(PingIpsUtil.mutexObject) {
                PingIpsUtil.this.packageLossMap.put(this.ip, value);
            }
        }

        @Override
        public void run() {
            // Output lines are gathered first and parsed only after the process and reader are
            // cleaned up, so lines read before an exception are still parsed.
            ArrayList<String> result = new ArrayList<>();
            Process process = null;
            BufferedReader bufferedReader = null;
            try {
                List<String> args = new ArrayList<>();
                args.add("ping");
                args.add("-c");
                args.add("5");
                args.add("-s");
                args.add("64");
                args.add(this.ip);
                java.lang.ProcessBuilder processBuilder = new ProcessBuilder(new String[0]);
                // Merging stderr into stdout lets error text come through the same stream; the
                // read loop ends when the process closes its output.
                process = processBuilder.command(args).redirectErrorStream(true).start();
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                while(true) {
                    String line = bufferedReader.readLine();
                    if(line == null) {
                        break;
                    }
                    result.add(line);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                if(process != null) {
                    try {
                        process.destroy();
                    }
                    catch(Exception ignored) {
                    }
                }

                if(bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    }
                    catch(Exception ignored) {
                    }
                }
            }

            for(String line : result) {
                if(line == null) {
                    continue;
                }

                // summary line "... = min/avg/max/mdev": keep the average round trip time
                if(line.toLowerCase().contains("min/avg/max/mdev")) {
                    Logger.debug(PingIpsUtil.this.logTag);
                    // Example: "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" splits into two
                    // parts, the right one into four slash-separated fields, and field 1, "12.3",
                    // is stored as "12.3ms".
                    String[] array = line.split("=");
                    if(array.length != 2) {
                        continue;
                    }

                    array = array[1].split("/");
                    if(array.length != 4) {
                        continue;
                    }

                    String average = array[1];
                    synchronized(PingIpsUtil.mutexObject) {
                        PingIpsUtil.this.ttsMap.put(this.ip, average + "ms");
                    }
                    continue;
                }

                if(!line.toLowerCase().contains("packet loss")) {
                    continue;
                }

                // take the percentage between the last comma and the last '%' before "packet loss"
                Logger.debug(PingIpsUtil.this.logTag);
                // Example: "5 packets transmitted, 5 received, 0% packet loss, time 4005ms" leaves
                // "5 packets transmitted, 5 received, 0% " before the marker; the text after its
                // last comma up to and including the last '%' trims to "0%".
                String[] array = line.split("packet loss");
                if(array.length != 2) {
                    continue;
                }

                int percentIndex = array[0].lastIndexOf("%");
                int commaIndex = array[0].lastIndexOf(",");
                // Skips lines with no '%' (index -1) or whose last comma comes after it; with no
                // comma at all, the substring starts at the beginning of the text.
                if(commaIndex >= percentIndex) {
                    continue;
                }

                this.putPackageLoss(array[0].substring(commaIndex + 1, percentIndex + 1).trim());
            }
        }
    }

    /**
     * A static instance built with an empty list and used only as a lock, so map writes from
     * workers of every PingIpsUtil instance are serialized against each other.
     */
    private static final PingIpsUtil mutexObject;
    private String logTag;
    private List<PingThread> threadList;
    private List<String> ips;
    private Map<String, String> ttsMap;
    private Map<String, String> packageLossMap;
    private static final int execute_count = 5;

    static {
        mutexObject = new PingIpsUtil(new ArrayList<>());
    }

    public PingIpsUtil(List<String> ipList) {
        this.logTag = "PingIpsUtil";
        this.threadList = new ArrayList<>();
        this.ips = new ArrayList<>();
        this.ttsMap = new HashMap<>();
        this.packageLossMap = new HashMap<>();
        // The given addresses are copied into this object's own list, so later changes to the
        // caller's list do not alter which addresses are pinged.
        this.ips.addAll(ipList);
    }

    public List<String> getIps() {
        return this.ips;
    }

    public String getLossPackageByIp(String ip) {
        return this.packageLossMap.get(ip);
    }

    public String getTtsByIp(String ip) {
        return this.ttsMap.get(ip);
    }

    public void pingIps() {
        for(String ip : this.ips) {
            PingThread thread = new PingThread(ip);
            thread.start();
            this.threadList.add(thread);
        }

        // wait up to 12 seconds for all ping threads to finish
        long startTime = System.currentTimeMillis();
        boolean allFinished = true;
        // Polls every 100 ms; allFinished is false after the loop only if the last poll within the
        // 12000 ms window found a worker alive.
        while(System.currentTimeMillis() - startTime < 12000L) {
            allFinished = true;
            for(PingThread thread : this.threadList) {
                if(thread.isAlive()) {
                    allFinished = false;
                    break;
                }
            }

            if(allFinished) {
                break;
            }

            try {
                Thread.sleep(100L);
            }
            catch(InterruptedException e) {
            }
        }

        // Live workers are interrupted and given 2 more seconds, so this call then takes about 14
        // seconds; addresses whose workers have not parsed their output by then have no entries,
        // and the getters return null for them.
        if(!allFinished) {
            Iterator<PingThread> iterator = this.threadList.iterator();
            while(true) {
                if(!iterator.hasNext()) {
                    break;
                }

                Thread thread = iterator.next();
                if(!thread.isAlive()) {
                    continue;
                }

                try {
                    thread.interrupt();
                }
                catch(Exception e) {
                }
            }

            try {
                Thread.sleep(2000L);
            }
            catch(Exception e) {
            }
        }
    }
}
