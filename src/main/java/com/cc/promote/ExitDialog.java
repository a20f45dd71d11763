/*
 * Builds an exit-time promotion dialog for one app picked at random from a JSON array the caller
 * supplies. The constructor parses the array at once and keeps only entries whose package is not
 * installed and has no recorded click. The view code then shows the chosen app's name, an icon
 * from a local file path, the download text, a random description and a star rating. Tapping the
 * promotion notifies the listener, opens the market link, tracks the click and records it so the
 * same app is filtered out next time. The exit button only calls onExit, and both paths dismiss
 * the dialog.
 */
package com.cc.promote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.promote.data.ServerData;
import com.cc.promote.model.ExitAd;
import com.cc.promote.utils.AppUtils;
import com.cc.promote.utils.PromoteGAUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends DialogFragment implements View.OnClickListener {
	private TextView download;
	private TextView description;
	private TextView btn_exit;
	private ImageView app_icon;
	private TextView app_name;
	private LinearLayout rate_layout;
	private LinearLayout promote_layout;
	private Context context;
	private ExitAd ad;
	/**
	 * Selects the layout: DARK uses the black layout, and any other value uses the white one.
	 */
	private int ad_type;
	private ExitListener exitListener;
	public static final int LIGHT = 0;
	public static final int DARK = 1;
	public static final String TAG = "ExitDialog";
	private String exitAdJSON;


	public interface ExitListener {
		public void onClick(String id);

		public void onExit();
	}

	/**
	 * checkHasAd reads context and exitAdJSON, so they are assigned before it runs; its boolean is
	 * discarded and only the chosen ad is kept.
	 */
	public ExitDialog(Context context, int ad_type, String exitAdJSON,
			ExitListener l) {
		this.context = context;
		this.ad_type = ad_type;
		this.exitAdJSON = exitAdJSON;
		checkHasAd();
		this.exitListener = l;
	}
	
	/**
	 * Fragments are recreated through a no-arg constructor; here context, ad and listener stay
	 * null, so the dialog shows no ad content and show tracks nothing.
	 */
	public ExitDialog() {
	}
	
	/**
	 * Returns true only when at least one entry passes the filter; otherwise ad keeps its previous
	 * value. An unparsable array yields false with no ad set.
	 */
	public boolean checkHasAd() {
		boolean result = false;
		ArrayList<ExitAd> ad_list = new ArrayList<ExitAd>();
		JSONArray array = null;
		try {
			array = new JSONArray(this.exitAdJSON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (array != null) {
			boolean hasInstall = false;
			for (int i = 0; i < array.length(); i++) {
				// An entry missing a key, or with an empty description array (nextInt(0) throws),
				// is skipped without affecting the other entries.
				try {
					JSONObject obj = array.getJSONObject(i);
					String packageName = obj.getString("package");
					hasInstall = AppUtils.getInstance().checkInstall(context,
							packageName);
					if (!hasInstall
							&& !ServerData.hasClick(context, packageName, 0)) {
						ExitAd ad = new ExitAd();
						ad.id = packageName;
						ad.app_name = obj.getString("app_name");
						ad.app_icon = obj.getString("app_icon");
						ad.download = obj.getString("download");
						ad.rate = obj.getInt("rate");
						ad.description = getRandomDescription(obj
								.getString("description"));
						ad.market_url = obj.getString("market_url");
						ad_list.add(ad);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (ad_list.size() > 0) {
				Random random = new Random();
				// For example, three eligible entries give an index of 0, 1 or 2 with equal
				// chance.
				int index = random.nextInt(ad_list.size());
				this.ad = ad_list.get(index);
				if (this.ad != null) {
					result = true;
				}
			}
		}
		return result;
	}

	public String getRandomDescription(String json) {
		String description = "";
		try {
			JSONArray array = new JSONArray(json);
			Random random = new Random();
			// Picks one string from the description array; a parse failure returns the empty
			// string.
			int index = random.nextInt(array.length());
			description = array.getString(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return description;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				ad_type == DARK ? R.layout.exit_black : R.layout.exit_white,
				container);
		findView(view);
		initView();
		getDialog().getWindow()
				.setBackgroundDrawableResource(R.color.no_color);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	private void findView(View v) {
		app_icon = (ImageView) v.findViewById(R.id.app_icon);
		app_name = (TextView) v.findViewById(R.id.app_name);
		download = (TextView) v.findViewById(R.id.download);
		description = (TextView) v.findViewById(R.id.description);
		btn_exit = (TextView) v.findViewById(R.id.btn_exit);
		promote_layout = (LinearLayout) v.findViewById(R.id.promote_layout);
		rate_layout = (LinearLayout) v.findViewById(R.id.rate_layout);
	}

	public void initView() {
		// If ad is null, the first dereference throws and the catch stops setup, leaving the click
		// listeners in place but the views empty.
		try {
			promote_layout.setOnClickListener(this);
			btn_exit.setOnClickListener(this);
			app_name.setText(ad.app_name);
			download.setText(ad.download + " " + getString(R.string.download));
			description.setText(ad.description);
			app_icon.setImageURI(Uri.fromFile(new File(ad.app_icon)));
			// The rate counts half stars: rate 7 gives 7/2 = 3 full stars and, because 7 % 2 is 1,
			// one half star, which shows three and a half.
			for (int i = 0; i < ad.rate / 2; i++) {
				ImageView star = new ImageView(getActivity());
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				star.setLayoutParams(params);
				star.setImageResource(R.drawable.icon_star);
				rate_layout.addView(star);
			}
			if (ad.rate % 2 != 0) {
				ImageView star = new ImageView(getActivity());
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				star.setLayoutParams(params);
				star.setImageResource(R.drawable.icon_halfstar);
				rate_layout.addView(star);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void dismissDialog() {
		try {
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int click_id = v.getId();
		// A promotion tap dismisses the dialog even with no ad; the click is only reported,
		// tracked and recorded when an ad exists.
		if (click_id == R.id.promote_layout) {
			if (ad != null) {
				if (exitListener != null) {
					exitListener.onClick(ad.id);
				}
				// Same fallback as the banner: try the Play Store first, then any handler. With
				// neither, the tap opens nothing.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(ad.market_url));
					intent.setPackage("com.android.vending");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(ad.market_url));
					try {
						startActivity(intent);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				PromoteGAUtils.getInstance().trackClick(context, ad.id, "退出推广");
				ServerData.addClickCache(context, ad.id, 0);
			}
			dismissDialog();
		} else if (click_id == R.id.btn_exit) {
			if (exitListener != null) {
				exitListener.onExit();
			}
			dismissDialog();
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		// Tracking runs after the fragment is shown and only with both a context and an ad, so the
		// no-arg construction tracks nothing; a tracking failure is swallowed.
		try {
			if (context != null && ad != null) {
				PromoteGAUtils.getInstance().trackPromoteShow(context, ad.id,
						"退出推广");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
