package com.galberia.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.request.UserUpdateRequest;
import com.galberia.util.DeviceIdProvider;
import com.galberia.util.JsonParser;
import com.google.android.gms.maps.model.LatLng;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the screens and the requests: request signing and default headers, network
 * and environment checks, barcode validation, images and media files, keyboard and dialogs.
 */
public class AppHelper {

    /** Fonts that screens can apply to their text, by asset path. */
    public enum FontFamily {
        APPLICATION_FONT("fonts/application_font.ttf");

        private final String assetPath;

        FontFamily(String assetPath) {
            this.assetPath = assetPath;
        }
    }

    // ---- request signing and headers

    /**
     * The device and app headers every API call carries, added to the given map (a new one when
     * null). The API version header is sent only when the version differs from the checker value.
     */
    public static Map<String, String> addDefaultHeaders(Map<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        Context context = GalberiaApplication.getAppliation();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            headers.put(context.getString(R.string.API_HEADER_KEY_build), String.valueOf(info.versionCode));
            headers.put(context.getString(R.string.API_HEADER_KEY_version), info.versionName);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        if (!context.getString(R.string.API_HEADER_version).equals(context.getString(R.string.API_HEADER_CHECKER_version))) {
            headers.put(context.getString(R.string.API_HEADER_KEY_api_version), context.getString(R.string.API_HEADER_version));
        }
        headers.put(context.getString(R.string.API_HEADER_KEY_model), Build.MANUFACTURER + " " + Build.MODEL);
        headers.put(context.getString(R.string.API_HEADER_KEY_device_id), DeviceIdProvider.getDeviceId(context));
        headers.put(context.getString(R.string.API_HEADER_KEY_os), "Android " + Build.VERSION.RELEASE);
        headers.put(context.getString(R.string.API_HEADER_KEY_user_agent), context.getString(R.string.app_name) + "/Android");
        headers.put(context.getString(R.string.API_HEADER_KEY_accept_language), "" + context.getResources().getConfiguration().locale);
        return headers;
    }

    /**
     * Appends the pairs as a URL-encoded query: "users" with client=a and hash=1 gives
     * "users?client=a&hash=1"; a URL that has a query already gets them after an "&".
     */
    public static String appendQueryParams(String url, List<NameValuePair> params) {
        StringBuilder result = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (NameValuePair pair : params) {
            result.append(separator).append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
            separator = '&';
        }
        return result.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The request digest: hex HMAC-SHA256, keyed with the app's HMAC secret, of the signed path
     * (with its client and hash query) followed by the request body.
     */
    public static String computeHmacSha256(String signedPath, String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(GalberiaApplication.getAppliation().getHMacSecretId().getBytes("UTF-8"), "HmacSHA256"));
        return toHex(mac.doFinal((signedPath + (body == null ? "" : body)).getBytes("UTF-8")));
    }

