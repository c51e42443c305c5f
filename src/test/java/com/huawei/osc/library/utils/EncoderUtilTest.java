/*
 * Checks EncoderUtil.getSignature against an HMAC-SHA1 computed here. The string to sign is the
 * method, the date and the resource joined by newlines. The header is OSC, the access key, a colon
 * and the Base64 digest.
 */
package com.huawei.osc.library.utils;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class EncoderUtilTest {

    private static final String DATE = "Tue, 05 Mar 2013 08:00:00 GMT";

    private static String expected(String stringToSign) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("sk-test".getBytes("UTF-8"), "HmacSHA1"));
        return "OSC ak-test:" + Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")));
    }

    @Test
    public void signsMethodDateAndResource() throws Exception {
        // Method code 2 signs as PUT and 0 as GET. The container is prefixed to the object path,
        // the space stays unencoded, and a null path signs only the container.
        assertEquals(expected("PUT\n" + DATE + "\n/c1/a dir/b.txt"),
                EncoderUtil.getSignature(2, "c1", "/a dir/b.txt", DATE, "ak-test", "sk-test"));
        assertEquals(expected("GET\n" + DATE + "\n/c1"),
                EncoderUtil.getSignature(0, "c1", null, DATE, "ak-test", "sk-test"));
        // The five-argument form signs the resource exactly as given.
        assertEquals(expected("GET\n" + DATE + "\n/users"),
                EncoderUtil.getSignature(0, "/users", DATE, "ak-test", "sk-test"));
    }
}
