/*
 * Provides AES/CBC/PKCS5Padding encryption and decryption, plus hex and Base64 helpers. encrypt
 * picks a fresh random IV. decrypt takes the IV from its caller, and decryptBase64 supplies it by
 * splitting the first 16 decoded bytes off the input. Failures are reported through the error
 * reporter and surface as null from the byte-level methods and as "" from decryptBase64.
 */
package com.dorlelor.adsdk.util;

import android.util.Base64;

import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /**
     * Returns null when msg is null or empty or the key is null. A key of a length AES rejects
     * fails in init, is reported, and also gives null.
     */
    public static byte[] encrypt(byte[] msg, byte[] keyBytes) {
        byte[] encrypted = null;
        if (msg != null && keyBytes != null && msg.length > 0) {
            try {
                Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
                // A random IV for each message; encryptBase64's key block in front lets
                // decryptBase64 take the first cipher block as the IV of the rest.
                byte[] iv = new byte[encryptCipher.getBlockSize()];
                new SecureRandom().nextBytes(iv);
                encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
                encrypted = encryptCipher.doFinal(msg);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
                ErrorReporterProvider.getErrorReporter().onException(e);
            }
        }
        return encrypted;
    }

    /**
     * Accepts only a 16-byte key (AES-128); any other length returns null without trying. A wrong
     * key or IV usually fails padding with BadPaddingException, which is reported and gives null.
     */
    private static byte[] decrypt(byte[] iv, byte[] msg, byte[] keyBytes) {
        byte[] decrypt = null;
        if (msg != null && keyBytes != null && msg.length > 0 && keyBytes.length == 16) {
            try {
                Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
                decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
                decrypt = decryptCipher.doFinal(msg);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
                ErrorReporterProvider.getErrorReporter().onException(e);
            }
        }
        return decrypt;
    }

    /**
     * Masks each byte to 0..255 and zero-pads single digits. For example, byte -1 becomes 0xFF and
     * gives "ff", while byte 5 gives "05". A null input returns null.
     */
    public static String toHex(byte[] buf) {
        if (buf != null) {
            StringBuilder hexString = new StringBuilder();
            for (byte aBuf : buf) {
                int intV = (aBuf & 0xFF);
                String hexV = Integer.toHexString(intV);
                if (intV < 0x10) hexString.append('0');
                hexString.append(hexV);
            }
            return hexString.toString();
        }
        return null;
    }

    /**
     * Returns null for a null, empty or odd-length string. For example, "0aff" gives {0x0a, (byte)
     * 0xff}. A non-hex pair throws NumberFormatException, which is not caught here.
     */
    public static byte[] fromHex(String hexString) {
        byte[] bytes = null;
        if (hexString != null) {
            int length = hexString.length();
            if (length > 0 && length % 2 == 0) {
                bytes = new byte[length >> 1];
                int toIndex = bytes.length;
                for (int i = 0; i < toIndex; ++i) {
                    bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
                }
            }
        }
        return bytes;
    }

    /**
     * Decoded input shorter than 16 bytes makes a negative array size, and a null key throws. Both
     * are caught and give "", as does a failed decrypt. The plaintext bytes become a String with
     * the platform default charset.
     */
    public static String decryptBase64(String data, String keyString) {
        try {
            byte[] encrypt = Base64.decode(data, Base64.NO_WRAP);
            byte[] iv = new byte[16];
            byte[] encryptData = new byte[encrypt.length - 16];
            System.arraycopy(encrypt, 0, iv, 0, 16);
            System.arraycopy(encrypt, 16, encryptData, 0, encrypt.length - 16);
            byte[] byteRet = decrypt(iv, encryptData, keyString.getBytes());
            if (byteRet == null) {
                return "";
            }
            return new String(byteRet);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Prepends the key string to the plaintext before encrypting it with the key's bytes. The
     * result is the Base64 of the cipher output only; the random IV from encrypt is not part of
     * it.
     */
    public static byte[] encryptBase64(String plainText, String keyString) {
        plainText = keyString.concat(plainText);
        byte[] encrypt = encrypt(plainText.getBytes(), keyString.getBytes());
        return Base64.encode(encrypt, Base64.NO_WRAP);
    }


    /**
     * Uses the platform default charset for the input string and NO_WRAP, so the output has no
     * line breaks.
     */
    public static String encodeBase64(String srcData) {
        return new String(Base64.encode(srcData.getBytes(), Base64.NO_WRAP));
    }
}
