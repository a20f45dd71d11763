/*
 * Base class for promoted-app items: doPromote opens market_url in the com.android.vending app,
 * falls back to any app that can view the link, and then records the click.
 */
package com.cc.promote.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cc.promote.data.ServerData;
import com.cc.promote.utils.PromoteGAUtils;

public class BaseAdItem {

    public String market_url = "";
    public String package_str = "";

    public OnPromoteListener listener;

    public void setOnPromoteListener(OnPromoteListener listener) {
        this.listener = listener;
    }

    public void doPromote(Context context) {
        try {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse(market_url));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception eee) {
            try {
                eee.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(market_url));
                context.startActivity(intent);
            } catch (Exception ee) {
                ee.printStackTrace();
                return;
            }
        }
        // Runs only after a launch succeeded; errors from the listener or tracking are caught so
        // they never reach the caller.
        try {
            if (listener != null) {
                listener.onPromote(package_str);
            }
            PromoteGAUtils.getInstance().trackClick(context, package_str, "设置底部");
            ServerData.addClickCache(context, package_str, 2);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public interface OnPromoteListener {
        void onPromote(String packageName);
    }
}
