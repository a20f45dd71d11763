/*
 * Extends the SDK's AdView so that destroy also calls a no-argument method named sortChildren,
 * which is looked up once by reflection in the constructor.
 */
package com.cc.promote.fanads;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.reflect.Method;

public class NonLeakFacebookAdView extends AdView {
    private Method sortChildrenMethod;

    public NonLeakFacebookAdView(Context context, String placementId, AdSize size) {
        super(context, placementId, size);
        sortChildrenMethod = getDeclaredMethod(this, "sortChildren");
    }

    @Override
    public void destroy() {
        // Exceptions from super.destroy or the reflective call are printed and swallowed; if
        // super.destroy throws, sortChildren is skipped.
        try {
            super.destroy();
            if (sortChildrenMethod != null) {
                sortChildrenMethod.setAccessible(true);
                sortChildrenMethod.invoke(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Method getDeclaredMethod(Object object, String methodName) {
        Method method = null;
        // Walks from the runtime class up to, but not including, Object, and returns the first
        // match.
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName);
                return method;
            } catch (Exception e) {
                //找不到时不抛出，继续在父类中查找
            }
        }
        return null;
    }
}
