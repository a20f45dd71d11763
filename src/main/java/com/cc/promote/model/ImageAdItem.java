/*
 * Promotion item that adds an image URL to the base market link.
 */
package com.cc.promote.model;

public class ImageAdItem extends BaseAdItem {
    public String img_url = "";
}
