/*
 * Immutable holder for one workflow entry. Its fourteen strings are filled from the upper-case
 * JSON keys in WorkFlowActivity.onMessageReceived and sent back under these field names by
 * getclickPos.
 */
package ibase.android.visionassistant.workflow;

public final class WorkFlowModel {
    public final String sIGNFOR;
    public final String cONTEXT1;
    public final String cONTEXT2;
    public final String cONTEXT3;
    public final String cREATEDATE;
    public final String rOLECODESIGN;
    public final String rEFSER;
    public final String rEFID;
    public final String lINENO;
    public final String sIGNSTATUS;
    public final String oBJNAME;
    public final String uSERINPUT;
    public final String wRKFLWOPT;
    public final String uPDATE_FLAG;
    /**
     * All fourteen parameters are Strings passed by position, so the caller's order must match
     * this list; values are stored as given, without checks, including null.
     */
    public WorkFlowModel(String SIGNFOR,
                         String CONTEXT1,
                         String CONTEXT2,
                         String CONTEXT3,
                         String CREATEDATE,
                         String ROLECODESIGN,
                         String REFSER,
                         String REFID,
                         String LINENO,
                         String SIGNSTATUS,
                         String OBJNAME,
                         String USERINPUT,
                         String WRKFLWOPT,
                         String UPDATE_FLAG) {
        sIGNFOR = SIGNFOR;
        cONTEXT1 = CONTEXT1;
        cONTEXT2 = CONTEXT2;;
        cONTEXT3 = CONTEXT3;
        cREATEDATE = CREATEDATE;
        rOLECODESIGN = ROLECODESIGN;
        rEFSER = REFSER;
        rEFID = REFID;
        lINENO = LINENO;
        sIGNSTATUS = SIGNSTATUS;
        oBJNAME = OBJNAME;
        uSERINPUT = USERINPUT;
        wRKFLWOPT = WRKFLWOPT;
        uPDATE_FLAG = UPDATE_FLAG;
    }
}
