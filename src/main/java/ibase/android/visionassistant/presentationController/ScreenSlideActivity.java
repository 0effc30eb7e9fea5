package ibase.android.visionassistant.presentationController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.valvotix.baseutils.ConstantData;

import ibase.android.visionassistant.R;
import ibase.android.visionassistant.presentationController.fragment.PdfFragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a presentation: one page per document of the "playerData" JSON array, each shown by a
 * PdfFragment. On start it asks the web app for the index data: the request on getDataIntentFilter
 * makes BaseE12 call the "functionForDoneClick" function with "true", and the web app answers
 * through PresentationPlayer.getIndexData, whose first argument is the documents to show, in
 * "playerData" form. The session log is kept under "instanceID". Leaving sends "doneclick".
 */
public class ScreenSlideActivity extends PdfPlayerActivity {

    private static final String TAG = "ScreenSlideActivity";
    public static final IntentFilter getDataIntentFilter = new IntentFilter("presentationGetIndexData");
    public static final String navigatorIndexDataIntentFilter = "presentationNavigatorIndexData";

    private ViewPager viewPager;

    private final BroadcastReceiver indexDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONArray arguments = new JSONArray(intent.getStringExtra(ConstantData.navigationPlayerData));
                showDocuments(arguments.get(0).toString());
            } catch (JSONException e) {
                Log.e(TAG, "Index data: " + e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);
        String functionForDoneClick = getIntent().getStringExtra("functionForDoneClick");
        startSession(getIntent().getStringExtra("instanceID"), functionForDoneClick);
        viewPager = findViewById(R.id.pager);
        try {
            showDocuments(getIntent().getStringExtra("playerData"));
        } catch (JSONException e) {
            Log.e(TAG, "Player data: " + e.getMessage());
        }
        registerReceiver(indexDataReceiver, new IntentFilter(navigatorIndexDataIntentFilter));
        sendBroadcast(new Intent(getDataIntentFilter.getAction(0))
                .putExtra("functionName", functionForDoneClick)
                .putExtra("parameter", true));
    }

    private void showDocuments(String playerData) throws JSONException {
        JSONArray array = new JSONArray(playerData);
        final List<PresentationPlayerModel> documents = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            documents.add(new PresentationPlayerModel(array.getJSONObject(i)));
        }
        // A new adapter each time, so the pages of the documents replaced go with the old one.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new PdfFragment(documents.get(position));
            }

            @Override
            public int getCount() {
                return documents.size();
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(indexDataReceiver);
        super.onDestroy();
    }
}
