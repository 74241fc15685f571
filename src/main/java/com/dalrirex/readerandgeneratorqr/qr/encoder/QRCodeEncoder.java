package com.dalrirex.readerandgeneratorqr.qr.encoder;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a square QR code bitmap of the given size in pixels.
 */
public class QRCodeEncoder {
    /**
     * The only content type the callers use: the data is encoded as plain text.
     */
    public static final String TEXT_TYPE = "TEXT_TYPE";

    private final int dimension;
    private String contents = null;

    public QRCodeEncoder(Context context, int dimension) {
        this.dimension = dimension;
    }

    /**
     * Keeps the data to encode. Data of another type, or empty data, leaves nothing to encode, so
     * encodeAsBitmap then returns null.
     */
    public void encodeQR(String data, String type) {
        contents = null;
        if (TEXT_TYPE.equals(type) && data != null && data.length() > 0) {
            contents = data;
        }
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        return new BarcodeEncoder().encodeBitmap(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
    }
}
