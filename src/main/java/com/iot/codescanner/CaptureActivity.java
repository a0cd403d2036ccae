/*
 * Hosts a full-screen camera scanner that reads its setup from the launching intent and returns
 * the first decoded text to the caller. onCreate inflates the layout and binds a CodeScanner to
 * the CodeScannerView. It then applies intent extras for frame size, camera, prompt, barcode
 * formats, flash and focus. A decode sets SCAN_RESULT with RESULT_OK, while a camera error shows a
 * toast and sets RESULT_CANCELED, and both close the screen. The preview starts in onResume and
 * its resources are released in onPause, so the camera is held only while the screen is in front.
 */
package com.iot.codescanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

public class CaptureActivity extends AppCompatActivity {
    private CodeScanner codeScanner = null;
    private CodeScannerView scannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        scannerView = findViewById(R.id.scannerView);
        codeScanner = new CodeScanner(this, scannerView);
        // Must run after the scanner is built, since it configures both the view and the scanner
        // and registers their callbacks.
        setScannerViewParams();
    }

    private void setScannerViewParams() {
        // Explicit dimensions take priority over FRAME_RATIO. If only one of the two is given, the
        // other falls back to two thirds of the screen width, e.g. a screen 1080 px wide gives
        // 720.
        if (getIntent().hasExtra("SCAN_HEIGHT") || getIntent().hasExtra("SCAN_WIDTH")) {
            float screenWidthSize = getResources().getDisplayMetrics().widthPixels / 1.5f;
            float width = getIntent().getIntExtra("SCAN_WIDTH", (int) screenWidthSize);
            float height = getIntent().getIntExtra("SCAN_HEIGHT", (int) screenWidthSize);
            scannerView.setFrameSize(width, height);
        } else if (getIntent().hasExtra("FRAME_RATIO")) {
            float frameRatio = getIntent().getFloatExtra("FRAME_RATIO", 0.75f);
            scannerView.setFrameSize(frameRatio);
        }
        // With no extra the default -1 is used. Any value other than -1 or -2 aborts onCreate with
        // an exception.
        int cameraSide = getIntent().getIntExtra("CAMERA_SIDE", -1);
        if (cameraSide == -1 || cameraSide == -2){
            codeScanner.setCamera(cameraSide);
        }else {
            throw new IllegalArgumentException("You must have to pass valid camera value from CodeScanner.CAMERA_BACK OR CodeScanner.CAMERA_FRONT.");
        }
        // A missing or empty prompt falls back to the built-in instruction text.
        String prompt = getIntent().getStringExtra("PROMPT_MESSAGE");
        if (prompt != null && !prompt.isEmpty()){
            scannerView.setMessage(prompt);
        }else{
            scannerView.setMessage("Place a Barcode or QR inside rectangle to scan it.");
        }

        // Map the requested scan mode to a group of barcode formats
        String scanMode = getIntent().getStringExtra("SCAN_MODE");
        // A missing mode becomes "" so the switch, which cannot take null, lands on its default
        // branch.
        if (scanMode == null) scanMode = "";
        int format;
        switch (scanMode) {
            case "ONE_D_MODE":
                format = 2;
                break;
            case "SCAN_FORMATS":
                format = 0;
                break;
            case "DATA_MATRIX_MODE":
                format = 1;
                break;
            case "BARCODES_QR_CODE_MODE":
                format = 3;
                break;
            default:
                format = -1;
        }

        // "SCAN_FORMATS" gives 0 and CODE_128 only, "DATA_MATRIX_MODE" gives 1 and the
        // two-dimensional set, and "ONE_D_MODE" gives 2 and the one-dimensional set.
        // "BARCODES_QR_CODE_MODE" (3) and any unknown mode (-1) both get every format.
        if (format == 0) {
            List<BarcodeFormat> list = new ArrayList<>();
            list.add(BarcodeFormat.CODE_128);
            codeScanner.setFormats(list);
        } else if (format == 1) {
            codeScanner.setFormats(CodeScanner.TWO_DIMENSIONAL_FORMATS);
        } else if (format != 2) {
            codeScanner.setFormats(CodeScanner.ALL_FORMATS);
        } else {
            codeScanner.setFormats(CodeScanner.ONE_DIMENSIONAL_FORMATS);
        }

        codeScanner.setFlashEnabled(getIntent().getBooleanExtra("flash", false));
        codeScanner.setAutoFocusEnabled(getIntent().getBooleanExtra("auto_focus", true));
        AutoFocusMode defaultAutoFocusMode;
        defaultAutoFocusMode = AutoFocusMode.SAFE;
        // SAFE is used only when the key is absent; a present key is cast and passed on unchanged.
        AutoFocusMode autoFocusMode = getIntent().hasExtra("auto_focus_mode") ?
                (AutoFocusMode) getIntent().getSerializableExtra("auto_focus_mode") :
                defaultAutoFocusMode;
        codeScanner.setAutoFocusMode(autoFocusMode);
        codeScanner.setScanMode(ScanMode.SINGLE);
        codeScanner.setDecodeCallback(new DecodeCallback() {
            @Override public void onDecoded(@NonNull final Result result) {
                // Posted with runOnUiThread so the result and the close run on the main thread,
                // whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Intent data = new Intent();
                        data.putExtra("SCAN_RESULT", result.getText());
                        setResult(RESULT_OK, data);
                        // setResult must come before onBackPressed, which finishes the activity
                        // and delivers that result to the caller.
                        onBackPressed();
                    }
                });
            }
        });
        codeScanner.setErrorCallback(new ErrorCallback() {
            @Override public void onError(@NonNull final Exception error) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(CaptureActivity.this, "Camera initialization error: " + error.getMessage(),
                                Toast.LENGTH_LONG).show();
                        // The toast is shown before closing so the error text stays visible over
                        // the caller's screen.
                        setResult(RESULT_CANCELED);
                        onBackPressed();
                    }
                });
            }
        });

        // Tapping the view calls startPreview again, the same call onResume makes.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                codeScanner.startPreview();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        codeScanner.startPreview();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the camera is freed whenever the screen leaves the
        // foreground; onResume reopens it.
        codeScanner.releaseResources();
        super.onPause();
    }
}
