// Stand-in for the long-press listener of the PDF view: handed each long press on the view, with
// the event's coordinates relative to the view.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnLongPressEvent {

    boolean onLongPress(MotionEvent e);
}
