/*
 * Decodes the knock and auth reply by hand. response.parseFrom walks the top-level tags and passes
 * field 2's length-delimited bytes to data.parseFrom, which does the same for alg_info. Unknown
 * field numbers are skipped. Absent fields keep their defaults: code 0, data and algInfo null,
 * enable false, strings empty.
 */
package com.bytedance.topgo.bean.protobuf;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/**
 * The protobuf reply of the SPA knock and auth queries:
 * <pre>
 * message response { int32 code = 1; data data = 2; }
 * message data { bool enable = 1; alg_info alg_info = 2; }
 * message alg_info { string alg = 1; string secret = 2; }
 * </pre>
 * Written by hand with only parseFrom and the getters the app reads.
 */
public final class KnockBean {
    private KnockBean() {
    }

    public static final class response {
        private int code;
        /**
         * Null when the reply has no field 2, so check it before calling getEnable.
         */
        private data data;

        public int getCode() {
            return this.code;
        }

        public data getData() {
            return this.data;
        }

        public static response parseFrom(byte[] bytes) throws IOException {
            CodedInputStream input = CodedInputStream.newInstance(bytes);
            response result = new response();
            // readTag returns 0 at the end of input, which ends the loop. tag >>> 3 drops the
            // three wire-type bits and leaves the field number; for example, tag 18 (0x12) is
            // field 2.
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                switch (tag >>> 3) {
                    case 1:
                        result.code = input.readInt32();
                        break;
                    case 2:
                        // If field 2 occurs more than once, the last one replaces the earlier
                        // ones.
                        result.data = KnockBean.data.parseFrom(input.readByteArray());
                        break;
                    default:
                        input.skipField(tag);
                }
            }
            return result;
        }
    }

    public static final class data {
        private boolean enable;
        private alg_info algInfo;

        public boolean getEnable() {
            return this.enable;
        }

        public alg_info getAlgInfo() {
            return this.algInfo;
        }

        /**
         * Package-private, and in the code shown it is called only from response.parseFrom with
         * field 2's bytes.
         */
        static data parseFrom(byte[] bytes) throws IOException {
            CodedInputStream input = CodedInputStream.newInstance(bytes);
            data result = new data();
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                switch (tag >>> 3) {
                    case 1:
                        result.enable = input.readBool();
                        break;
                    case 2:
                        result.algInfo = alg_info.parseFrom(input.readByteArray());
                        break;
                    default:
                        input.skipField(tag);
                }
            }
            return result;
        }
    }

    public static final class alg_info {
        /**
         * The "" defaults mean the getters never return null when a field is absent.
         */
        private String alg = "";
        private String secret = "";

        public String getAlg() {
            return this.alg;
        }

        public String getSecret() {
            return this.secret;
        }

        static alg_info parseFrom(byte[] bytes) throws IOException {
            CodedInputStream input = CodedInputStream.newInstance(bytes);
            alg_info result = new alg_info();
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                switch (tag >>> 3) {
                    case 1:
                        // Invalid UTF-8 throws an InvalidProtocolBufferException, which reaches
                        // the caller as an IOException from response.parseFrom.
                        result.alg = input.readStringRequireUtf8();
                        break;
                    case 2:
                        result.secret = input.readStringRequireUtf8();
                        break;
                    default:
                        input.skipField(tag);
                }
            }
            return result;
        }
    }
}
