// Stand-in for AndroidPdfViewer's page error listener: told the page that cannot be shown and why
// (a missing or unreadable file, or a page the document does not have).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
