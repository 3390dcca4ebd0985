package unnamed;

import java.math.BigInteger;

public final class KeyInfoStructure extends Asn1Encodable {
    public final TaggedSequence sequence;

    public KeyInfoStructure(BigInteger publicKey, Asn1Element privateKey, Asn1Params extraData) {
        int keyLength = Asn1Constants.value;
        byte[] keyBytes = publicKey.toByteArray();
        // drop the leading sign byte
        if (keyBytes[0] == 0) {
            byte[] trimmed = new byte[(keyBytes.length - 1)];
            System.arraycopy(keyBytes, 1, trimmed, 0, trimmed.length);
            keyBytes = trimmed;
        }
        Asn1Writer writer = new Asn1Writer(3);
        writer.add(new Asn1Integer(1L));
        writer.add(new Asn1OctetString(keyBytes));
        writer.add(new Asn1Tagged(true, 0, extraData));
        // Field order is fixed: version 1, key, tag 0, then tag 1 only when privateKey is given.
        if (privateKey != null) {
            writer.add(new Asn1Tagged(true, 1, privateKey));
        }
        this.sequence = new TaggedSequence(0, writer);
    }

    @Override
    public final Asn1Object toAsn1Object() {
        return this.sequence;
    }
}
