/*
 * Supplies the rows of the widget's list, parsed from a JSON array kept in shared preferences.
 * MyWidgetRemoteViewsService creates it. The host calls onCreate, then onDataSetChanged whenever
 * the provider reports a change, and then getCount and getViewAt for each row. onDataSetChanged
 * reparses, sorts and filters into listDataModelArrayList, the list that every other method reads.
 * While no list has been parsed, one placeholder row stands in. getViewAt fills each row's text,
 * image and times and up to five action buttons. Their fill-in intents merge with the row-click
 * template that the provider set.
 */
package ibase.android.visionassistant.AppWidget;

import static ibase.android.visionassistant.AppWidget.CollectionAppWidgetProvider.BUTTON_LABEL;
import static ibase.android.visionassistant.AppWidget.CollectionAppWidgetProvider.EXTRA_LABEL;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Binder;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import ibase.android.visionassistant.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The host makes each call below; the factory keeps its data in the fields and does no work of its
 * own between calls.
 */
public class MyWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory{
    /**
     * Preferences file and key whose string value onCreate and onDataSetChanged parse as a JSON
     * array of WidgetListDataModel.
     */
    public static final String Widget_KEY = "widgetlist";
    public static final String Widget_PREFS = "widgetdata";
    Gson gson;
    SharedPreferences prefs;
    /**
     * Replaced on each getViewAt call and handed to the host, so it carries nothing from one row
     * to the next.
     */
    private RemoteViews rv;
    /**
     * Rows now shown, replaced by onDataSetChanged and read by getCount and getViewAt. It is null
     * until a non-empty string has been parsed or the placeholder has been added.
     */
    private List<WidgetListDataModel> listDataModelArrayList;
    private Context mContext;
    /**
     * Raw JSON from the last onDataSetChanged; an empty value means nothing was stored.
     */
    String response;
    /**
     * Gives defaultDistance for filtering and startDateTimeGeoFence for the arrival_time extra.
     * onCreate and onDataSetChanged both build it again.
     */
    SharedPreferanceManagement sessionObj;
    /**
     * Only keeps the context and builds the session helper. Loading waits for onCreate, and the
     * intent is not stored.
     */
    public MyWidgetRemoteViewsFactory(Context context, Intent intent) {
        this.mContext=context;
        sessionObj = new SharedPreferanceManagement(mContext);

    }
    /**
     * Parses the stored JSON once, without sorting or filtering. Gson returns null for an empty
     * string, so with nothing stored the list stays null and getCount reports 0.
     */
    public void onCreate() {
        // Data source for the listview
        Log.e("Wiget",":Gets Created");

        prefs = mContext.getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
        gson = new Gson();
        sessionObj = new SharedPreferanceManagement(mContext);
        String models = prefs.getString(Widget_KEY, "");
        // The anonymous TypeToken subclass captures the generic type, so Gson builds
        // WidgetListDataModel objects rather than plain maps.
        Type type = new TypeToken<List<WidgetListDataModel>>() {}.getType();
        listDataModelArrayList = gson.fromJson(models, type);
    }

