package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/**
 * DER SEQUENCE. The mode chooses between two encoding paths for the elements.
 */
public final class DerSequenceVariant extends DerSequence {
  // cached content length, computed lazily while negative
  public int cachedLength;
  // selects which encoding encode() and encodedLength() use
  public final int mode;

  public DerSequenceVariant(boolean flag) {
    super(0);
    this.mode = 0;
  }

  /**
   * Every mode except 1 starts with the content length marked as not yet computed.
   */
  public DerSequenceVariant(int mode) {
    this.mode = mode;
    if (mode != 1) {
      this.cachedLength = -1;
    }
  }

  public DerSequenceVariant(int mode, FabHost source) {
    super(source);
    this.mode = mode;
    if (mode != 1) {
      this.cachedLength = -1;
    }
  }

  @Override
  public final void encode(FabHost out) throws IOException {
    switch (this.mode) {
      default: {
        FabHost nested = out.nestedWriter();
        // The length is needed before the header, because the header carries the content length.
        int length = this.contentLengthAlt();
        // 48 is 0x30, the constructed SEQUENCE tag.
        out.writeTag(48);
        out.writeLength(length);
        Enumeration elements = this.items.elements();
        while (elements.hasMoreElements()) {
          nested.writeElement((Asn1Element) elements.nextElement());
        }
        return;
      }
      case 0: {
        DerSubWriter subWriter = out.subWriter();
        int len = this.contentLength();

        out.writeTag(48);
        out.writeLength(len);

        Enumeration elems = this.items.elements();
        while (elems.hasMoreElements()) {
          subWriter.writeElement((Asn1Element) elems.nextElement());
        }
        return;
      }
    }
  }

  @Override
  public final int encodedLength() throws IOException {
    switch (this.mode) {
      default: {
        int length = this.contentLengthAlt();
        // Tag byte, then length bytes, then content. For example, 200 content bytes with a 2-byte
        // length field give 1 + 2 + 200 = 203.
        return DerLengths.lengthOf(length) + 1 + length;
      }
      case 0: {
        int len = this.contentLength();
        return DerLengths.lengthOf(len) + 1 + len;
      }
    }
  }

  /**
   * Both length methods share cachedLength, so whichever runs first fixes the value. Elements
   * added after that are not counted.
   */
  public int contentLength() throws IOException {
    if (this.cachedLength < 0) {
      int total = 0;
      Enumeration elements = this.items.elements();
      while (elements.hasMoreElements()) {
        total += ((Asn1Element) elements.nextElement()).toPrimitive().toDerObject().encodedLength();
      }

      this.cachedLength = total;
    }

    return this.cachedLength;
  }

  public int contentLengthAlt() throws IOException {
    if (this.cachedLength < 0) {
      int total = 0;
      Enumeration elements = this.items.elements();
      while (elements.hasMoreElements()) {
        total += ((Asn1Element) elements.nextElement()).toPrimitive().toNestedObject().encodedLength();
      }

      this.cachedLength = total;
    }

    return this.cachedLength;
  }

  public DerSequenceVariant(DerUtils primitive) {
    super(primitive);
    this.mode = 1;
  }
}
