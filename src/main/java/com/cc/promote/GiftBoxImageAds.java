/*
 * Picks one image ad for a gift box from the stored server ad list and keeps it in a process-wide
 * singleton. The first getInstance call parses the saved JSON array and keeps only entries whose
 * image file exists on disk. It then draws one entry at random whose package is not installed.
 * destroy clears the singleton, so the next getInstance call parses and draws again.
 */
package com.cc.promote;

import android.content.Context;

import com.cc.promote.data.ServerData;
import com.cc.promote.model.ImageAdItem;
import com.cc.promote.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftBoxImageAds {

	public static GiftBoxImageAds instance = null;
	
	public static synchronized GiftBoxImageAds getInstance(Context context){
		if(instance == null){
			instance = new GiftBoxImageAds();
			instance.createImageAd(context);
		}
		return instance;
	}
	
	private ImageAdItem current_imgad;
	public ImageAdItem getImageAdItem(){
		return current_imgad;
	}
	
	private void createImageAd(Context context){
		String imgad_str = ServerData.getImgadCode(context);
		if(!imgad_str.equals("") && !imgad_str.equals("[]")){
			try {
				JSONArray jarray = new JSONArray(imgad_str);
				ArrayList<ImageAdItem> list = new ArrayList<ImageAdItem>();
				for(int i=0; i<jarray.length(); i++){
					JSONObject jobj = jarray.getJSONObject(i);
					File file = new File(jobj.getString("imgurl"));
					if(file.exists()){
						ImageAdItem item = new ImageAdItem();
						item.market_url = jobj.getString("marketurl");
						item.package_str = jobj.getString("package");
						item.img_url = jobj.getString("imgurl");
						list.add(item);
					}
				}				
				// Stays null when no entry survives the filters, or when a JSONException is thrown
				// before this assignment.
				current_imgad = getRandomImageAd(context, list);				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Draws recursively and removes installed picks from the caller's list. For example, with size
	 * 3, index 1 is drawn and found installed, so it is removed and the draw repeats over 2
	 * entries. Returns null once the list is empty.
	 */
	private ImageAdItem getRandomImageAd(Context context, ArrayList<ImageAdItem> list){
		ImageAdItem item = null;
		int size = list.size();
		if(size > 0){
			Random random = new Random();
			int num = random.nextInt(size);//0-(size-1)
			item = list.get(num);
			if(AppUtils.getInstance().checkInstall(context, item.package_str)){
				list.remove(num);
				item = getRandomImageAd(context, list);
			}
		}
		return item;
	}
	
	public void destroy(){
		instance = null;
	}
	
}
