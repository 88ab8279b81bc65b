/*
 * Converts a Serializable object to a string of lowercase letters and back. serialize writes the
 * object with a Java object stream and passes the bytes to encodeBytes; deserialize undoes both
 * steps with decodeBytes. A null object gives an empty string, which deserialize turns back into
 * null, and failures are logged and give null.
 */
package com.galberia.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializes objects to strings and back
 */
public class SerializationHelper {

    public static String serialize(Serializable obj){
        if(obj == null) return "";
        try {
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(obj);
            objStream.close();
            return encodeBytes(serialObj.toByteArray());
        } catch (Exception e) {
            Log.i("Serilization Error", e.getMessage());
            return null;
        }
    }

    public static Object deserialize(String str) {
        if( str == null || str.length() == 0 ) return null;
        try {
            ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
            ObjectInputStream objStream = new ObjectInputStream(serialObj);
            return objStream.readObject();
        } catch (Exception e) {
            Log.i("Serilization Error", e.getMessage());
            return null;
        }
    }

    public static String encodeBytes(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two letters, high nibble first, with each nibble added to 'a', so
            // only 'a' to 'p' appear. For example, 0x3F gives "dp", and -1 gives "pp" because the
            // mask drops the sign-extended bits.
            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
            strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
        }

        return strBuf.toString();
    }

    public static byte[] decodeBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i+=2)
        {
            char c = str.charAt(i);
            bytes[i/2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i+1);
            // Adding the low nibble to the shifted high one rebuilds the byte by wraparound: "pp"
            // gives 240, which is cast to -16, and adding 15 gives -1.
            bytes[i/2] += (c - 'a');
        }
        return bytes;
    }
}