    // If the data source changes refresh the collection
    public void onDataSetChanged() {
        // Clears the binder caller's identity so the preference and session reads below run as
        // this app and not as the widget host. The matching restore sits at the end of the method.
        final long identityToken = Binder.clearCallingIdentity();
        sessionObj = new SharedPreferanceManagement(mContext);
        prefs = mContext.getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
        gson = new Gson();
        Log.e("Wiget",":Gets Updated");
        response = prefs.getString(Widget_KEY, "");
        // An empty string skips parsing, sorting and filtering, so the list from the previous
        // call, or null, stays in place.
        if (!response.equalsIgnoreCase("")){
            Type type = new TypeToken<List<WidgetListDataModel>>() {}.getType();
            listDataModelArrayList = gson.fromJson(response, type);

            // Orders rows by ascending distance and breaks ties by ascending timediff. Example:
            // (1.2, 50), (0.5, 90), (1.2, 10) becomes (0.5, 90), (1.2, 10), (1.2, 50).
            Collections.sort(listDataModelArrayList, new Comparator<WidgetListDataModel>() {
                @Override
                public int compare(WidgetListDataModel item1, WidgetListDataModel item2) {
                    Double distance1 = item1.getDistance();
                    Double distance2 = item2.getDistance();
                    Long time1 = item1.getTimediff();
                    Long time2 = item2.getTimediff();
                    if (distance1.compareTo(distance2) < 0) {
                        return -1;
                    } else if (distance1.compareTo(distance2) > 0) {
                        return 1;
                    } else {
                        if (time1.compareTo(time2) < 0) {
                            return -1;
                        } else if (time1.compareTo(time2) > 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }});
            List<WidgetListDataModel> mylist=new ArrayList<>();
            // The limit picks the filter rule. Zero keeps only rows at distance 0 or below. Any
            // other value keeps rows up to and including that distance; for example, limit 2.5
            // with distances 0.4, 2.5, 3.1 keeps the first two. Both loops keep the sorted order.
            double defaultDistance=sessionObj.PickDoubleValue("defaultDistance");
            if (defaultDistance==0)
            {
                for(int i=0;i<listDataModelArrayList.size();i++)
                {

                    WidgetListDataModel listDataModel=listDataModelArrayList.get(i);
                    if (listDataModel.getDistance() > 0.0) {
                        //nothing
                    }
                    else
                    {
                        mylist.add(listDataModel);
                    }
                }
                // The parsed list is emptied before the field moves to mylist. mylist is a
                // separate list, so the clear does not touch the survivors.
                listDataModelArrayList.clear();
                listDataModelArrayList=mylist;
            }
            else
            {
                for(int i=0;i<listDataModelArrayList.size();i++)
                {

                    WidgetListDataModel listDataModel=listDataModelArrayList.get(i);
                    if (listDataModel.getDistance() > defaultDistance) {
                        //nothing
                    }
                    else
                    {
                        mylist.add(listDataModel);
                    }
                }
                listDataModelArrayList.clear();
                listDataModelArrayList=mylist;
            }

        }

        // Only a null list gets the placeholder. A list that filtering empties stays empty, so
        // getCount gives 0 and no "No Record Found" row shows. The placeholder's widgetData is
        // false, which getViewAt tests.
        if(listDataModelArrayList==null)
        {
            listDataModelArrayList=new ArrayList<>();
            WidgetListDataModel listDataModel=new WidgetListDataModel();
            listDataModel.setWidgetData(false);
            listDataModelArrayList.add(listDataModel);
        }


        // Puts back the identity cleared at the start, so later binder work runs as the original
        // caller.
        Binder.restoreCallingIdentity(identityToken);
    }
    /**
     * Nothing to release, because the list lives only as long as this factory.
     */
    public void onDestroy() {
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view while rows are built.
        return null;
    }

    public int getCount() {
        // The null check covers calls made before any list exists, such as after onCreate with
        // nothing stored.
        return listDataModelArrayList == null ? 0 : listDataModelArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, and hasStableIds reports these ids as stable.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every row, the placeholder included, uses the single collection_widget_list_item layout.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public RemoteViews getViewAt(int position) {
        // Returning null here hands the host no view for an invalid position or a missing list.
        if (position == AdapterView.INVALID_POSITION ||
                listDataModelArrayList == null) {
            return null;
        }

        // Each row gets its own RemoteViews, so no view keeps a value an earlier row gave it.
        rv = new RemoteViews(mContext.getPackageName(), R.layout.collection_widget_list_item);
        // Treats a one-row list whose item has widgetData false as the placeholder. The label
        // shows the message, the item layout is hidden and no click intent is attached, so a tap
        // sends nothing.
        if (listDataModelArrayList.size() == 1&& listDataModelArrayList.get(position).isWidgetData()==false)
        {
            Log.e("TEst", ":Size is one");

            rv.setTextViewText(R.id.widgetItemTaskNameLabel, "No Record Found");
            rv.setViewVisibility(R.id.widgetItemLayout, View.GONE);
        }
        else {
            // Real rows show the item layout again, since the placeholder branch hides it.
            rv.setViewVisibility(R.id.widgetItemLayout,View.VISIBLE);

            final String currentItem = listDataModelArrayList.get(position).getMessage();
            String start_time = listDataModelArrayList.get(position).getStartTime();
            String end_time = listDataModelArrayList.get(position).getEndTime();
            rv.setTextViewText(R.id.widgetItemTaskNameLabel, currentItem);
            // The distance is printed unrounded, so 0.35 becomes "0.35 km away".
            rv.setTextViewText(R.id.widgetItemDistance, String.valueOf(listDataModelArrayList.get(position).getDistance()) + " km away");
            final String encodedImage = listDataModelArrayList.get(position).getImgUrl();

            // A null imgUrl leaves iv_widget as the layout gives it. A non-null string is decoded,
            // and bytes that are not an image set a null bitmap.
            if (encodedImage != null) {
                rv.setImageViewBitmap(R.id.iv_widget, getBitmapImageFromString(listDataModelArrayList.get(position).getImgUrl()));
            }

            // An empty string or "00:00" counts as no time. Start gets a trailing " to" only when
            // an end time is also shown: start "09:00" with end "17:00" shows "09:00 to" and
            // "17:00", and start "09:00" with end "00:00" shows "09:00" and an empty end.
            if (!start_time.equalsIgnoreCase("") && !start_time.equalsIgnoreCase("00:00"))
            {
                if (!end_time.equalsIgnoreCase("") && !end_time.equalsIgnoreCase("00:00")) {
                    rv.setTextViewText(R.id.start_time, start_time+" to");
                } else {
                    rv.setTextViewText(R.id.start_time, start_time);
                }
            }
            else
            {
                rv.setTextViewText(R.id.start_time,"");
            }
            if (!end_time.equalsIgnoreCase("")&&!end_time.equalsIgnoreCase("00:00")){
                rv.setTextViewText(R.id.end_time, end_time);
            }
            else
            {
                rv.setTextViewText(R.id.end_time,"");
            }
            // Tracks the place in the key iteration so the switch labels button n with the nth
            // key.
            int count=0;
            // LinkedHashMap keeps insertion order, so key i labels button i+1 and its value
            // travels in that button's intent. The branches below index keySet().toArray()
            // directly, so the map needs at least actionSize keys, or an index past its end
            // throws.
            LinkedHashMap<String,String> mylist=listDataModelArrayList.get(position).getActionData();
            if (!mylist.isEmpty())
            {
                Intent intent;
                // actionSize, not the map's size, sets how many buttons are shown. A value outside
                // 1 to 5 sets no button's visibility, label or intent.
                int listSize=listDataModelArrayList.get(position).getActionSize();

                if (listSize==1)
                {
                    rv.setViewVisibility(R.id.button1, View.VISIBLE);
                    rv.setViewVisibility(R.id.button2, View.GONE);
                    rv.setViewVisibility(R.id.button3, View.GONE);
                    rv.setViewVisibility(R.id.button4, View.GONE);
                    rv.setViewVisibility(R.id.button5, View.GONE);
                    // Each pass builds and registers the same button1 intent from key 0, and only
                    // the first pass sets the label, so extra keys change nothing.
                    for(String key: mylist.keySet()){
                        ++count;
                        switch (count) {
                            case 1:
                                rv.setTextViewText(R.id.button1, mylist.keySet().toArray()[0].toString());
                                break;
                        }
                        intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[0].toString()));
                        // This branch sends the row's message as fromWidget, while the other
                        // branches send "yes".
                        intent.putExtra("fromWidget",listDataModelArrayList.get(position).getMessage());
                        // Distance times 1000 at or below 100 adds the stored
                        // startDateTimeGeoFence as arrival_time. For example, 0.08 gives 80 and
                        // adds it, while 0.15 gives 150 and sends "". The same test recurs for
                        // every button below.
                        if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                            intent.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                        }else
                        {
                            intent.putExtra("arrival_time","");
                        }

                        // A fill-in intent merges with the template PendingIntent that the
                        // provider set on the list, so a tap on button1 opens BaseE12 carrying
                        // these extras.
                        rv.setOnClickFillInIntent(R.id.button1, intent);}
                }
                else if (listSize==2)
                {
                    rv.setViewVisibility(R.id.button1, View.VISIBLE);
                    rv.setViewVisibility(R.id.button2, View.VISIBLE);
                    rv.setViewVisibility(R.id.button3, View.GONE);
                    rv.setViewVisibility(R.id.button4, View.GONE);
                    rv.setViewVisibility(R.id.button5, View.GONE);
                    // The switch has a case only up to listSize, so keys past it label nothing.
                    // The intents are built once after the loop.
                    for(String key: mylist.keySet()){
                        ++count;
                        switch (count) {
                            case 1:
                                rv.setTextViewText(R.id.button1, mylist.keySet().toArray()[0].toString());

                                break;
                            case 2:
                                rv.setTextViewText(R.id.button2, mylist.keySet().toArray()[1].toString());
                                break;
                        }
                    }
                    // One intent per visible button. They differ only in the BUTTON_LABEL value,
                    // taken from the key at the button's index.
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[0].toString()));
                    intent.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button1, intent);
                    Intent intent1=new Intent();
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[1].toString()));
                    intent1.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent1.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent1.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button2, intent1);
                }
                else if (listSize==3)
                {
                    // Same pattern as the two-button branch, widened to three buttons, with keys 0
                    // to 2 feeding buttons 1 to 3.
                    rv.setViewVisibility(R.id.button1, View.VISIBLE);
                    rv.setViewVisibility(R.id.button2, View.VISIBLE);
                    rv.setViewVisibility(R.id.button3, View.VISIBLE);
                    rv.setViewVisibility(R.id.button4, View.GONE);
                    rv.setViewVisibility(R.id.button5, View.GONE);
                    for(String key: mylist.keySet()){
                        ++count;
                        switch (count) {
                            case 1:

                                rv.setTextViewText(R.id.button1, mylist.keySet().toArray()[0].toString());
                                break;
                            case 2:

                                rv.setTextViewText(R.id.button2, mylist.keySet().toArray()[1].toString());
                                break;
                            case 3:

                                rv.setTextViewText(R.id.button3, mylist.keySet().toArray()[2].toString());
                                break;
                        }
                    }
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[0].toString()));
                    intent.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button1, intent);
                    Intent intent1=new Intent();
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[1].toString()));
                    intent1.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent1.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent1.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button2, intent1);
                    Intent intent2=new Intent();
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[2].toString()));
                    intent2.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent2.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent2.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button3, intent2);
                }
                else if (listSize==4)
                {
                    // Four buttons are shown and only button5 stays hidden, with keys 0 to 3
                    // feeding buttons 1 to 4.
                    rv.setViewVisibility(R.id.button1, View.VISIBLE);
                    rv.setViewVisibility(R.id.button2, View.VISIBLE);
                    rv.setViewVisibility(R.id.button3, View.VISIBLE);
                    rv.setViewVisibility(R.id.button4, View.VISIBLE);
                    rv.setViewVisibility(R.id.button5, View.GONE);
                    for(String key: mylist.keySet()){
                        ++count;
                        switch (count) {
                            case 1:

                                rv.setTextViewText(R.id.button1, mylist.keySet().toArray()[0].toString());
                                break;
                            case 2:

                                rv.setTextViewText(R.id.button2, mylist.keySet().toArray()[1].toString());
                                break;
                            case 3:

                                rv.setTextViewText(R.id.button3, mylist.keySet().toArray()[2].toString());
                                break;
                            case 4:

                                rv.setTextViewText(R.id.button4, mylist.keySet().toArray()[3].toString());
                                break;
                        }
                    }
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[0].toString()));
                    intent.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button1, intent);
                    Intent intent1=new Intent();
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[1].toString()));
                    intent1.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent1.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent1.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button2, intent1);
                    Intent intent2=new Intent();
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[2].toString()));
                    intent2.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent2.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent2.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button3, intent2);
                    Intent intent3=new Intent();
                    intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent3.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[3].toString()));
                    intent3.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent3.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent3.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button4, intent3);
                }
                else if (listSize==5)
                {
                    // All five buttons are shown, each paired with the key at its index.
                    rv.setViewVisibility(R.id.button1, View.VISIBLE);
                    rv.setViewVisibility(R.id.button2, View.VISIBLE);
                    rv.setViewVisibility(R.id.button3, View.VISIBLE);
                    rv.setViewVisibility(R.id.button4, View.VISIBLE);
                    rv.setViewVisibility(R.id.button5, View.VISIBLE);
                    for(String key: mylist.keySet()){
                        ++count;
                        switch (count) {
                            case 1:

                                rv.setTextViewText(R.id.button1, mylist.keySet().toArray()[0].toString());
                                break;
                            case 2:

                                rv.setTextViewText(R.id.button2, mylist.keySet().toArray()[1].toString());
                                break;
                            case 3:

                                rv.setTextViewText(R.id.button3, mylist.keySet().toArray()[2].toString());
                                break;
                            case 4:

                                rv.setTextViewText(R.id.button4, mylist.keySet().toArray()[3].toString());
                                break;
                            case 5:

                                rv.setTextViewText(R.id.button5, mylist.keySet().toArray()[4].toString());
                                break;
                        }
                    }
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[0].toString()));
                    intent.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button1, intent);
                    Intent intent1=new Intent();
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[1].toString()));
                    intent1.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent1.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent1.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button2, intent1);
                    Intent intent2=new Intent();
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[2].toString()));
                    intent2.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent2.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent2.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button3, intent2);
                    Intent intent3=new Intent();
                    intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent3.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[3].toString()));
                    intent3.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent3.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent3.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button4, intent3);
                    Intent intent4=new Intent();
                    intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent4.putExtra(BUTTON_LABEL,mylist.get(mylist.keySet().toArray()[4].toString()));
                    intent4.putExtra("fromWidget","yes");
                    if(listDataModelArrayList.get(position).getDistance() * 1000 <= 100){
                        intent4.putExtra("arrival_time",sessionObj.PickStringValue("startDateTimeGeoFence"));
                    }else
                    {
                        intent4.putExtra("arrival_time","");
                    }
                    rv.setOnClickFillInIntent(R.id.button5, intent4);
                }
            }

            // Make it possible to distinguish the individual on-click
            // action of a given item
            Intent intent = new Intent();
            // A tap on the row label carries the first action's value under EXTRA_LABEL; a row
            // without actions sends only the flag and fromWidget.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This intent is bound to the label view, so taps on the label text are told apart
            // from taps on the buttons.
            intent.putExtra("fromWidget","yes");
            if (!mylist.isEmpty()) {
                intent.putExtra(EXTRA_LABEL, mylist.get(mylist.keySet().toArray()[0].toString()));
            }
            rv.setOnClickFillInIntent(R.id.widgetItemTaskNameLabel, intent);
        }


        // For a valid position this is always a new view, either a placeholder or a filled row.
        return rv;
    }

    /**
     * Decodes the Base64 image held in imgUrl and scales it to 120 × 120. Invalid Base64 makes
     * Base64.decode throw, and bytes that are not an image (or none) give null.
     */
    public Bitmap getBitmapImageFromString(String encodeImage) {
        Log.d("MyTag", "getBitmapImageFromString: ");
        byte[] Decodestring = encodeImage.getBytes();
        byte[] decodedByte = Base64.decode(Decodestring, Base64.DEFAULT);
        Bitmap decodImage = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        // decodeByteArray gives null for bytes it cannot read, and the check returns that null
        // instead of resizing it.
        return decodImage == null ? null : getResizedBitmap(decodImage, 120, 120);
    }


    /**
     * Scales each axis on its own to the target size, so the aspect ratio is not kept. For
     * example, 240×120 gives scaleWidth 0.5 and scaleHeight 1.0, and the result is 120×120.
     */
    public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth, int bitmapHeight) {
        Log.d("MyTag", "getResizedBitmap: ");
        int width = image.getWidth();
        int height = image.getHeight();

        float scaleWidth = ((float) bitmapWidth) / width;
        float scaleHeight = ((float) bitmapHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled, so callers must not draw or read the image they passed in
        // once this returns.
        image.recycle();
        return resizedBitmap;
    }


    /**
     * Decodes a Base64 image off the main thread without resizing it, then hands the bitmap, or
     * null for non-image bytes, to the listener on the main thread. The listener passed in must
     * not be null, because onPostExecute calls it directly.
     */
    public static class StrToImg extends AsyncTask<String, Void, Bitmap> {
        public onImgTaskCompleted onImgTaskCompletedListener;

        public StrToImg(onImgTaskCompleted onImgTaskCompletedListener) {
            this.onImgTaskCompletedListener = onImgTaskCompletedListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... parmas) {
            // Only the first string passed to execute is decoded.
            byte[] Decodestring = parmas[0].getBytes();
            byte[] decodedByte = Base64.decode(Decodestring, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            onImgTaskCompletedListener.onImageImageTaskCompleted(result);
        }

        /**
         * Callback that receives the decoded bitmap once the background work ends.
         */
        public interface onImgTaskCompleted {
            void onImageImageTaskCompleted(Bitmap bitmap);
        }


    }
}