    public static String md5(String text) throws Exception {
        return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- environment and network

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the app talks to the production API. */
    public static boolean isProductionEndpoint(Context context) {
        return context.getString(R.string.BASE_PRODUCTION_API).equals(ApiConfig.getBaseApiUrl());
    }

    /** Tells that the app does not point at the production API; OK closes the screen. */
    public static void showProductionUrlError(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.str_Error))
                .setMessage(activity.getString(R.string.error_in_url) + ": " + ApiConfig.getBaseApiUrl())
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).show();
    }

    public static int getAppVersionCode() {
        Context context = GalberiaApplication.getAppliation();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Turns the user's marketing push subscription off on the server when the device has this
     * app's notifications turned off, so the two stay in step.
     */
    public static void syncMarketingPnSubscription(Context context) {
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        if (user == null || !user.isMarketingPnSubscription()
                || NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("marketing_pn_subscription", "0");
        RequestQueueHolder.getRequestQueue().add(new UserUpdateRequest<User>(context, params, null, null,
                String.valueOf(System.currentTimeMillis()), null));
    }

    // ---- text and values

    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** A scanned or typed code is a valid barcode when it is all digits and at least 8 long. */
    public static boolean isValidBarcode(String code) {
        return code != null && code.length() >= 8 && TextUtils.isDigitsOnly(code);
    }

    /** "jOHN smith" gives "John Smith"; null stays null. */
    public static String capitalizeWords(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean start = true;
        for (char c : text.toCharArray()) {
            result.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public static double roundToTwoDecimals(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** The server's message in an error body: its "error"/"errors" text, else the body itself. */
    public static String extractErrorMessage(String body) {
        String message = JsonParser.extractError(body);
        return TextUtils.isEmpty(message) ? body : message;
    }

    /** The first element of a JSON array text such as ["Already redeemed"]; other text unchanged. */
    public static String firstJsonArrayElement(String text) {
        try {
            JSONArray array = new JSONArray(text);
            return array.length() > 0 ? array.getString(0) : text;
        } catch (JSONException | NullPointerException e) {
            return text;
        }
    }

    /** A server date in the user's locale, such as "Mar 04, 2024 10:30 AM". */
    public static String formatDate(Context context, String serverDate) {
        DateHelper helper = new DateHelper(context);
        return helper.reformatDate(context, serverDate, context.getString(R.string.date_UserNotificationFormat));
    }

    /** Great-circle distance in miles, rounded to two decimals as the callers show it. */
    public static double calculateDistanceMiles(LatLng from, LatLng to) {
        double earthRadiusMiles = 3958.8;
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(earthRadiusMiles * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getColorCompat(Context context, int colorResource) {
        return ContextCompat.getColor(context, colorResource);
    }

    /** The read permissions the card asks of Facebook, or the basic profile ones. */
    public static String[] getFacebookPermissions() {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        if (card != null && card.getFbPermission() != null && card.getFbPermission().length > 0) {
            return card.getFbPermission();
        }
        return new String[]{"public_profile", "email"};
    }

    // ---- views, keyboard and dialogs

    public static void applyTypeface(Activity activity, View view, FontFamily fontFamily, boolean recursive) {
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontFamily.assetPath);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (recursive && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyTypeface(activity, ((ViewGroup) view).getChildAt(i), fontFamily, true);
            }
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void toggleKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null).show();
    }

    public static void showPositiveDialog(Activity activity, String title, String message, String buttonText,
                                          DialogInterface.OnClickListener listener, DialogInterface.OnKeyListener keyListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setOnKeyListener(keyListener).setPositiveButton(buttonText, listener).show();
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String positiveText, String negativeText,
                                         DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnKeyListener keyListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setOnKeyListener(keyListener).setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    /** A redemption that failed: the reason, and OK to close the screen. */
    public static void showRedemptionFailureDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.str_Error)).setMessage(message)
                .setCancelable(false).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).show();
    }

    /** Opens a mail to app support with the device and account details. */
    public static void sendFeedbackEmail(Context context) {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        String address = card != null && !TextUtils.isEmpty(card.getSupportEmailAddress())
                ? card.getSupportEmailAddress() : context.getString(R.string.user_feedback_mail_id);
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        String body = (context.getString(R.string.user_feedback_mail_content_device_model) + Build.MANUFACTURER + " " + Build.MODEL
                + context.getString(R.string.user_feedback_mail_content_system_version) + Build.VERSION.RELEASE
                + context.getString(R.string.user_feedback_mail_content_app_version) + getAppVersionCode()
                + (user != null ? context.getString(R.string.user_feedback_mail_content_user) + User.getPresentableEmail(user)
                : context.getString(R.string.user_feedback_mail_content_user_not_login))).trim();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.str_mail_us_via)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // ---- media files and images

    /** A new file for a capture of the given kind ("img" or "vid") in the app's pictures folder. */
    public static File getOutputMediaFile(Context context, String type) {
        File dir = context.getExternalFilesDir(context.getString(R.string.app_dir_temp));
        if (dir == null) {
            dir = new File(context.getFilesDir(), context.getString(R.string.app_dir_temp));
        }
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, "img".equals(type) ? "IMG_" + stamp + ".jpg" : "VID_" + stamp + ".mp4");
    }

    public static Uri getImageUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getString(R.string.app_provider_authority), file);
    }

    /** The file path behind a file:, FileProvider or media content URI; null when there is none. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (context.getString(R.string.app_provider_authority).equals(uri.getAuthority())) {
            File dir = context.getExternalFilesDir(context.getString(R.string.app_dir_temp));
            return dir == null ? null : new File(dir, uri.getLastPathSegment()).getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Bitmap getBitmapFromUri(Uri uri, Context context) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Decodes the image at about the given size, sampling down by powers of two. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap resizeImage(String path) {
        return decodeSampledBitmap(path, 1024, 1024);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes a smaller JPEG copy of the image and returns its path (the original path on failure). */
    public static String compressImage(Context context, String path) {
        Bitmap bitmap = resizeImage(path);
        if (bitmap == null) {
            return path;
        }
        File out = getOutputMediaFile(context, "img");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getPath();
        } catch (IOException e) {
            return path;
        }
    }
}
