/*
 * Runs the PIN encryption handshake. It makes a fresh 2048-bit RSA pair, sends the public key, a
 * session token and the first list entry to EncryptionService, RSA-decrypts the AES key that comes
 * back, and AES-encrypts every list entry with that key. getEncryptedString saves the caller's
 * list and Handler in static fields and starts the service. encryptionServiceHandler then handles
 * the reply and reports to that Handler through sendBackMessage, so one request must finish before
 * the next starts. The caller receives what 0 with an EncryptedDataVO on success, or what -1 with
 * an ErrorVO on most failures.
 */
package com.dravitro.wallet.security;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.objects.AESEncryptionKeyVO;
import com.dravitro.wallet.objects.EncryptedDataVO;
import com.dravitro.wallet.objects.ErrorVO;
import com.dravitro.wallet.webservices.EncryptionService;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This is Encryption handler class for multiple PIN encryption
 *
 * <li>Generate RSA Public and Private keys
 * <li>Generate session token from the RSA Public key when none is given
 * <li>Send RSA Public key with session token for RSA handshake process
 * <li>Call encryption service to retrieve AES key and decrypt with first RSA private key
 * <li>Encrypt multiple PIN with AES key (Encrypt data format is
 * iv(16 byte)+hmack key(16 byte)+hmac value(32 byte)+encrypted data, all hex encoded)
 * <li>Send back data to service class
 */

public class Encryption {

    private static String TAG = Encryption.class.getSimpleName();

    /**
     * Generate Random number for base token
     * @param flag size for data block
     */
    public static String generateRandomHex(int flag) {
        // Draws 2*flag lowercase hex digits from SecureRandom, so flag 16 gives 32 chars, which is
        // 16 bytes once decoded.
        int count = 2 * flag;
        StringBuilder builder = new StringBuilder();
        String data="abcdef0123456789";
        rand=new SecureRandom();
        while (count-- != 0) {
            builder.append(data.charAt(rand.nextInt(16)));
        }
        // Every "00" pair, at any offset, is then turned into "11", so the length is kept and no
        // two zeros stay adjacent. For example, "a000" becomes "a110".
        return builder.toString().replaceAll("00", "11");
    }
    /**
     * Holds request state shared between getEncryptedString and encryptionServiceHandler: the RSA
     * pair, the strings to encrypt and the caller's Handler. A new call overwrites all three.
     */
    private static GenerateKeys rsaObject;
    private static ArrayList<String> encryptList;
    private static Handler encryptionHandler;
    private static Random rand;

    /**
     * Parse and return hex string value for byte data
     */
    private static String dataToHexString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        // %02x on a byte gives two lowercase digits, with negative bytes treated as unsigned, so
        // {10, -1} becomes "0aff".
        for (int i = 0; i < data.length; i++)
            builder.append(String.format("%02x", data[i]));

