/*
 * Sets up the promotion module through two static entry points. setParams copies the optional
 * values from a PromoterParams builder into static fields of the tracking and native banner
 * classes. init stores the server URL and the image save path, then starts DownloadService once
 * the stored next-update time has passed.
 */
package com.cc.promote;

import android.content.Context;
import android.content.Intent;

import com.cc.promote.data.ServerData;
import com.cc.promote.service.DownloadService;
import com.cc.promote.utils.PromoteGAUtils;
import com.mopub.mobileads.AdmobNativeBanner;
import com.mopub.mobileads.FacebookNativeBanner;

public class Promoter {

	public static void setParams(PromoterParams params){
		if(params != null){
			if(params.clickGaID != null){
				PromoteGAUtils.TACKER_CLICK = params.clickGaID;
			}
			if(params.showGaID != null){
				PromoteGAUtils.TACKER_SHOW = params.showGaID;
			}
			// One value configures both the Admob and the Facebook native banners, for the layout
			// here and the AdChoice position below.
			if(params.admobNativeBannerLayoutId != -1){
				AdmobNativeBanner.AD_LAYOUT_ID = params.admobNativeBannerLayoutId;
				FacebookNativeBanner.AD_LAYOUT_ID = params.admobNativeBannerLayoutId;
			}
			if(params.admobNativeBannerAdChoicePosition != -1){
				AdmobNativeBanner.AD_CHOICE_POSITION = params.admobNativeBannerAdChoicePosition;
				FacebookNativeBanner.AD_CHOICE_POSITION = params.admobNativeBannerAdChoicePosition;
			}
		}
	}
	
	public static void init(Context context, String url, String image_save_path){
		ServerData.setServerUrl(context, url);
		ServerData.setImageSavePath(context, image_save_path);
		
		// start downloading once the scheduled update time has passed
		long value = System.currentTimeMillis() - ServerData.getNextUpdateTime(context);
		// A positive value means now is strictly after the scheduled time. For example, a next
		// update of 1000 and a current time of 1500 give 500, which starts the service.
		if(value > 0){
			Intent intent = new Intent(context, DownloadService.class);
			context.startService(intent);
		}
	}
	
	/**
	 * Builder whose setters each return this so calls can be chained. A null or -1 field means
	 * "not set", so setParams leaves that default untouched; passing -1 explicitly cannot change a
	 * value.
	 */
	public static class PromoterParams{
		private String clickGaID;
		private String showGaID;
		private int admobNativeBannerLayoutId = -1;
		private int admobNativeBannerAdChoicePosition = -1;
		
		public PromoterParams setGaTrackID(String clickGaID, String showGaID){
			this.clickGaID = clickGaID;
			this.showGaID = showGaID;
			return this;
		}
		
		public PromoterParams setCustomAdmobNativeBannerLayoutId(int layoutId){
			this.admobNativeBannerLayoutId = layoutId;
			return this;
		}
		
		public PromoterParams setAdmobNativeBannerAdChoicePosition(int position){
			this.admobNativeBannerAdChoicePosition = position;
			return this;
		}
	}
	
}
