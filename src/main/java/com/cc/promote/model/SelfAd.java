/*
 * Plain public fields describing one promoted app, including cover image and action text.
 */
package com.cc.promote.model;

public class SelfAd {

    public String id;
    public String app_name;
    public String app_icon;
    public String app_cover;
    public String description;
    public String action_text;
    public String market_url;
}
