package com.renvovia.plugins.pdfViewer;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import ibase.android.visionassistant.presentationController.PdfPlayerActivity;
import ibase.android.visionassistant.presentationController.PresentationPlayerModel;
import ibase.android.visionassistant.presentationController.fragment.PdfFragment;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF that PdfViewer.showPdf was given ("pdfpath", limited to the 1-based "pageIndex"
 * pages when set) in a PdfFragment, keeps its session log under "content_id" and sends
 * "doneclick" with "functionname" on leaving.
 */
public class PdfViewerActivity extends PdfPlayerActivity {

    private static final String TAG = "PdfViewerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startSession(getIntent().getStringExtra("content_id"), getIntent().getStringExtra("functionname"));
        File pdf = new File(getIntent().getStringExtra("pdfpath"));
        try {
            PdfFragment fragment = new PdfFragment(new PresentationPlayerModel(pathBelowStorageRoot(pdf),
                    getIntent().getStringExtra("pageIndex"), pdf.getName(), getIntent().getStringExtra("docId")));
            // The fragment sets its title once it is both started and visible.
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } catch (IOException e) {
            Log.e(TAG, "Cannot open " + pdf + ": " + e.getMessage());
            finish();
        }
    }

    /**
     * PdfFragment reads its file below the external storage root, so the path is given from there
     * ("/.." steps up out of it for a file elsewhere).
     */
    private static String pathBelowStorageRoot(File file) throws IOException {
        String root = Environment.getExternalStorageDirectory().getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(root + "/") ? path.substring(root.length()) : root.replaceAll("/[^/]+", "/..") + path;
    }
}
