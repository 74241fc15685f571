/*
 * Checks the code generator and scanner library from a plain caller activity. `generateCode` with
 * `true` starts `GenerateQRCodeActivity`, which must show the title, code, description and image.
 * Bitmaps returned directly must decode back to their text with ZXing readers. `read` turns a
 * bitmap into luminance data, binarizes it and decodes it, so each assertion checks that the drawn
 * code can actually be scanned. The scan test opens `ScanActivity`, types a code by hand in its
 * dialog and expects the listener to receive it.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirex.readerandgeneratorqr.GenerateQRCodeActivity;
import com.dalrirex.readerandgeneratorqr.ReaderAndGenerator;
import com.dalrirex.readerandgeneratorqr.ScanActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderAndGeneratorTest {

    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void codesShowOnTheirScreenAndComeAsBitmapsThatReadBack() throws Exception {
        ReaderAndGenerator generator = new ReaderAndGenerator(caller, "Parking ticket");
        // With `true` the call starts the display screen, which is built next from the started
        // intent.
        generator.generateCode("FMC-2024-0042", true, "Show it at the exit");
        GenerateQRCodeActivity screen = Robolectric.buildActivity(GenerateQRCodeActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        assertEquals("Parking ticket", screen.getSupportActionBar().getTitle());
        assertEquals("FMC-2024-0042", ((TextView) screen.findViewById(R.id.code)).getText().toString());
        assertEquals("Show it at the exit", ((TextView) screen.findViewById(R.id.description)).getText().toString());
        // The image view must hold a `BitmapDrawable` for its pixels to be read back.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        assertEquals("FMC-2024-0042", read(shown, new QRCodeReader()));

        // This overload only returns a bitmap and starts no screen.
        assertEquals("FMC-2024-0042", read(generator.generateCode(caller, "FMC-2024-0042"), new QRCodeReader()));
        // The third argument sets the width, checked as 240 pixels.
        Bitmap sized = generator.generateCode(caller, "Seat Ibiza", 240);
        assertEquals(240, sized.getWidth());
        assertEquals("Seat Ibiza", read(sized, new QRCodeReader()));
        // PDF417 output needs the PDF417 reader, not the QR reader.
        assertEquals("1234 ABC", read(generator.generatePDF417("1234 ABC", 600, 200), new PDF417Reader()));
        // A null code is refused with an exception carrying exactly this message.
        Exception refused = assertThrows(Exception.class, () -> generator.generateCode(null, false, null));
        assertEquals("The Code can´t be null", refused.getMessage());
    }

    @Test
    public void theScanScreenTakesACodeTypedByHand() {
        ReaderAndGenerator reader = new ReaderAndGenerator(caller, "Scan the tracker");
        reader.setDescription("Point the camera at the code");
        // Enables the button that opens the manual-entry dialog.
        reader.setEnableIntroducedManually(true);
        String[] typed = {null};
        reader.setOnIntroducedManuallyListener(code -> typed[0] = code);
        reader.scanQRCode(true);
        Intent scan = shadowOf(caller).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        assertEquals("Point the camera at the code", ((TextView) screen.findViewById(R.id.description)).getText().toString());

        screen.findViewById(R.id.buttonManually).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertReadable(dialog.findViewById(R.id.descriptionDialog));
        assertReadable(dialog.findViewById(R.id.ok_dialog));
        EditText code = dialog.findViewById(R.id.code);
        // An empty submission marks the field and does not call the listener.
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertEquals("This field is required", code.getError().toString());
        assertNull(typed[0]);
        code.setText("TRK-77");
        // A filled code reaches the listener and finishes the scan screen.
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertEquals("TRK-77", typed[0]);
        assertTrue(screen.isFinishing());
    }

    private static void assertReadable(View text) {
        // An alpha of 0 would make the text invisible on screen.
        assertNotEquals(0, Color.alpha(((TextView) text).getCurrentTextColor()));
    }

    private static String read(Bitmap bitmap, Reader reader) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Pixels are read row by row, with the stride equal to the width.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // `decode` throws when no code is found, which fails the test.
        return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