        return builder.toString();
    }

    /**
     * Parse and return byte data for hex string value
     */
    private static byte[] dataFromHexString(String string) throws Exception {
        // Spaces are removed and letters lowered, so "0A FF" reads as "0aff" and gives {10, -1}.
        // The cleaned length must be even, or charAt(i + 1) throws on the last digit.
        String trimmedString = string.trim().replaceAll(" ", "").toLowerCase();
        int stringLen = trimmedString .length();

        byte[] data = new byte[stringLen / 2];
        for (int i = 0; i < stringLen; i+=2) {
            char c = trimmedString .charAt(i);
            char k = trimmedString .charAt(i + 1);
            String hexValue = "abcdef0123456789";
            // Any character outside 0-9 and a-f rejects the whole string.
            if (!hexValue.contains(c + "") || !hexValue.contains(k + ""))
                throw new Exception("Invalid encryption hex data");
            data[i/2] = (byte) ((Character.digit(c, 16) << 4) + Character.digit(k, 16));
        }

        return data;
    }
    
    /**
     * Encrypts one string with a 64-hex-char AES key. For "1234", UTF-8 gives 4 bytes and padding
     * makes one 16-byte block, so the output is 32 + 32 + 64 + 32 = 160 hex chars.
     */
    public static String encryptData(String plainData, String encryptKey) throws Exception {

        checkKey(encryptKey);
        // The text goes through hex only because __encryptData takes hex input; the bytes
        // underneath are the UTF-8 text.
        String aesPlainData = dataToHexString(plainData.getBytes(Charset.forName("UTF-8")));
        String iv = generateRandomHex(16);
        String aesEncryptedData = __encryptData(aesPlainData, encryptKey, iv);

        // A second random 32-char value serves as the HMAC key. It is placed in the output so
        // decryptData can recompute the tag.
        String randHmacKey = generateRandomHex(16);
        String hmacData = __computeHMAC(iv, aesEncryptedData, encryptKey, randHmacKey);
        // This order must match decryptData's offsets: IV at 0-31, HMAC key at 32-63, HMAC at
        // 64-127, and ciphertext from 128 on.
        return iv + randHmacKey + hmacData + aesEncryptedData;
    }

    /**
     * Return the decrypted for the provided encrypted data
     */
    public static String decryptData(String encryptedData, String encryptKey) throws Exception {

        checkKey(encryptKey);

        // Input of 128 chars or fewer has no room for ciphertext and yields null, and so does a
        // tag mismatch.
        if(encryptedData.length() > 128)
        {
            String iv = encryptedData.substring(0, 32);
            String hmacKey = encryptedData.substring(32, 64);
            String hmacData = encryptedData.substring(64, 128);
            String aesEncryptedData = encryptedData.substring(128);

            String computeHMAC = __computeHMAC(iv, aesEncryptedData, encryptKey, hmacKey);
            // Tags are compared ignoring case, and nothing is decrypted unless they match.
            if (computeHMAC.equalsIgnoreCase(hmacData)) {
                aesEncryptedData = __decryptData(aesEncryptedData, encryptKey, iv);
                byte[] plainTextData = dataFromHexString(aesEncryptedData);
                return new String(plainTextData, Charset.forName("UTF-8"));
            }
        }

        return null;
    }
    
    /**
     * Method for checking encryption key
     */
    private static void checkKey(String encryptionKey) throws Exception
    {
        // Works on a cleaned local copy, so the caller's key is unchanged; the later steps clean
        // it again themselves.
        encryptionKey = encryptionKey.trim().replaceAll(" ", "").toLowerCase();
        // 64 hex chars make 32 bytes, the AES-256 key size. Letters are not checked here but fail
        // later in dataFromHexString.
        if (encryptionKey.length() != 64)
            throw new Exception("key length is not 256 bit (64 hex characters)");

        // Steps two chars at a time, so only a byte-aligned "00" is refused: "00ab..." throws, but
        // "a00b..." passes.
        for (int i = 0; i < encryptionKey.length(); i+=2)
        {
            if('0' == encryptionKey.charAt(i))
            {
                char c1 = encryptionKey.charAt(i + 1);
                if('0' == c1)
                    throw new Exception("key cannot contain zero byte block");
            }
        }
    }

    /**
     * Computes HMAC-SHA256 over the lowercased IV, ciphertext hex and cleaned AES key. It is keyed
     * with the UTF-8 bytes of randomHex, so a 32-char hex value gives a 32-byte MAC key rather
     * than 16. Returns 64 hex chars.
     */
    private static String __computeHMAC(String iv, String data, String secretKey, String randomHex) throws Exception {
        secretKey = secretKey.trim().replaceAll(" ", "").toLowerCase();
        randomHex = randomHex.toLowerCase();
        byte[] bytes = (iv + data + secretKey).toLowerCase().getBytes(Charset.forName("UTF-8"));
        byte[] randomBytes = randomHex.getBytes(Charset.forName("UTF-8"));

        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec key = new SecretKeySpec(randomBytes, "HmacSHA256");
        sha256_HMAC.init(key);

        byte[] hmac = sha256_HMAC.doFinal(bytes);
        return dataToHexString(hmac);
    }

    /**
     * Works hex in, hex out. Data, key and IV are decoded first; the key must be 32 bytes and the
     * IV 16. PKCS5 padding rounds up to the next 16-byte block and adds a full block when the
     * input is already aligned.
     */
    private static String __encryptData(String data, String encryptKey, String iv) throws Exception {
        byte[] plainDataBytes = dataFromHexString(data);
        byte[] keyBytes = dataFromHexString(encryptKey);
        byte[] ivBytes = dataFromHexString(iv);

        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));

        byte[] encryptedDataBytes = cipher.doFinal(plainDataBytes);
        return dataToHexString(encryptedDataBytes);
    }

    /**
     * Reverses __encryptData. A wrong key or damaged data can make doFinal throw on bad padding.
     * The plaintext is returned as hex, which decryptData turns back into text.
     */
    private static String __decryptData(String encryptDataAES, String encryptKey, String iv) throws Exception {
        byte[] encryptDataBytes = dataFromHexString(encryptDataAES);
        byte[] keyBytes = dataFromHexString(encryptKey);
        byte[] ivBytes = dataFromHexString(iv);
        SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");
        Cipher ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        ecipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));
        byte[] decryptDataBytes = ecipher.doFinal(encryptDataBytes);
        return dataToHexString(decryptDataBytes);

    }

    /**
     * Entry point for Encryption Service
     * <li>RSA Handshaking happens here
     * <li>parameter sessionToken needs either null or Unique token for each request
     * @param encryptList string array which contains pins and other parameters that required encryption *
     */
    public static void getEncryptedString(Context context, ArrayList<String> encryptList, String sessionToken, Handler encryptionHandler) {
        // The Handler and list are stored first, because sendBackMessage and the service callback
        // read them from these static fields.
        Encryption.encryptionHandler = encryptionHandler;
        Encryption.encryptList = encryptList;
        // On failure, this call has already sent -1 to the caller.
        generateSecurityKeys();
        if (rsaObject != null) {
            // createKeys must run before getPublicKey, which returns null until then.
            rsaObject.createKeys();
            String publicKey = Base64.encodeToString(rsaObject.getPublicKey().getEncoded(), Base64.NO_WRAP);
            Logger.logError(TAG, "publicKey : " + publicKey);
            
           // With no session token, one is built from the first 20 chars of the Base64 public key
           // plus the epoch seconds. For example, at second 1234 the token is those 20 chars
           // followed by "1234". Math.min guards key text shorter than 20 chars.
           if (sessionToken == null)
                sessionToken = publicKey.substring(0, (Math.min(publicKey.length(), 20)))
                        + Long.valueOf(System.currentTimeMillis() / 1000).toString();

            Logger.logError(TAG, "New session token" + sessionToken);
            EncryptionService encryptionService = new EncryptionService(context, encryptionServiceHandler);
            // Only the first entry goes to the service, so encryptList must not be empty; get(0)
            // throws otherwise.
            encryptionService.setParams(publicKey, sessionToken, encryptList.get(0));
            encryptionService.execute();
        } else  {
           sendBackMessage(null, -1);
       }
    }

    private static void generateSecurityKeys() {
        try {
            // rsaObject is assigned only when construction succeeds. Any exception is logged and
            // reported as -1.
            rsaObject = new GenerateKeys(2048);
        } catch (Exception ex) {
            Logger.logError(TAG, ex);
            sendBackMessage(null, -1);
        }
    }

    /**
     * Posts to the caller's Handler. Null data is replaced by a default ErrorVO, and flag becomes
     * msg.what: 0 for success, -1 for failure, 1 when no encrypted array is set.
     */
    private static void sendBackMessage(Object data, int flag) {
        Message msg = new Message();
        if (data == null)
            msg.obj = getError();
        else
            msg.obj = data;
        msg.what = flag;
        encryptionHandler.sendMessage(msg);
    }

    /**
     * Returns an ErrorVO with an empty message and code 0, so the failure shows only in msg.what.
     */
    private static ErrorVO getError() {
        ErrorVO error = new ErrorVO();
        error.setMessage("");
        error.setErrorCode(0);
        return error;
    }

    /**
     * Created when the class loads, using the Looper of the loading thread, so Encryption must
     * first be touched on a thread that has a Looper. EncryptionService reports its result here.
     */
    private static Handler encryptionServiceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply with no object counts as failure.
            if (msg == null || msg.obj == null) {
                sendBackMessage(null, -1);
                return false;
            }

            if (msg.obj instanceof AESEncryptionKeyVO) {
                AESEncryptionKeyVO aesObj = (AESEncryptionKeyVO) msg.obj;
                String key = aesObj.getKey();
                // An empty key is reported as -1 and logged to analytics along with msg.arg1 and
                // the reply. This branch returns true, while the others return false.
                if (key == null || key.isEmpty()) {
                    sendBackMessage(null, -1);

                    AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_fail", null);
                    AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_fail_response",
                            Utility.getAnalyticsHashMap(msg.arg1, Utility.objectToString(aesObj)));
                    return true;
                }

                Logger.logError(TAG, "2. AesKey : " + key);
                AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_success", null);
                // The private key of the pair made in getEncryptedString decrypts the service's
                // key, so rsaObject must still be that request's pair when the reply arrives.
                String privateKey = Base64.encodeToString(rsaObject.getPrivateKey().getEncoded(), Base64.NO_WRAP);
                String decryptedAes = null;
                try {
                    // The decrypted text is used directly as the AES key, so it must pass
                    // checkKey: 64 hex chars with no byte-aligned "00".
                    decryptedAes = DecryptRsa.decryptByPrivateKey(key, privateKey);
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                    sendBackMessage(null, -1);
                    return false;
                }

                Logger.logError(TAG, "3. decryptedAes : " + (decryptedAes != null ? "received" : null));
                if (decryptedAes == null) {
                    sendBackMessage(null, -1);
                    return false;
                }

                EncryptedDataVO encryptedObj = new EncryptedDataVO();
                try {
                    ArrayList<String> pinArray = new ArrayList<>();
                    // Every entry is encrypted separately with its own IV and HMAC key, including
                    // the first one that was sent to the service. Any failure drops the whole
                    // batch and reports -1.
                    for (int i = 0; i < Encryption.encryptList.size(); i++) {
                        String encryptedPin = Encryption.encryptData(Encryption.encryptList.get(i), decryptedAes);
                        pinArray.add(encryptedPin);
                    }

                    encryptedObj.setEncryptedArray(pinArray);
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                    sendBackMessage(null, -1);
                    return false;
                }

                Logger.logError(TAG, "4. encryptedPin : " + encryptedObj.getEncryptedArray());
                if (encryptedObj.getEncryptedArray() == null) {
                    sendBackMessage(null, 1);
                    return false;
                }

                // The token from the service reply is returned together with the encrypted
                // strings.
                encryptedObj.setToken(aesObj.getToken());
                sendBackMessage(encryptedObj, 0);
            }

            // A service ErrorVO becomes the default -1 error. Other object types get no reply, and
            // a success falls through here without sending again.
            if (msg.obj instanceof ErrorVO)
                sendBackMessage(null, -1);

            return false;
        }
    });
}
