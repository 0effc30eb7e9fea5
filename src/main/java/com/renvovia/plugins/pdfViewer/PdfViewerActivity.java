package com.renvovia.plugins.pdfViewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;

import ibase.android.visionassistant.presentationController.PresentationPlayerModel;
import ibase.android.visionassistant.presentationController.fragment.PdfFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF that PdfViewer.showPdf was given ("pdfpath", limited to the 1-based "pageIndex"
 * pages when set) in a PdfFragment, keeps its session log under "content_id" and sends
 * "doneclick" with "functionname" on leaving.
 */
public class PdfViewerActivity extends AppCompatActivity implements PdfFragment.PdfFragmentListner {

    private static final String TAG = "PdfViewerActivity";
    private ConstantClassCrossPlatForm constantClass;
    private String contentId;
    private String functionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        constantClass = new ConstantClassCrossPlatForm(this);
        contentId = getIntent().getStringExtra("content_id");
        constantClass.startSessionLog(contentId);
        functionName = getIntent().getStringExtra("functionname");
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

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            sendBroadcast(new Intent("doneclick").putExtra("functionname", functionName));
        }
        constantClass.close();
        super.onDestroy();
    }

    @Override
    public void setTitleMessage(String message) {
        setTitle(message);
    }

    @Override
    public void removeFullScreen() {
        getSupportActionBar().show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void doFullScreen() {
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hands the annotated place (document, 0-based page, zoom) to the web app, which BaseE12 calls
     * with "save" and this data.
     */
    @Override
    public void showPdfAnnotation(int currentPage, String lectureId, float zoom) {
        try {
            JSONObject annotation = new JSONObject().put("docId", lectureId)
                    .put("page", currentPage).put("zoom", zoom);
            sendBroadcast(new Intent("doneclick").putExtra("functionname", functionName)
                    .putExtra("actionName", "save").putExtra("annotationData", annotation.toString()));
        } catch (JSONException e) {
            Log.e(TAG, "Annotation: " + e.getMessage());
        }
    }

    @Override
    public void createLog(String text) {
        constantClass.addSessionLog(contentId, text);
    }
}
