/*
 * RecyclerView adapter that shows each WorkFlowModel as one text block with an approve button,
 * reading the same list that WorkFlowActivity fills and trims. Each button reports its row
 * position to the Getclick callback, which does the sending and the removal.
 */
package ibase.android.visionassistant.workflow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ibase.android.visionassistant.R;

import java.util.ArrayList;

public class WorkFlowAdapter extends RecyclerView.Adapter<WorkFlowAdapter.ViewHolder> {
    private static final String TAG = "WorkFlowAdapter";
    /**
     * Held by reference, not copied, so getItemCount reflects the activity's additions and
     * removals once it calls notifyDataSetChanged.
     */
    private ArrayList<WorkFlowModel> mDataSet;
    Getclick sendClickPos;


    public WorkFlowAdapter(ArrayList<WorkFlowModel> dataSet, Getclick sendClickPosition) {
        this.mDataSet = dataSet;
        sendClickPos = sendClickPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.workflow_row, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final WorkFlowModel workFlowModel = mDataSet.get(position);
        // Shows four lines, in this order: cONTEXT3, sIGNFOR, cONTEXT1, rEFID.
        viewHolder.mTextView.setText(workFlowModel.cONTEXT3 + "\n" +workFlowModel.sIGNFOR+"\n"+
                workFlowModel.cONTEXT1+ "\n"+workFlowModel.rEFID);
        viewHolder.mApprove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // position is captured at bind time and stays valid only because the activity
                // calls notifyDataSetChanged after each removal, which rebinds all rows.
                sendClickPos.getclickPos(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;
        private final Button mApprove;
        public ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.details);
            mApprove = v.findViewById(R.id.approve);
        }

        @Override
        public String toString() {
            return (String) mTextView.getText();
        }
    }
}
