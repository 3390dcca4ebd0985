// Stand-in for the native WireGuard tunnel library (a gomobile binding, package `wireguard`, not
// published on any registry). No real tunnel: this file holds only what the app calls.
// aesCFBDecrypt really decrypts: base64 of a 16-byte IV followed by AES/CFB ciphertext, with
// SHARED_KEY, the key the stand-in server encrypts hidden Wi-Fi passwords with.
package wireguard;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class Wireguard {
    public static final byte[] SHARED_KEY = "stand-in-aes-key".getBytes(StandardCharsets.UTF_8);

    /** Returns "" when the input is not such a ciphertext. */
    public static String aesCFBDecrypt(String encrypted) {
        try {
            byte[] data = Base64.getDecoder().decode(encrypted);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SHARED_KEY, "AES"),
                    new IvParameterSpec(Arrays.copyOf(data, 16)));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
