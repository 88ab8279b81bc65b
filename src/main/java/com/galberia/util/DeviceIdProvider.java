/*
 * Returns an id for this install that stays the same across calls. Lookup goes to the preference
 * first, then to a file in app storage, then to generation. An id that is freshly made or read
 * from the file is written back to the preference, so later calls skip the file. Generation hashes
 * a hardware-derived string chosen from a fallback chain: telephony device id, Android id, serial
 * number, then a random number.
 */
package com.galberia.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galberia.app.GalberiaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.UUID;

public class DeviceIdProvider {
    /**
     * Synchronized so two threads cannot both miss the cache and generate different ids. On an
     * exception the value reached so far is returned, which may be null.
     */
    public static synchronized String getDeviceId(final Context context) {
        String deviceId = PreferenceStore.getInstance(context).getString("DEVICE_ID");
        if (TextUtils.isEmpty(deviceId)) {
            File installation = new File(context.getFilesDir(), "CONSTANT_INSTALLATION_APP_GENERATED_ID");
            try {
                if(!installation.exists()) {
                    // The hardware hash forms the high half of the UUID and the package-name hash
                    // the low half; each int widens to a long, so a negative hash fills the upper
                    // 32 bits of its half with ones.
                    deviceId = new UUID(getHardwareId(context).hashCode(), (long) context.getApplicationContext().getPackageName().hashCode()).toString();
                    // The file is written before the preference, so if the preference write fails
                    // the file still holds the id for the next call.
                    writeIdFile(installation, deviceId);
                    PreferenceStore.getInstance(context).putString("DEVICE_ID", deviceId);
                    return deviceId;
                }
                deviceId = readIdFile(installation);
                PreferenceStore.getInstance(context).putString("DEVICE_ID", deviceId);
            } catch (Exception ex) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    ex.printStackTrace();
                }
            }
        }

        return deviceId;
    }

    private static String readIdFile(final File installation) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(installation, "r");
        // The whole file is read; it holds only the id text, decoded with the platform default
        // charset it was written in.
        final byte[] bytes = new byte[(int)randomAccessFile.length()];
        randomAccessFile.readFully(bytes);
        randomAccessFile.close();
        return new String(bytes);
    }

    private static void writeIdFile(final File file, final String str) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(str.getBytes());
        fileOutputStream.close();
    }

    private static String getHardwareId(final Context context) {
        final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;

        // The telephony id is tried only when READ_PHONE_STATE is granted; a SecurityException
        // also falls through to the Android id.
        final int hasPhoneStatePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException ex) {
                deviceId = null;
            }
        }

        if (deviceId == null || deviceId.equals("")) {
            return getAndroidId(context);
        } else {
            return deviceId;
        }
    }

    private static String getAndroidId(final Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // This Android ID is shared by many devices, so it is not used as an identifier
        if (TextUtils.isEmpty(androidId) || androidId.equalsIgnoreCase("9774d56d682e549c")) {
            return getSerialOrRandom();
        } else {
            return androidId;
        }
    }

    private static String getSerialOrRandom() {
        if (!TextUtils.isEmpty(Build.SERIAL)) {
            return Build.SERIAL;
        } else {
            return generateRandomId();
        }
    }

    private static String generateRandomId() {
        final long random = new Random().nextLong();
        return String.valueOf(random);
    }
}
