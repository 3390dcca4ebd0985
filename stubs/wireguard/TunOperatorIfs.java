// Stand-in for the native WireGuard tunnel library (gomobile binding, package `wireguard`, not
// published on any registry): the callback interface the native side calls back into.
package wireguard;

public interface TunOperatorIfs {
    boolean protectFd(long fd);

    byte[] read() throws Exception;

    long write(byte[] packet, long length) throws Exception;

    void reConnect();

    boolean isNetConnect();

    void logEvent(String name, String dimJson, String metricJson);

    void close();
}
