/*
 * Decodes a fixed set of drawable resources into bitmaps once, in the constructor, and hands them
 * out by index until destroy recycles them and empties the list. Unlike BitmapsFactory, it has no
 * method that reloads the set after destroy.
 */
package com.cc.promote.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cc.promote.R;

import java.util.ArrayList;

public class ParticaleBitmapFactory {
    /**
     * The order here is the index order seen through getBitmap, minus any resource that fails to
     * decode.
     */
    private static final int[] resIds = {
            R.drawable.q4,
            R.drawable.q5,
            R.drawable.q6,
            R.drawable.q7,
            R.drawable.q8,
            R.drawable.q9,
            R.drawable.qa,
            R.drawable.qb,
            R.drawable.qc,
            R.drawable.qd,
            R.drawable.qe,
            R.drawable.qf,
            R.drawable.qg,
            R.drawable.qh,
            R.drawable.qi,
            R.drawable.qj,
            R.drawable.qk,
            R.drawable.ql,
            R.drawable.qm,
            R.drawable.qn,
            R.drawable.qo,
            R.drawable.qp,
    };
    private ArrayList<Bitmap> bitmaps = new ArrayList<>(resIds.length);

    public ParticaleBitmapFactory(Context context) {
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

    public int getBitmapCount() {
        return bitmaps.size();
    }

    public Bitmap getBitmap(int index) {
        return bitmaps.get(index);
    }

    public void destroy() {
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
