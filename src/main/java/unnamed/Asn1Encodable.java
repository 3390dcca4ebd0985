package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class Asn1Encodable implements Asn1Convertible {
    /**
     * BER form, written with Asn1Writer. toDer uses DerWriter instead.
     */
    public byte[] toBer() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new Asn1Writer(os, 4).writeObject(this);
        return os.toByteArray();
    }

    public final byte[] toDer() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new DerWriter(os, 0).writeObject(this);
        return os.toByteArray();
    }

    /**
     * Equality compares the ASN.1 object forms, so different wrapper classes with equal structure
     * are equal. hashCode uses the same form to stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Asn1Convertible)) {
            return false;
        }
        return toAsn1Object().equals(((Asn1Convertible) obj).toAsn1Object());
    }

    public String getName() {
        return toString();
    }

    @Override
    public int hashCode() {
        return toAsn1Object().hashCode();
    }
}
