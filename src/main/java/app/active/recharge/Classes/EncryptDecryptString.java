/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one fixed key taken
 * from a string constant whose bytes also serve as the IV. Ciphertext travels as Base64 text, and
 * java.util.Base64 is what ties both methods to API level O. Each method catches any failure, logs
 * it and returns an empty string.
 */
package app.active.recharge.Classes;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptString
        {
                    private static final String characterEncoding = "UTF-8";
                    private static final String cipherTransformation = "AES/CBC/PKCS5PADDING";
                    /**
                     * Its UTF-8 bytes are both the AES key and the CBC IV. An AES IV must be 16
                     * bytes, so this must encode to exactly 16 bytes, or cipher init throws and
                     * both methods return "".
                     */
                    private static final String encryptionKey = "YOUR_16_BYTE_KEY";
                    private static final String aesEncryptionAlgorithem = "AES";



    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String encrypt(String valueToEnc) {

        try {
            Cipher c = Cipher.getInstance(cipherTransformation);

            byte[] keyBytes = encryptionKey.getBytes(characterEncoding);
            SecretKeySpec secret = new SecretKeySpec(keyBytes, aesEncryptionAlgorithem);
            IvParameterSpec iv = new IvParameterSpec(keyBytes);
            c.init(Cipher.ENCRYPT_MODE, secret,iv);
            // A null input throws inside the try, so it also ends in "".
            byte[] encryptedValue = c.doFinal(valueToEnc.getBytes("UTF8"));

            // Uses the standard Base64 alphabet with padding; decrypt expects the same form.
            return Base64.getEncoder().encodeToString(encryptedValue);
        } catch (Exception e) {
            Log.d("Encrypt Exception : ", String.valueOf(e.getMessage()));
        }
        return "";

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String decrypt(String encryptedValue) {
        try {
            Cipher c = Cipher.getInstance(cipherTransformation);
            byte[] keyBytes = encryptionKey.getBytes(characterEncoding);
            SecretKeySpec secret = new SecretKeySpec(keyBytes, aesEncryptionAlgorithem);
            IvParameterSpec iv = new IvParameterSpec(keyBytes);
            c.init(Cipher.DECRYPT_MODE, secret,iv);
            // Malformed Base64, a different key or damaged ciphertext throws here or in doFinal
            // and ends in "". Encrypting "" yields one padded block that decrypts back to "", so
            // an empty result cannot by itself tell success from failure.
            byte[] decordedvalue = Base64.getDecoder().decode(encryptedValue.getBytes("UTF8"));
            byte[] decvalue = c.doFinal(decordedvalue);
            return new String(decvalue,characterEncoding);
        } catch (Exception e) {
            Log.d("decrypt Exception : ", String.valueOf(e.getMessage()));
        }
        return "";

    }


        }
