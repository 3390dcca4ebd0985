package unnamed;

import java.util.ArrayList;
import java.util.List;

/** IPv4 route arithmetic: routes minus holes, as the smallest list of CIDR blocks. */
public class RouteExcluder {
    public static List<String> exclude(List<String> routes, List<String> holes) {
        List<long[]> blocks = new ArrayList<>();
        for (String route : routes) {
            blocks.add(parse(route));
        }
        for (String hole : holes) {
            long[] h = parse(hole);
            List<long[]> next = new ArrayList<>();
            for (long[] b : blocks) {
                subtract(b, h, next);
            }
            blocks = next;
        }
        List<String> result = new ArrayList<>();
        for (long[] b : blocks) {
            result.add(format(b[0]) + "/" + b[1]);
        }
        return result;
    }

    /** Block b minus hole h, added to out. */
    private static void subtract(long[] b, long[] h, List<long[]> out) {
        if (!overlaps(b, h)) {
            out.add(b);
            return;
        }
        if (h[1] <= b[1]) {
            return; // the hole covers the block
        }
        long half = 1L << (32 - b[1] - 1);
        subtract(new long[]{b[0], b[1] + 1}, h, out);
        subtract(new long[]{b[0] + half, b[1] + 1}, h, out);
    }

    private static boolean overlaps(long[] a, long[] b) {
        int prefix = (int) Math.min(a[1], b[1]);
        long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
        return (a[0] & mask) == (b[0] & mask);
    }

    private static long[] parse(String cidr) {
        String[] parts = cidr.trim().split("/");
        long ip = 0;
        for (String octet : parts[0].split("\\.")) {
            ip = (ip << 8) | Integer.parseInt(octet);
        }
        int prefix = parts.length > 1 ? Integer.parseInt(parts[1]) : 32;
        long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
        return new long[]{ip & mask, prefix};
    }

    private static String format(long ip) {
        return ((ip >> 24) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255);
    }
}
