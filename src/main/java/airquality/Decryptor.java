/*
 * Decrypts RSA-encrypted byte arrays with a private key read from a raw resource. decryptWithKey
 * gets the key text from RawResourceReader and decodes it with StringDecoder, then KeyTextDecoder.
 * loadPrivateKey parses the result as Base64 PKCS#8, and getCipherAlgorithm names the algorithm
 * for both Cipher and KeyFactory. The key is read and rebuilt on every call.
 */
package airquality;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

public class Decryptor {

    /**
     * Any exception on the way, including a null key or an empty algorithm name, is caught and
     * leaves the result as an empty string.
     */
    public static String decryptWithKey(Context context, byte[] input) {
        String textDescrypt = "";
        PrivateKey privateKey;

        try {
            List<byte[]> libraryItemsBytes = RawResourceReader.readRawBytes(context);
            String chave   =  new String( libraryItemsBytes.get(0) );// take the first arquiv data that corresponds to a key.
            String privateK = KeyTextDecoder.decode((StringDecoder.decode(chave ) ));
            privateKey = Decryptor.loadPrivateKey(privateK);

            Cipher rsa = Cipher.getInstance(getCipherAlgorithm());
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] data = rsa.doFinal(input);

            // The bytes become a string in the platform default charset.
            textDescrypt = new String(data);
        } catch (Exception e) {
        }

        return textDescrypt;
    }

    public static PrivateKey loadPrivateKey(String privKey) {
        PrivateKey privateKey = null;

        try {
            byte[] clear = Decryptor.decodeBase64(privKey);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(clear);
            KeyFactory fact = KeyFactory.getInstance(getCipherAlgorithm());
            privateKey = fact.generatePrivate(keySpec);
            // Zeroes the decoded key bytes once the key object holds them.
            Arrays.fill(clear, (byte) 0);
        } catch (Exception e) {

        }

        return privateKey;
    }

    private static byte[] decodeBase64(String base64) {
        byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
        return decoded;
    }
    public static String getCipherAlgorithm(){
        String[] teste =  Constants.STATE_PREFIX.split(" ");
        String rsa = "";

        if(isNameMatching()) {
            // With STATE_PREFIX "ar state ", split gives ["ar", "state"]; the last letter of the
            // first word, the first of the second and the first of the first give "RSA".
            rsa+= ("" + teste[0].charAt(teste[0].length()-1)).toUpperCase();
            rsa+= ("" + teste[1].charAt(0)).toUpperCase();
            rsa+= ("" + teste[0].charAt(0)).toUpperCase();
        }
        return rsa;  // return a type of cifra
    }
    public static boolean isNameMatching(){
        return Decryptor.class.getClass().getName().equals(""+ Decryptor.class.getClass().getName());
    }
}
