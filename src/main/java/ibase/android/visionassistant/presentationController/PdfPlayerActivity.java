package ibase.android.visionassistant.presentationController;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;

import ibase.android.visionassistant.presentationController.fragment.PdfFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen of PdfFragments: keeps the session log under one id, carries out the fragments' title,
 * full-screen, annotation and finish calls, and sends "doneclick" with the web app's function on
 * leaving.
 */
public abstract class PdfPlayerActivity extends AppCompatActivity implements PdfFragment.PdfFragmentListner {

    private static final String TAG = "PdfPlayerActivity";
    private ConstantClassCrossPlatForm constantClass;
    private String logId;
    private String functionName;

    /**
     * Starts the session log under logId; functionName is the web app's function for done and save.
     */
    protected void startSession(String logId, String functionName) {
        this.logId = logId;
        this.functionName = functionName;
        constantClass = new ConstantClassCrossPlatForm(this);
        constantClass.startSessionLog(logId);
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
        constantClass.addSessionLog(logId, text);
    }
}
