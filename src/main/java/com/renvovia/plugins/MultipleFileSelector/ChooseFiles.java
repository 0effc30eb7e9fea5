/*
 * Lets a web page pick one or more files through Android's chooser and returns their paths to
 * JavaScript as a JSON array. For the "select" action, execute stores the type filter, creates a
 * fresh path list and calls showChooser. showChooser launches the chooser, keeps the JavaScript
 * callback open and saves it. When the pick returns, onActivityResult passes each URI to
 * FileUtils.getPath, collects the paths and answers that saved callback with success or error.
 * Because onActivityResult relies on the list and callback set during execute, a "select" call
 * must come before the result.
 */
package com.renvovia.plugins.MultipleFileSelector;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ChooseFiles extends CordovaPlugin 
{
	/**
	 * onActivityResult compares incoming results against this code to recognize the ones from this
	 * plugin's chooser.
	 */
	private static final int REQUEST_CODE = 6384;
	Context mcontext;
	String type;
	CallbackContext callback;

	/**
	 * Holds the paths for the current pick; it is recreated on each "select" call and becomes the
	 * JSON array sent to the page.
	 */
	ArrayList<String> patharray;
	public ChooseFiles()
	{
		
	}
	public ChooseFiles(Context mcontext)
	{
		this.mcontext= mcontext;
	}
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) 
	{	
		super.initialize(cordova, webView);
	}
	
	@Override
	public boolean execute(String action, JSONArray arg, CallbackContext cbc) throws JSONException 
	{
		boolean didExecute = true;
		
		if ("select".equals(action)) 
		{
			// The first argument sets the MIME filter: "image", in any letter case, limits the
			// chooser to images, and any other string allows all types.
			type = arg.getString(0);
			Log.e("type","file= "+ type);
			patharray= new ArrayList<String>();
			if(patharray.size()!=0)
				patharray.clear();
			showChooser(cbc);
		}
		else
		{	
			// Returning false tells Cordova the action is not handled here.
			return false;
		}
		return didExecute;
	}
	
	private void showChooser(CallbackContext cbc) 
	{
		
        Intent intent = FileUtils.createGetContentIntent();
     
        if(type.equalsIgnoreCase("image"))
        {
        	intent.setType("image/*");
        }
        else
        {
        	intent.setType("*/*");
    	}
			
        // Allows several items to be picked; multiple picks then arrive as ClipData instead of a
        // single data URI.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Select File");
        cordova.startActivityForResult(this,chooser, REQUEST_CODE);
        // A NO_RESULT with keep-callback holds the JavaScript callback open, so success or error
        // can be sent later from onActivityResult.
        PluginResult r = new PluginResult ( PluginResult.Status.NO_RESULT );
        r.setKeepCallback(true);
    	this.callback=cbc;
		cbc.sendPluginResult ( r );
    }
	
	@Override
	@TargetApi(16)
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
         
         // A cancelled pick or missing data sends nothing to the callback.
         if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) 
         {
              // this is for more than one file selected
            if (data.getClipData() != null) 
            {
              ClipData clipdata= data.getClipData();
              int i= 0;
      		  try
      		  {
	              // Paths are added in clip order; if any item throws, the catch sends an error
	              // and no partial list is returned.
	              for(i= 0; i<clipdata.getItemCount(); i++)
	              {
	            	  ClipData.Item item = clipdata.getItemAt(i);
                      Uri uri = item.getUri();
                      String filePath;
                    	  
                      filePath = FileUtils.getPath(cordova.getActivity(), uri);
                      patharray.add(filePath);
                      Log.i("FileSelect multiple","Path= "+ patharray.toString());
	              }
	            JSONArray pathjsonarazy= new JSONArray(patharray);
            	this.callback.success(pathjsonarazy);
      		  }
      		  catch (Exception e) 
      		  {
		            Log.e("FileSelectortActivity", "File select error", e);
		            this.callback.error("File select error");
		      }
               
            }
            else // this is for singleFile selection
            {
            	// Get the URI of the selected file 
                final Uri uri = data.getData();
                Log.i("FileSelect single","URI Path= "+ uri.toString());
                try 
                {
                    // Get the file path from the URI
                    final String path = FileUtils.getPath(cordova.getActivity(), uri);
                    Log.i("FileSelect single","Path= "+path);
                    // A single pick still yields a one-element array, so the page gets the same
                    // shape either way.
                    patharray.add(path);
                    JSONArray pathjsonarazy= new JSONArray(patharray);
                	this.callback.success(pathjsonarazy);
                } 
                catch (Exception e) 
                {
                    Log.e("FileSelectortActivity", "File select error", e);
                    this.callback.error("File select error");
                }
            }
        }
        
		// Hands the result on to the base class after this plugin's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
