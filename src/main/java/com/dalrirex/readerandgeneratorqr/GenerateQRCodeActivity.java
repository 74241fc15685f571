/*
 * Shows a QR code for text passed in the launching intent, with an optional title, visible code
 * text and description. onCreate reads the extras and sets up the views. onResume measures the
 * display and renders the code into the image view, so the bitmap is rebuilt each time the screen
 * resumes. Encoding failures are logged and leave the image empty.
 */
package com.dalrirex.readerandgeneratorqr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.WriterException;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.readerandgeneratorqr.qr.encoder.QRCodeEncoder;

public class GenerateQRCodeActivity extends AppCompatActivity {
    private final String TAG = GenerateQRCodeActivity.class.getSimpleName();
    ImageView qrImage;
    private String code;
    /**
     * Stays false unless the show_code extra is true, so the code text is hidden by default.
     */
    private boolean showCode = false;
    private QRCodeEncoder qrCodeEncoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_qrcode);

        // The title is cleared first, so a missing or empty title extra leaves the bar blank
        // instead of showing the default label.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra("title");
        code = getIntent().getStringExtra("code_to_generate");
        String description = getIntent().getStringExtra("description");
        showCode = getIntent().getBooleanExtra("show_code", false);

        if(!TextUtils.isEmpty(title)){
            getSupportActionBar().setTitle(title);
        }

        qrImage = findViewById(R.id.qr_image);
        RobotoTextView code_textview = findViewById(R.id.code);
        RobotoTextView description_textview = findViewById(R.id.description);

        // The text is set even when the view is hidden; hiding it only changes its visibility.
        code_textview.setText(code);

        if(!showCode){
            code_textview.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and an empty string alike, so a missing description extra
        // hides the view.
        if(TextUtils.isEmpty(description)){
            description_textview.setVisibility(View.GONE);
        }else{
            description_textview.setText(description);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        WindowManager manager = (WindowManager) this.getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // Uses the shorter screen side so the square code fits in either orientation, and takes
        // 7/8 of it to leave a margin. For example, 1080 x 1920 gives 1080 * 7 / 8 = 945 pixels.
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 7/8;

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        try {
            // A new encoder is built on every resume at the current size, and the field is reset
            // to null whenever encoding fails.
            qrCodeEncoder = new QRCodeEncoder(this, smallerDimension);
            qrCodeEncoder.encodeQR(code, "TEXT_TYPE");
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            if (bitmap == null) {
                Log.e(TAG, "Could not encode barcode");
                qrCodeEncoder = null;
            } else {
                qrImage.setImageBitmap(bitmap);
            }


        } catch (WriterException e) {
            Log.e(TAG, "Could not encode barcode", e);
            qrCodeEncoder = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow is handled as a back press, which closes this screen.
        if(id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
