/*
 * Decodes a caller-given list of drawable resources into one bitmap list that particles pick from
 * by index. setBitmaps recycles any earlier set before it loads, and destroy recycles every bitmap
 * and empties the list.
 */
package com.cc.promote.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class BitmapsFactory {

    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private Context context;

    public BitmapsFactory(Context context, int[] resIds){
        this.context=context;
        setBitmaps(resIds);
    }

    public int getBitmapCount() {
        return bitmaps.size();
    }

    public Bitmap getBitmap(int index) {
        return bitmaps.get(index);
    }

    public void setBitmaps(int[] resIds) {

        if(resIds==null || resIds.length==0){
            throw new IllegalStateException("You must declare the resources");
        }
        // Clearing first makes a second setBitmaps call replace the set instead of appending to
        // it.
        destroy();
        for (int resId : resIds) {
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                bitmaps.add(bitmap);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void destroy() {
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
