// Stand-in for AndroidPdfViewer's load listener: told how many pages the PDF view shows once the
// document is open.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
