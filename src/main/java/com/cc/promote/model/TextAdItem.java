/*
 * Promotion item that adds display text to the base market link.
 */
package com.cc.promote.model;

public class TextAdItem extends BaseAdItem {
    public String show_text = "";
}
