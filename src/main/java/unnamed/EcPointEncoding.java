package unnamed;

public final class EcPointEncoding extends Asn1Encodable {
    public final EcPoint point;

    public EcPointEncoding(EcPoint point) {
        // Normalized once here. toPrimitive normalizes again before reading coordinates.
        this.point = point.normalize();
    }

    // 0x00 for the point at infinity, 0x02/0x03 + x when compressed, 0x04 + x + y otherwise
    @Override
    public final DerUtils toPrimitive() {
        EcPoint current = point;
        // The point's own compressed flag decides whether y is written.
        boolean compressed = current.compressed;
        byte[] encoded;
        if (current.isInfinity()) {
            // Infinity encodes as a single zero byte.
            encoded = new byte[1];
        } else {
            EcPoint normalized = current.normalize();
            byte[] xBytes = normalized.x.getEncoded();
            if (compressed) {
                encoded = new byte[xBytes.length + 1];
                // The prefix byte is 3 for an odd y and 2 for an even y.
                encoded[0] = (byte) (normalized.hasOddY() ? 3 : 2);
                System.arraycopy(xBytes, 0, encoded, 1, xBytes.length);
            } else {
                byte[] yBytes = normalized.getYCoord().getEncoded();
                encoded = new byte[xBytes.length + yBytes.length + 1];
                encoded[0] = 4;
                System.arraycopy(xBytes, 0, encoded, 1, xBytes.length);
                System.arraycopy(yBytes, 0, encoded, xBytes.length + 1, yBytes.length);
            }
        }
        return new OctetString(encoded);
    }
}
