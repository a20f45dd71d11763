/*
 * Plain public fields describing one promoted app, its links and rate.
 */
package com.cc.promote.model;

public class ExitAd {

    public String id;
    public String app_name;
    public String app_icon;
    public String description;
    public String download;
    public String market_url;
    public int rate;
}
