/*
 * Lets a host Activity generate and scan codes. The Activity and title given to the constructor,
 * plus options set through setters, travel as intent extras. They go to GenerateQRCodeActivity for
 * display, or through ZXing's IntentIntegrator to ScanActivity for scanning. Other methods return
 * bitmaps directly: QR codes sized to the screen or to a given size, and PDF417 codes. Manually
 * typed codes come back through a static listener that ScanActivity triggers, so whichever
 * listener was registered last, on any instance, receives them.
 */
package com.dalrirex.readerandgeneratorqr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.pdf417.PDF417Writer;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dalrirex.readerandgeneratorqr.interfaces.OnIntroducedManuallyListener;
import com.dalrirex.readerandgeneratorqr.qr.encoder.QRCodeEncoder;
import com.dalrirex.readerandgeneratorqr.util.Consts;

public class ReaderAndGenerator {
    private final String TAG = getClass().getSimpleName();
    private Activity activity = null;

    private String titleOfActivity = "";
    private String description = "";

    private boolean enableIntroducedManually = false;
    /**
     * Static so that ScanActivity can reach it without an instance; setting a listener on any
     * instance replaces the one that all instances share.
     */
    private static OnIntroducedManuallyListener listenerManually;

    /**
     * Holds colour resource ids, not colour values; ScanActivity resolves them with
     * ContextCompat.getColor.
     */
    private int dialogTextColorDesc = R.color.material_grey_700;
    private int dialogTextColorButton = R.color.material_grey_700;

    public ReaderAndGenerator(Activity activity, String titleOfActivity) {
        this.activity = activity;
        this.titleOfActivity = titleOfActivity;
    }

    public void setEnableIntroducedManually(boolean enableIntroducedManually) {
        this.enableIntroducedManually = enableIntroducedManually;
    }

    public void setOnIntroducedManuallyListener(OnIntroducedManuallyListener listener){
        listenerManually = listener;
    }

    /**
     * Throws before starting the screen if the Activity or the code is null. A null description is
     * allowed and hides the description view there.
     */
    public void generateCode(String code, boolean showTextCode, String description_bottom) throws Exception{
        if(this.activity == null){
            throw new Exception("The Activity can´t be null");
        }

        if(code == null){
            throw new Exception("The Code can´t be null");
        }

        Intent i = new Intent(activity, GenerateQRCodeActivity.class);
        i.putExtra("title", titleOfActivity);
        i.putExtra("code_to_generate", code);
        i.putExtra("description", description_bottom);
        i.putExtra("show_code", showTextCode);
        activity.startActivity(i);
    }

    /**
     * Sizes the code to 7/8 of the shorter display side, so a 720 x 1280 screen gives a 630-pixel
     * square. It logs and returns null if no bitmap is produced, and a WriterException reaches the
     * caller.
     */
    public Bitmap generateCode(Context c, String code) throws Exception{
        if(code == null){
            throw new Exception("The Code can´t be null");
        }

        WindowManager manager = (WindowManager) c.getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 7/8;

        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(c, smallerDimension);
        qrCodeEncoder.encodeQR(code, "TEXT_TYPE");
        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
        if (bitmap == null) {
            Log.e(TAG, "Could not encode barcode");
        }
        return bitmap;
    }

    /**
     * Uses the caller's size directly instead of measuring the display; otherwise it behaves like
     * the two-argument overload.
     */
    public Bitmap generateCode(Context c, String code, int size) throws Exception{
        if(code == null){
            throw new Exception("The Code can´t be null");
        }
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(c, size);
        qrCodeEncoder.encodeQR(code, "TEXT_TYPE");
        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
        if (bitmap == null) {
            Log.e(TAG, "Could not encode barcode");
        }

        return  bitmap;
    }

    /**
     * Encodes the text as PDF417 into a matrix of the given width and height, then renders the
     * matrix through BarcodeEncoder; encoder exceptions reach the caller.
     */
    public Bitmap generatePDF417(String text, int width, int height) throws Exception{
        if(text == null){
            throw new Exception("The Code can´t be null");
        }
        PDF417Writer writer = new PDF417Writer();
        BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.PDF_417, width, height);
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
        if (bitmap == null) {
            Log.e(TAG, "Could not encode barcode");
        }

        return bitmap;
    }

    /**
     * Called by ScanActivity after a code is typed in; does nothing when no listener has been set.
     */
    public static void alertToListenerIntroducedManually(String code){
        if(listenerManually != null){
            listenerManually.onIntroducedManually(code);
        }
    }

    public void scanQRCode(Boolean showArrowBack){

        if(Consts.isStringNullOrEmpty(description)){
            description = "";
        }

        // Each extra key must match what ScanActivity reads in onCreate, including
        // text_color_dialog_ for the button colour. Orientation is left unlocked, and scanning
        // runs in ScanActivity.
        new IntentIntegrator(activity)
                .addExtra("title", titleOfActivity)
                .addExtra("description", description)
                .addExtra("show_back_arrow", showArrowBack)
                .addExtra("enable_scan_manually", enableIntroducedManually)
                .addExtra("text_color_dialog_desc", dialogTextColorDesc)
                .addExtra("text_color_dialog_", dialogTextColorButton)
                .setOrientationLocked(false)
                .setCaptureActivity(ScanActivity.class).initiateScan();
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setDialogTextColorDesc(int dialogTextColorDesc) {
        this.dialogTextColorDesc = dialogTextColorDesc;
    }

    public void setDialogTextColorButton(int dialogTextColorButton) {
        this.dialogTextColorButton = dialogTextColorButton;
    }
}
