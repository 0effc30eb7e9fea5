// Stand-in for AndroidPdfViewer's FitPolicy: which side of a page fills the view at zoom 1.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH
}
