package com.galberia.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws the code that an encode intent describes (ENCODE_DATA in ENCODE_FORMAT, QR by default)
 * into a square bitmap of three quarters of the screen's smaller side.
 */
public class BarcodeIntentEncoder {

    private final Context context;
    private final Intent intent;

    public BarcodeIntentEncoder(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /** The code as a bitmap; null when there is nothing to encode or it cannot be encoded. */
    public Bitmap encodeBarcode() {
        String data = intent.getStringExtra("ENCODE_DATA");
        if (data == null || data.isEmpty()) {
            return null;
        }
        String format = intent.getStringExtra("ENCODE_FORMAT");
        int side = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels) * 3 / 4;
        try {
            BarcodeFormat barcodeFormat = format == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(format);
            BitMatrix matrix = new MultiFormatWriter().encode(data, barcodeFormat, side, side);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
