package unnamed;

import java.io.IOException;

public final class OctetString extends DerUtils implements StringValue {
    public byte[] bytes;

    @Override
    public final String getString() {
        return PermissionUtils.bytesToString(this.bytes);
    }

    @Override // unnamed.DerUtils
    public final boolean equalsValue(DerUtils obj) {
        if (!(obj instanceof OctetString)) {
            return false;
        }
        // Only another OctetString can be equal. hashCode uses the same bytes, so the two stay
        // consistent.
        return java.util.Arrays.equals(this.bytes, ((OctetString) obj).bytes);
    }

    @Override // unnamed.DerUtils
    public final void encodeTo(FabHost derOut) throws IOException {
        // Written with DER tag 19 (PrintableString) as a primitive value.
        derOut.writeEncoded(19, this.bytes);
    }

    @Override // unnamed.DerUtils
    public final boolean isConstructed() {
        return false;
    }

    @Override // unnamed.DerUtils
    public final int encodedLength() {
        byte[] bArr = this.bytes;
        // Tag byte, then length field, then content. For example, 5 content bytes with a one-byte
        // length field total 7.
        return DerLengths.encodedSize(bArr.length) + 1 + bArr.length;
    }

    @Override
    public final int hashCode() {
        return java.util.Arrays.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        return PermissionUtils.bytesToString(this.bytes);
    }
}
