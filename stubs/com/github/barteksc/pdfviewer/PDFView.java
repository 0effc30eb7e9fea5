// Stand-in for AndroidPdfViewer's PDFView, a PDF renderer: it opens the file, counts its pages with
// a small reader of the PDF's objects, lays the shown pages out one under another as plain white
// sheets carrying their page numbers, scrolls through them, zooms on a double tap, and reports the
// load, page changes, page errors, taps (as clicks) and long presses.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnLongPressEvent;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends RelativeLayout {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm");
    private static final Pattern STREAM_START = Pattern.compile(">>\\s*stream\\r?\\n");
    private static final Pattern FIRST = Pattern.compile("/First\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)");
    private static final float LETTER_RATIO = 792f / 612f;

    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The original (0-based) page numbers, in the order they are shown.
    private int[] shownPages = new int[0];
    private int currentPage;
    private float zoom = 1f;
    private float offsetX;
    private float offsetY;
    private float pageRatio = LETTER_RATIO;
    private int spacingPx;
    private OnPageChangeListener onPageChangeListener;
    private OnLongPressEvent onLongPressEvent;
    private DefaultScrollHandle scrollHandle;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1 and 2 only, unlike the library, which steps through its mid
                // and max zoom levels before going back to the minimum.
                zoom = zoom > 1f ? 1f : 2f;
                place(offsetX, currentPage * pageStep());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                place(offsetX + distanceX, offsetY + distanceY);
                if (shownPages.length > 0 && pageStep() > 0) {
                    showPage(Math.min(shownPages.length - 1, (int) ((offsetY + getHeight() / 2f) / pageStep())));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onLongPressEvent != null) {
                    onLongPressEvent.onLongPress(e);
                }
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Rendering here is immediate and cheap, so there is nothing to hold back while zooming.
     */
    public void enableRenderDuringScale(boolean renderDuringScale) {
    }

    /**
     * The current page's index in the shown list (0-based).
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place(offsetX, currentPage * pageStep());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        float pageWidth = pageWidth();
        float pageHeight = pageWidth * pageRatio;
        float left = (getWidth() - pageWidth) / 2f - offsetX;
        paint.setTextSize(pageWidth / 10f);
        for (int i = 0; i < shownPages.length; i++) {
            float top = i * pageStep() - offsetY;
            if (top < getHeight() && top + pageHeight > 0) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, top, left + pageWidth, top + pageHeight, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(String.valueOf(shownPages[i] + 1), left + pageWidth / 2f, top + pageHeight / 2f, paint);
            }
        }
    }

    private float pageWidth() {
        return getWidth() * zoom;
    }

    private float pageStep() {
        return pageWidth() * pageRatio + spacingPx;
    }

    /**
     * Moves the pages to the offsets given, kept within the pages' extent.
     */
    private void place(float x, float y) {
        float sideRoom = Math.max(0f, (pageWidth() - getWidth()) / 2f);
        offsetX = Math.max(-sideRoom, Math.min(sideRoom, x));
        offsetY = Math.max(0f, Math.min(shownPages.length * pageStep() - spacingPx - getHeight(), y));
        invalidate();
    }

    private void jumpTo(int page) {
        if (shownPages.length > 0) {
            showPage(Math.max(0, Math.min(shownPages.length - 1, page)));
            place(offsetX, currentPage * pageStep());
        }
    }

    private void showPage(int page) {
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        if (scrollHandle != null) {
            scrollHandle.setPageNum(page + 1);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(page, shownPages.length);
        }
    }

    private void load(Configurator configurator) {
        onPageChangeListener = configurator.onPageChangeListener;
        onLongPressEvent = configurator.onLongPressEvent;
        spacingPx = Math.round(configurator.spacing * getResources().getDisplayMetrics().density);
        if (scrollHandle != null) {
            removeView(scrollHandle);
        }
        scrollHandle = configurator.scrollHandle;
        if (scrollHandle != null) {
            scrollHandle.setupLayout(this);
        }
        shownPages = new int[0];
        currentPage = 0;
        zoom = 1f;
        offsetX = 0f;
        offsetY = 0f;
        int pageCount;
        try {
            pageCount = readPageCount(configurator.file);
        } catch (IOException e) {
            // A file that cannot be read or holds no pages is reported to the page error listener,
            // with defaultPage as its page; the library reports load failures to a separate error
            // listener instead.
            pageError(configurator, configurator.defaultPage, e);
            invalidate();
            return;
        }
        int[] pages = configurator.pages;
        if (pages == null) {
            pages = new int[pageCount];
            for (int i = 0; i < pageCount; i++) {
                pages[i] = i;
            }
        }
        int[] shown = new int[pages.length];
        int shownCount = 0;
        for (int page : pages) {
            if (page >= 0 && page < pageCount) {
                shown[shownCount++] = page;
            } else {
                pageError(configurator, page, new IllegalArgumentException(
                        "No page " + (page + 1) + " in " + configurator.file + " (" + pageCount + " pages)"));
            }
        }
        shownPages = Arrays.copyOf(shown, shownCount);
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(shownCount);
        }
        currentPage = -1;
        jumpTo(configurator.defaultPage);
        if (currentPage < 0) {
            currentPage = 0;
        }
        invalidate();
    }

    private static void pageError(Configurator configurator, int page, Throwable t) {
        if (configurator.onPageErrorListener != null) {
            configurator.onPageErrorListener.onPageError(page, t);
        }
    }

    /**
     * Counts the page objects (dictionaries of /Type /Page) among the file's objects, those packed in
     * compressed object streams included; an object rewritten by a later update counts once. The
     * first /MediaBox found gives the pages' shape.
     */
    private int readPageCount(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("Not a PDF file: " + file);
        }
        Map<String, String> objects = new LinkedHashMap<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            objects.put(object.group(1), object.group(2));
        }
        for (String body : new ArrayList<>(objects.values())) {
            if (OBJECT_STREAM.matcher(body).find()) {
                readObjectStream(body, objects);
            }
        }
        int count = 0;
        pageRatio = LETTER_RATIO;
        boolean shapeFound = false;
        for (String body : objects.values()) {
            if (PAGE.matcher(body).find()) {
                count++;
            }
            Matcher box = MEDIA_BOX.matcher(body);
            if (!shapeFound && box.find()) {
                shapeFound = true;
                float width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                float height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
                if (width > 0 && height > 0) {
                    pageRatio = height / width;
                }
            }
        }
        if (count == 0) {
            throw new IOException("No pages found in " + file);
        }
        return count;
    }

    /**
     * Adds the objects of a Flate-compressed object stream (/Type /ObjStm) that are not already
     * known. A stream that cannot be read (encrypted or damaged) leaves its objects out.
     */
    private static void readObjectStream(String body, Map<String, String> objects) {
        Matcher start = STREAM_START.matcher(body);
        Matcher first = FIRST.matcher(body);
        int end = body.lastIndexOf("endstream");
        if (!body.contains("/FlateDecode") || !start.find() || !first.find() || end < start.end()) {
            return;
        }
        try {
            String data = inflate(body.substring(start.end(), end).getBytes(StandardCharsets.ISO_8859_1));
            int firstOffset = Integer.parseInt(first.group(1));
            String[] header = data.substring(0, Math.min(firstOffset, data.length())).trim().split("\\s+");
            for (int i = 0; i + 1 < header.length; i += 2) {
                int from = firstOffset + Integer.parseInt(header[i + 1]);
                int to = i + 3 < header.length ? firstOffset + Integer.parseInt(header[i + 3]) : data.length();
                if (!objects.containsKey(header[i]) && from <= to && to <= data.length()) {
                    objects.put(header[i], data.substring(from, to));
                }
            }
        } catch (DataFormatException | NumberFormatException e) {
            // Left out, as said above.
        }
    }

    private static String inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!inflater.finished()) {
            int length = inflater.inflate(buffer);
            if (length == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            out.write(buffer, 0, length);
        }
        inflater.end();
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public class Configurator {

        private final File file;
        private int[] pages;
        private int defaultPage;
        private int spacing;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnPageErrorListener onPageErrorListener;
        private OnLongPressEvent onLongPressEvent;
        private DefaultScrollHandle scrollHandle;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * The original (0-based) page numbers to show, in showing order.
         */
        public Configurator pages(int... pageNumbers) {
            pages = pageNumbers;
            return this;
        }

        /**
         * The index in the shown list to open at.
         */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * The sheets drawn here carry no page content, so there are no annotations to show or hide.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            // The library's version turns annotation drawing on or off; here the flag is dropped.
            return this;
        }

        /**
         * The gap between pages, in dp.
         */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * Pages always fill the view's width at zoom 1 (FitPolicy.WIDTH, the one policy used).
         */
        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            // The library can also fit pages by height or by both sides; here every policy acts as
            // WIDTH.
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public Configurator onLongPress(OnLongPressEvent onLongPressEvent) {
            this.onLongPressEvent = onLongPressEvent;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /**
         * Opens the file and shows it; the listeners are called before this returns.
         */
        public void load() {
            // Runs synchronously, unlike the library, which opens the document on a background
            // task and calls the load listener later.
            PDFView.this.load(this);
        }
    }
}
