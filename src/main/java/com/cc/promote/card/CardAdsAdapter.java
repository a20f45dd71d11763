/*
 * Declares the views a card ad must expose: cover, icon, title, description, action button, root,
 * per-network native layouts and ad-choice view. It also declares callbacks for clicks,
 * layout-mode switching, refresh and cover size changes.
 */
package com.cc.promote.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.utils.SlideShineButton;

public abstract class CardAdsAdapter {

    public abstract ImageView getCoverImageView();
    public abstract ImageView getIconImageView();
    public abstract TextView getTitleView();
    public abstract TextView getDesView();
    public abstract SlideShineButton getActionView();
    public abstract View getRootLayout();
    public abstract View getAdmobNativeLayout();
    public abstract View getFanNativeLayout();
    public abstract View getAdChoice();
    public abstract void onAdClick(final String source);
    /**
     * Takes whether the advanced native layout should be used and returns a boolean whose meaning
     * each subclass defines.
     */
    public abstract boolean switchLayoutMode(boolean shouldUseAdvancedNative);
    public abstract void updateView();
    public abstract void onCoverImageSizeChange(int width, int height);
}
