/*
 * Shows a stored PDF inside a host activity, either the whole document or only the pages listed in
 * the presentation model's page string, and turns long presses near the right edge into like or
 * dislike feedback. onCreateView reads the file path and page string from the model, expands the
 * page string into zero-based page numbers, and loads the PDF viewer with this fragment as its
 * page, load, error and long-press listener. The host activity must implement PdfFragmentListner,
 * which receives log events, title text, full-screen and annotation requests. The isVisible and
 * isStarted flags together decide when the title is set and a broadcast receiver is registered,
 * and isRegistered tracks whether that receiver must be removed.
 */
package ibase.android.visionassistant.presentationController.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnLongPressEvent;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import ibase.android.visionassistant.R;
import ibase.android.visionassistant.presentationController.PresentationPlayerModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class PdfFragment extends Fragment implements View.OnClickListener,
    OnPageChangeListener, OnLongPressEvent, OnLoadCompleteListener,
    OnPageErrorListener {

  public static final String TAG = "PdfFragment";
  private PDFView pdfView;
  private PresentationPlayerModel presentationPlayerModel;
  private String pageIndex;
  private String pdfFilePath;
  /**
   * Last page count reported by the viewer in onPageChanged.
   */
  int pagesCount;
  /**
   * Set in onAttach from the host context, and every callback to the host goes through it, so it
   * is in place before onCreateView loads the document.
   */
  PdfFragmentListner mListner;
  RelativeLayout pdfParentView;
  boolean enableLiking = true;
  private ImageView likeDislike;
  /**
   * True between onResume and onStop, and combined with isVisible so the title is set only once
   * the fragment is both resumed and shown to the user.
   */
  private boolean isStarted;
  private boolean isVisible;
  private IntentFilter intentFilter;
  private static final String REC_DATA = "REC_DATA";
  private DataReceiver dataReceiver;
  private boolean isRegistered;
  /**
   * Long-press zones in screen pixels, computed in initValues: the upper one covers the top
   * quarter of the screen and the lower one the bottom 40%, both over the right 40% of the width.
   */
  private Rect rectangleUpperPart;
  private Rect rectangleLowerPart;


  /**
   * Takes the model directly instead of through fragment arguments, which is the pattern the
   * ValidFragment suppression on the class covers.
   */
  public PdfFragment(PresentationPlayerModel mPresentationModel) {
    presentationPlayerModel = mPresentationModel;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_pdf, container, false);
    // Order matters: the views must exist and the path and page string must be read from the model
    // before the page string is parsed and the file is loaded.
    initViews(view);
    initValues();
    setClickListner();
    List<String> indexes = parsePdfIndex(pageIndex);
    File f = new File(pdfFilePath);
    // An empty page string shows the whole document; otherwise the one-based page list is shifted
    // to the zero-based numbers the viewer uses.
    if (pageIndex.length() > 0) {
      displayFromFile(f, decreaseIndexByOne(indexes));
    } else {
      showpdfwithoutIndex(f);
    }
    // Makes the framework call onCreateOptionsMenu so the PDF player menu is added.
    setHasOptionsMenu(true);
    return view;
  }

  private void setClickListner() {
    pdfView.setOnClickListener(this);
  }

  private void initValues() {
    pdfFilePath = presentationPlayerModel.getFilepath();
    pageIndex = presentationPlayerModel.getPageInfo();
    // The model path is appended directly to the external storage root, so it needs its own
    // leading separator.
    pdfFilePath = Environment.getExternalStorageDirectory() + pdfFilePath;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int height = displayMetrics.heightPixels;
    int width = displayMetrics.widthPixels;
    // Despite their names these are 60% of the width and height. Example on a 1080x1920 display:
    // halfWidth 648 and halfHeight 1152, giving the upper zone Rect(648, 0, 1080, 480) and the
    // lower zone Rect(648, 1152, 1080, 1920).
    int halfWidth = width * 60 / 100;
    int halfHeight = height * 60 / 100;
    rectangleUpperPart = new Rect(halfWidth, 0, width, height / 4); //left  top  right  bottom
    rectangleLowerPart = new Rect(halfWidth, halfHeight, width, height);
  }

  private void initViews(View view) {
    pdfView = view.findViewById(R.id.pdfView);
    pdfParentView = view.findViewById(R.id.pdfParentView);
    pdfView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    pdfView.setDrawingCacheEnabled(true);
    pdfView.enableRenderDuringScale(false);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int height = displayMetrics.heightPixels;
    int width = displayMetrics.widthPixels;
    int halfWidth = width * 60 / 100;
    int halfHeight = height * 60 / 100;
    // Hardware layer on KitKat and later, software layer on older releases; this replaces the
    // layer type set at the top of the method.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      pdfView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    } else {
      pdfView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }

  /**
   * Display PDF from local Directory
   *
   * @param f
   */
  private void displayFromFile(File f, List<String> indexes) {
    // One slot per page string; the strings are already zero-based because decreaseIndexByOne ran
    // before this call.
    int[] intArray = new int[indexes.size()];
    // A parse failure ends the loop and is only logged, and slots not yet filled keep their
    // default 0.
    try {
      for (int i = 0; i < indexes.size(); i++) {
        intArray[i] = Integer.parseInt(indexes.get(i));
      }
    } catch (Exception e) {
      Log.e("Exception", ":" + e.getMessage());
    }
    // An empty list falls back to showing every page.
    if (intArray != null && intArray.length != 0) {
      mListner.createLog("start");
      // pages() limits the viewer to the listed pages in list order, and annotations are not
      // rendered on this path, while the whole-document path renders them.
      pdfView.fromFile(f)
          .defaultPage(0)
          .pages(intArray)
          .onPageChange(this)
          .enableAnnotationRendering(false)
          .onLoad(this)
          .onLongPress(this)
          .scrollHandle(new DefaultScrollHandle(getContext()))
          .onPageError(this)
          .spacing(10) // in dp
          .pageFitPolicy(FitPolicy.WIDTH)
          .load();
    } else {
      showpdfwithoutIndex(f);
    }
  }


  /**
   * Loads every page from the first one, with the same listeners and layout settings as the
   * page-limited path but with annotation rendering on.
   */
  private void showpdfwithoutIndex(File f) {
    mListner.createLog("start");
    pdfView.fromFile(f)
        .defaultPage(0)
        .onPageChange(this)
        .enableAnnotationRendering(true)
        .onLoad(this)
        .onLongPress(this)
        .scrollHandle(new DefaultScrollHandle(getContext()))
        .onPageError(this)
        .spacing(10) // in dp
        .pageFitPolicy(FitPolicy.WIDTH)
        .load();
  }


  /**
   * Turns a comma-separated string of one-based pages and inclusive ranges into single page
   * strings. Range expansions are appended after the plain entries, so "1,3-5,8" yields [1, 8, 3,
   * 4, 5], and the range items themselves are dropped in the second loop because they contain "-".
   * An empty input yields one empty string. Entries are neither trimmed nor deduplicated here.
   */
  public List<String> parsePdfIndex(String pageIndex) {
    String[] separated = pageIndex.split(",");
    List<String> array = new ArrayList<>();
    List<String> originalStringList = new ArrayList<>(Arrays.asList(separated));
    for (String pagestring : originalStringList) {
      if (pagestring.contains("-")) {
        List<String> pages = getArrayFromString(pagestring);
        array.addAll(pages);
      }
    }
    originalStringList.addAll(array);
    List<String> finalArray = new ArrayList<>();
    for (int i = 0; i < originalStringList.size(); i++) {
      if (!originalStringList.get(i).contains("-")) {
        finalArray.add(originalStringList.get(i));
      }
    }
    System.out.println("Final Arry : " + finalArray);
    return finalArray;
  }


  /**
   * Splits "a-b" at the dash and returns every integer from a to b inclusive as strings, e.g.
   * "3-5" gives [3, 4, 5].
   */
  private List<String> getArrayFromString(String string) {
    // Both ends must be integers, spaces around them aside, or NumberFormatException is thrown.
    // When start is greater than end, the result is empty.
    String[] separated = string.split("-");
    int startIndex = Integer.parseInt(separated[0].trim());
    int endIndex = Integer.parseInt(separated[1].trim());
    List<String> array = new ArrayList<>();
    for (int i = startIndex; i <= endIndex; i++) {
      array.add(String.valueOf(i));
    }
    return array;
  }

  /**
   * Converts one-based page strings to zero-based ones, trimming spaces first, so [1, 8, 3]
   * becomes [0, 7, 2]. The first entry that fails to parse ends the conversion and is only logged,
   * so the result keeps the entries converted before it and can be shorter than the input.
   */
  private List<String> decreaseIndexByOne(List<String> indexes) {
    List<String> newIndex = new ArrayList<>();
    try {
      for (String index : indexes) {
        if (index != null)
          index = index.trim();
        newIndex.add(String.valueOf(Integer.parseInt(index) - 1));
      }
    } catch (Exception e) {
      Log.e("Exception", ":" + e.getMessage());
    }
    return newIndex;
  }

  @Override
  public void onStart() {
    Log.d(TAG, "onStart: ");
    super.onStart();
  }

  @Override
  public void onResume() {
    Log.d(TAG, "onResume: ");
    super.onResume();
    // Works with setUserVisibleHint: the title is set and the receiver registered only when the
    // fragment is both resumed and visible, whichever of the two happens last.
    isStarted = true;
    if (isVisible) {
      setTileMessage();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d(TAG, "onPause: ");
    // onResume registers the receiver again while the fragment is visible.
    if (isRegistered) {
      getContext().unregisterReceiver(dataReceiver);
      isRegistered = false;
    }
  }

  @Override
  public void onStop() {
    Log.d(TAG, "onStop: ");
    super.onStop();
    // Cleared so a later visibility change does not set the title or register the receiver before
    // the next onResume.
    isStarted = false;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    isVisible = isVisibleToUser;
    if (isVisible && isStarted) {
      setTileMessage();
      Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
    } else {
      Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
    }
    // The receiver is registered only while the fragment is visible and resumed, and is removed
    // when it becomes hidden or pauses. isRegistered prevents unregistering twice.
    if (!isVisibleToUser && isRegistered) {
      getContext().unregisterReceiver(dataReceiver);
      isRegistered = false;
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    Log.d(TAG, "onHiddenChanged: " + hidden);
    super.onHiddenChanged(hidden);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.pdf_player_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onClick(View v) {
    // Only clicks on the PDF view itself are forwarded, and they ask the host to leave full-screen
    // mode.
    if (v.getId() == R.id.pdfView) {
      pdfClickHandle();
    }
  }

  private void pdfClickHandle() {
    mListner.removeFullScreen();
  }

  @Override
  public void loadComplete(int nbPages) {
  }


  @Override
  public void onPageChanged(int page, int pageCount) {
    pagesCount = pageCount;
  }


  @Override
  public void onPageError(int page, Throwable t) {
    Log.e("PDFViewActivity", "Cannot load page" + page);
  }

  private void setTileMessage() {
    // Registers the REC_DATA receiver each time the title is set.
    registerReceiver();
    // Drops the last four characters of the document name, e.g. "Lecture.pdf" becomes "Lecture"; a
    // name shorter than four characters throws StringIndexOutOfBoundsException.
    mListner.setTitleMessage(presentationPlayerModel.getDocName()
        .substring(0, presentationPlayerModel.getDocName().length() - 4));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.fullScreen:
        mListner.doFullScreen();
        break;
      case R.id.annotation:
        // Enters full screen, then hands the host the current page, the model's document id and
        // the current zoom level for annotation.
        mListner.doFullScreen();
        mListner.showPdfAnnotation(pdfView.getCurrentPage(), presentationPlayerModel.getDocId(), pdfView.getZoom());
        break;
      case R.id.done:
        mListner.finishActivity();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onAttach(Context context) {
    // Throws ClassCastException if the host activity does not implement PdfFragmentListner.
    mListner = (PdfFragmentListner) context;
    super.onAttach(context);
  }

  /**
   * Implemented by the host activity; createLog receives the event names "start", "like" and
   * "dislike" from this fragment.
   */
  public interface PdfFragmentListner {
    void setTitleMessage(String message);

    void removeFullScreen();

    void finishActivity();

    void doFullScreen();

    void showPdfAnnotation(int currentPage, String lectureId, float zoom);

    void createLog(String text);
  }

  /**
   * enableLiking stops repeated presses from stacking icons until the 1000 ms callback clears it.
   * A press outside both zones re-enables it at once.
   */
  @Override
  public boolean onLongPress(MotionEvent e) {
    if (enableLiking) {
      enableLiking = false;
      Log.e(TAG, "onLongPress: : " + e.getX());
      Log.e(TAG, "onLongPress: : " + e.getY());
      // The zones cannot overlap, since the upper one ends at a quarter of the height and the
      // lower one starts at 60%, so each press shows at most one icon.
      if (rectangleUpperPart.contains((int) e.getX(), (int) e.getY())) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        likeDislike = new ImageView(getContext());
        likeDislike.setLayoutParams(new ViewGroup.LayoutParams(80, 60));
        likeDislike.setMaxHeight(100);
        likeDislike.setMaxWidth(100);
        // The icon's top-left corner is placed at the press point inside the parent layout.
        params.leftMargin = (int) e.getX();
        params.topMargin = (int) e.getY();
        pdfParentView.addView(likeDislike, params);
        likeDislike.setBackground(getResources().getDrawable(R.drawable.like));
        likeDislike.setVisibility(View.VISIBLE);
        // Fades the icon in over 800 ms, and the 1000 ms callback then hides it and re-opens the
        // gate.
        ObjectAnimator.ofFloat(likeDislike, View.ALPHA, 0.2f, 1f).setDuration(800).start();
        // The runnable hides whichever icon the likeDislike field refers to when it runs.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            likeDislike.setVisibility(View.GONE);
            enableLiking = true;
          }
        }, 1000);
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // -1 is VibrationEffect.DEFAULT_AMPLITUDE; releases before O use the duration-only call.
          vibrator.vibrate(VibrationEffect.createOneShot(500, -1));
        } else {
          vibrator.vibrate(500);
        }
        mListner.createLog("like");
      } else if (!rectangleLowerPart.contains((int) e.getX(), (int) e.getY())) {
        enableLiking = true;
      }
      if (rectangleLowerPart.contains((int) e.getX(), (int) e.getY())) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        likeDislike = new ImageView(getContext());
        likeDislike.setLayoutParams(new ViewGroup.LayoutParams(80, 60));
        likeDislike.setMaxHeight(100);
        likeDislike.setMaxWidth(100);
        params.leftMargin = (int) e.getX();
        params.topMargin = (int) e.getY();
        pdfParentView.addView(likeDislike, params);
        likeDislike.setBackground(getResources().getDrawable(R.drawable.dislike));
        likeDislike.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(likeDislike, View.ALPHA, 0.2f, 1f).setDuration(800).start();
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            likeDislike.setVisibility(View.GONE);
            enableLiking = true;
          }
        }, 1000);
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          vibrator.vibrate(VibrationEffect.createOneShot(500, -1));
        } else {
          vibrator.vibrate(500);
        }
        mListner.createLog("dislike");
      } else if (!rectangleUpperPart.contains((int) e.getX(), (int) e.getY())) {
        enableLiking = true;
      }
    }
    return false;
  }

  /**
   * A new receiver and filter are created on every call, and isRegistered tells onPause and
   * setUserVisibleHint that one must be removed.
   */
  private void registerReceiver() {
    dataReceiver = new DataReceiver();
    intentFilter = new IntentFilter(REC_DATA);
    getActivity().registerReceiver(dataReceiver, intentFilter);
    isRegistered = true;
  }

  private class DataReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only the "data" string extra of REC_DATA broadcasts is read, and it is only logged.
      String msg_for_me = intent.getStringExtra("data");
      Log.d(PdfFragment.TAG, "onReceive: " + msg_for_me);
    }
  }
}
