// Stand-in for AndroidPdfViewer's page listener: told the shown page (0-based, in the shown list)
// and the number of shown pages whenever the current page changes.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
