/*
 * Cordova plugin that starts ScreenSlideActivity for a presentation and forwards navigation data
 * to it by broadcast. play parses the first argument as a JSON array and passes its first three
 * entries as intent extras. getIndexData sends the whole argument array as a string with the
 * ScreenSlideActivity.navigatorIndexDataIntentFilter action.
 */
package com.renvovia.plugins.presentation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import ibase.android.visionassistant.presentationController.ScreenSlideActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class PresentationPlayer extends CordovaPlugin {
	@SuppressLint("NewApi")
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) {
		if (action.equals("play")) {

			try {

				// The first argument's text is parsed by Gson and then again by org.json; anything
				// that is not a JSON array fails the cast and lands in the catch, reported as
				// IO_EXCEPTION.
				JsonArray playerData = (JsonArray) new JsonParser().parse(data.get(0).toString());
				JSONArray jArray = new JSONArray(playerData.toString());

				Log.e("Json Dataplay",":"+playerData.toString());
				Log.e("PARSED _DATAPLAY", ":"+jArray.get(0));
				
				Intent presentionPlay=new Intent(cordova.getActivity(), ScreenSlideActivity.class);
				
				// Entries 0, 1 and 2 become playerData, instanceID and functionForDoneClick; fewer
				// than three entries throws before startActivity, so nothing is launched and
				// IO_EXCEPTION is sent.
				presentionPlay.putExtra("playerData", jArray.get(0).toString());
				presentionPlay.putExtra("instanceID", jArray.get(1).toString());
				presentionPlay.putExtra("functionForDoneClick", jArray.get(2).toString());
				
				cordova.getActivity().startActivity(presentionPlay);
				
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK));
				
				
			} catch (Exception e) {
				Log.e("IOException",e.toString());
				e.printStackTrace();
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.IO_EXCEPTION));
			}

			return true;
		}
		else if(action.equals("getIndexData"))
		{
			Log.e("Json DatagetIndexData",":"+data);
			
			try {
				Intent intent = new Intent(ScreenSlideActivity.navigatorIndexDataIntentFilter);
				intent.putExtra("navigationPlayerData", data.toString());
				// Failures while broadcasting are only printed; OK is sent either way.
				cordova.getActivity().sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.OK));
		}else {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.INVALID_ACTION));
		}
		// getIndexData and unknown actions reach this false return after their result has already
		// been sent; only play returns true.
		return false;
	}

}
