/*
 * Shows a start screen with two buttons, each opening another screen: the remote-control menu, or
 * the workflow screen, which is started with a "sync" extra. The activity is the click listener
 * for both buttons, so a single switch on the view id decides which screen to start.
 */
package ibase.android.visionassistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ibase.android.visionassistant.remote.RemoteMainActivity;
import ibase.android.visionassistant.workflow.WorkFlowActivity;

public class MainActivity extends Activity implements View.OnClickListener {

    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final BoxInsetLayout boxInsetLayout = findViewById(R.id.insetlayout);
        Button _workflowButton = findViewById(R.id.workflow);
        Button _remoteButton = findViewById(R.id.ble_remote);

        _workflowButton.setOnClickListener(this);
        _remoteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the two ids registered in onCreate arrive here. Any other id matches no case and
        // starts nothing.
        switch (v.getId()) {
            case R.id.ble_remote:
                startActivity(new Intent(this, RemoteMainActivity.class));
                break;
            case R.id.workflow:
                Intent redirectActivity = new Intent(this, WorkFlowActivity.class);
                redirectActivity.putExtra("sync","sync");
                startActivity(redirectActivity);
                break;

        }


    }


}
