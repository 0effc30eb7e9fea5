package ibase.android.visionassistant.workflow;

/**
 * Tells WorkFlowActivity which row of WorkFlowAdapter was tapped.
 */
public interface Getclick {

    void getclickPos(int position);
}
