/*
 * Implemented by a native banner layout: provides views to fill, receives click callbacks with
 * placement id, and gives the AdMob ad-choice position.
 */
package com.cc.promote.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public interface MediationBannerAdsAdapter {
    void updateView();

    ImageView getIconImageView();

    TextView getDesView();

    TextView getTitleView();

    View getActionView();

    View getNativeLayout();

    void onAdClick(String adPlacementId);

    int getAdmobAdChoicePosition();
}
