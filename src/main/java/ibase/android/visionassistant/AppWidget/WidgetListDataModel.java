/*
 * Holds one row of the widget list: message, geofence id, coordinates, a computed distance, start
 * and end time strings, a time difference, an image URL and a map of action entries.
 * WidgetRefreshBroadcast stores lists of these as Gson JSON in shared preferences. Field names
 * therefore act as JSON keys, and renaming a field loses its value in data already saved. The
 * natural order puts rows flagged isAtTop first, while the refresh code sorts with its own
 * comparator by distance and time.
 */
package ibase.android.visionassistant.AppWidget;

import android.support.annotation.NonNull;

import java.util.LinkedHashMap;

public class WidgetListDataModel implements  Comparable<WidgetListDataModel> {

    boolean widgetData=true;
    String message;
    String geofence_id;
    /**
     * Set separately through setActionSize and not kept in step with the size of the data map.
     */
    int size;
    boolean isAtTop=false;
    double latitude;
    double longitude;
    /**
     * Kilometres rounded to one decimal, written during a refresh.
     */
    double distance;
    String StartTime;
    String EndTime;
    /**
     * Milliseconds until the start time of day, written during a refresh.
     */
    long diff;
    String imgUrl;
    /**
     * Keeps action entries in insertion order; a repeated key replaces its value but keeps its
     * place.
     */
    LinkedHashMap<String,String > data=new LinkedHashMap<>();


    public WidgetListDataModel(){

    }
    public boolean isWidgetData() {
        return widgetData;
    }

    public void setWidgetData(boolean widgetData) {
        this.widgetData = widgetData;
    }
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the live map, so changes made by the caller alter this row.
     */
    public LinkedHashMap<String, String> getActionData() {
        return data;
    }

    public void setActionData(String key,String value) {
        this.data.put(key,value);
    }

    public String getGeofence_id() {
        return geofence_id;
    }

    public void setGeofence_id(String geofence_id) {
        this.geofence_id = geofence_id;
    }

    public int getActionSize() {
        return size;
    }

    public void setActionSize(int size) {
        this.size = size;
    }

    public boolean isAtTop() {
        return isAtTop;
    }

    public void setAtTop(boolean atTop) {
        isAtTop = atTop;
    }
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLocation(double latitude,double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public int compareTo(@NonNull WidgetListDataModel dataModel) {
        // Rows with isAtTop set come first; rows with equal flags compare as equal.
        return Boolean.compare(dataModel.isAtTop, this.isAtTop);
    }

    public void setTime(String StartTime, String EndTime){
        this.StartTime= StartTime;
        this.EndTime= EndTime;
    }
    public String getStartTime(){
        return StartTime;
    }
    public String getEndTime(){
        return  EndTime;
    }

    public void setTimediff(long timediff){
        this.diff= timediff;
    }
    public long getTimediff(){
        return  diff;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
