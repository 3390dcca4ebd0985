/*
 * Encodes the Sign header message by hand. A Builder collects the four fields, build copies them
 * into an immutable HttpSignHeader, and toByteArray writes protobuf wire format in field-number
 * order.
 */
package com.bytedance.topgo.bean.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * The protobuf message carried, Base64-encoded, in the "Sign" request header:
 * <pre>
 * message HttpSignHeader {
 *   uint64 root_key_version = 1;
 *   bytes signing_key_salt = 2;
 *   uint32 signing_input_params = 3;
 *   bytes signing_result = 4;
 * }
 * </pre>
 * Written by hand with only the builder and toByteArray (proto3 wire format: fields holding
 * their default value are left out).
 */
public final class HttpSignHeaderBean {
    private HttpSignHeaderBean() {
    }

    public static final class HttpSignHeader {
        private final long rootKeyVersion;
        private final ByteString signingKeySalt;
        private final int signingInputParams;
        private final ByteString signingResult;

        private HttpSignHeader(Builder builder) {
            this.rootKeyVersion = builder.rootKeyVersion;
            this.signingKeySalt = builder.signingKeySalt;
            this.signingInputParams = builder.signingInputParams;
            this.signingResult = builder.signingResult;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Works in two passes. The first adds up the tag and value size of each field that is not
         * default; the second writes into an array of exactly that size. For example, only
         * rootKeyVersion 1 gives 2 bytes (tag 0x08, then 0x01), and all defaults give an empty
         * array. Both passes must skip the same fields.
         */
        public byte[] toByteArray() {
            try {
                int size = 0;
                if (rootKeyVersion != 0L) {
                    size += CodedOutputStream.computeUInt64Size(1, rootKeyVersion);
                }
                // The salt must not be null, because setSigningKeySalt(null) would throw a
                // NullPointerException here. The same holds for signingResult.
                if (!signingKeySalt.isEmpty()) {
                    size += CodedOutputStream.computeBytesSize(2, signingKeySalt);
                }
                if (signingInputParams != 0) {
                    // The int is encoded as unsigned, so a negative value takes a 5-byte varint.
                    size += CodedOutputStream.computeUInt32Size(3, signingInputParams);
                }
                if (!signingResult.isEmpty()) {
                    size += CodedOutputStream.computeBytesSize(4, signingResult);
                }
                byte[] result = new byte[size];
                CodedOutputStream output = CodedOutputStream.newInstance(result);
                if (rootKeyVersion != 0L) {
                    output.writeUInt64(1, rootKeyVersion);
                }
                if (!signingKeySalt.isEmpty()) {
                    output.writeBytes(2, signingKeySalt);
                }
                if (signingInputParams != 0) {
                    output.writeUInt32(3, signingInputParams);
                }
                if (!signingResult.isEmpty()) {
                    output.writeBytes(4, signingResult);
                }
                // Throws if fewer bytes were written than were sized, which catches any mismatch
                // between the two passes.
                output.checkNoSpaceLeft();
                return result;
            } catch (IOException e) {
                // Rethrows as unchecked, so toByteArray declares no checked exception.
                throw new RuntimeException(e);
            }
        }

        public static final class Builder {
            private long rootKeyVersion;
            /**
             * The EMPTY defaults keep the isEmpty checks non-null and leave unset bytes fields out
             * of the output.
             */
            private ByteString signingKeySalt = ByteString.EMPTY;
            private int signingInputParams;
            private ByteString signingResult = ByteString.EMPTY;

            private Builder() {
            }

            public Builder setRootKeyVersion(long value) {
                this.rootKeyVersion = value;
                return this;
            }

            public Builder setSigningKeySalt(ByteString value) {
                this.signingKeySalt = value;
                return this;
            }

            public Builder setSigningInputParams(int value) {
                this.signingInputParams = value;
                return this;
            }

            public Builder setSigningResult(ByteString value) {
                this.signingResult = value;
                return this;
            }

            public HttpSignHeader build() {
                return new HttpSignHeader(this);
            }
        }
    }
}
