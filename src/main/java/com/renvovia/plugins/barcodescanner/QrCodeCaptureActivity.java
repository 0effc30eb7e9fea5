/*
 * Opens a ZXing scan limited to QR codes as soon as it is created. When the scanner returns text,
 * the activity passes it back to its caller as the "result" extra with result code 1023 and
 * closes.
 */
package com.renvovia.plugins.barcodescanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ibase.android.visionassistant.R;

public class QrCodeCaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_view);
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        intentIntegrator.setPrompt("Scan");
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.setCameraId(0);
        intentIntegrator.setBarcodeImageEnabled(false);
        // initiateScan launches the scanner activity. Its outcome comes back through
        // onActivityResult below.
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", ":onActivityResult" );
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for a request that is not the scanner's. A cancelled scan
        // gives null contents. In both cases no result is set and this activity stays open.
        if(scanningResult != null) {
            if (scanningResult.getContents() != null) {
                Intent intent = new Intent();
                intent.putExtra("result", scanningResult.getContents());
                // Callers must test for 1023 rather than RESULT_OK to read the scanned text.
                setResult(1023, intent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
