/*
 * Holds one lazily created instance whose text ad is picked once, at the first getInstance, from
 * server-supplied JSON, and tracks a show for it at that moment. The pick skips installed apps and
 * apps with a type-2 click record. destroy clears the instance so the next getInstance picks
 * again.
 */
package com.cc.promote;

import android.content.Context;

import com.cc.promote.data.ServerData;
import com.cc.promote.model.TextAdItem;
import com.cc.promote.utils.AppUtils;
import com.cc.promote.utils.PromoteGAUtils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextAds {
	private TextAdItem current_textad;
	public static TextAds instance;
	
	/**
	 * Synchronized so concurrent first calls build and pick only once.
	 */
	public synchronized static TextAds getInstance(Context context){
		if(instance == null){
			instance = new TextAds();
			instance.createTextAd(context);
		}
		return instance;
	}
	
	public TextAdItem getTextAdItem(){
		return current_textad;
	}
	
	private void createTextAd(Context context){
		String data = ServerData.getTextadCode(context);
		// Empty or "[]" data leaves current_textad null, so getTextAdItem returns null.
		if(data.equals("") || data.equals("[]")){
			return;
		}
		try {
			JSONArray json_array = new JSONArray(data);
			ArrayList<TextAdItem> text_ad_list = new ArrayList<TextAdItem>();
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json = json_array.getJSONObject(i);
				TextAdItem item = new TextAdItem();
				// getString throws for a missing key, which abandons the whole list with no ad
				// chosen.
				item.market_url = json.getString("marketurl");
				item.package_str = json.getString("package");
				item.show_text = json.getString("ad_name");
				text_ad_list.add(item);
			}
			current_textad = getRandomTextAd(context, text_ad_list);
			if (current_textad != null) {
				PromoteGAUtils.getInstance().trackPromoteShow(context, current_textad.package_str,
						"banner\u63a8\u5e7f");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes each rejected entry from the given list and recurses, so the recursion is at most as
	 * deep as the list is long; returns null once the list is exhausted.
	 */
	private TextAdItem getRandomTextAd(Context context, ArrayList<TextAdItem> text_ad_list) {
		TextAdItem current_textad = null;
		int array_length = text_ad_list.size();
		if (array_length <= 0) {
			return null;
		}
		Random random = new Random();
		int array_index = random.nextInt(array_length);
		current_textad = text_ad_list.get(array_index);
		
		if(AppUtils.getInstance().checkInstall(context, current_textad.package_str)){
			text_ad_list.remove(array_index);
			current_textad = getRandomTextAd(context, text_ad_list);
		}else if(ServerData.hasClick(context, current_textad.package_str, 2)){
			text_ad_list.remove(array_index);
			current_textad = getRandomTextAd(context, text_ad_list);
		}
		
		return current_textad;
	}
	
	public void destroy(){
		instance = null;
	}
}
