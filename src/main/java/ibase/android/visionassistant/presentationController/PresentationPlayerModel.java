package ibase.android.visionassistant.presentationController;

import org.json.JSONObject;

/**
 * One document of a presentation, as an element of the player data JSON array: "filepath" (below
 * the external storage root, beginning with a separator), "pageInfo" (the 1-based pages to show,
 * e.g. "1,3-5", empty for all), "docName" (with its extension) and "docId".
 */
public class PresentationPlayerModel {

    private final String filepath;
    private final String pageInfo;
    private final String docName;
    private final String docId;

    public PresentationPlayerModel(String filepath, String pageInfo, String docName, String docId) {
        this.filepath = filepath;
        this.pageInfo = pageInfo;
        this.docName = docName;
        this.docId = docId;
    }

    public PresentationPlayerModel(JSONObject document) {
        this(document.optString("filepath"), document.optString("pageInfo"),
                document.optString("docName"), document.optString("docId"));
    }

    public String getFilepath() {
        return filepath;
    }

    public String getPageInfo() {
        return pageInfo;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocId() {
        return docId;
    }
}
