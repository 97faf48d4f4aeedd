/*
 * Computes a keyed digest of a string with the HmacMD5 algorithm and renders it as lowercase
 * hexadecimal. Any failure is logged and yields an empty string instead of an exception.
 */
package com.talnoria.esocialbike.mobileapp.lib.rest;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to generate the HMAC signature
 */
public class HMAC {

    public static String getSignature(String value, String secretKey) {
        String type = "HmacMD5";
        String signature = new String();

        try {
            // The key is encoded as UTF-8 but the message as ASCII, so non-ASCII characters in
            // value are replaced before hashing while those in the key keep their bytes.
            SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes("UTF-8"), type);
            Mac mac = Mac.getInstance(type);
            mac.init(keySpec);
            byte[] rawHmac = mac.doFinal(value.getBytes("ASCII"));

            //build the string value of the hexatext value
            StringBuffer signatureBuff = new StringBuffer(); //building the string value of the signature
            for (int i = 0; i < rawHmac.length; i++) {
                // The 0xFF mask turns negative bytes into 0..255; for example byte -1 becomes 255,
                // which is "ff".
                String partialHexaValue = Integer.toHexString(0xFF & rawHmac[i]);
                // Pads so each byte gives exactly two characters: byte 0x0A becomes "a" from
                // toHexString, then "0a".
                if (partialHexaValue.length() == 1) {
                    signatureBuff.append('0');
                }
                signatureBuff.append(partialHexaValue);
            }
            signature = signatureBuff.toString();
        } catch (Exception e) {
            TalnoriaLogger.logError("Talnoria HMAC", "Exception: ", e);
        }

        // Still empty if any step threw, so callers see a failure only as an empty result.
        return signature;
    }

}
