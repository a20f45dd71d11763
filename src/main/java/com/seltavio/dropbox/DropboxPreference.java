/*
 * Single store for Dropbox link state in the private "Dropbox" SharedPreferences file: access
 * token, account display name and pending link request code. Writes use apply, so later reads see
 * a new value at once while the disk write finishes in the background.
 */
package com.seltavio.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class DropboxPreference {

    /**
     * The instance is created on the first getInstance call, and class initialization keeps two
     * threads from creating two instances.
     */
    private static class DropboxPreferenceContainer {
        public static DropboxPreference instance = new DropboxPreference();
    }

    public static DropboxPreference getInstance(){
        return DropboxPreferenceContainer.instance;
    }

    private SharedPreferences getPreference(Context context){
        return context.getSharedPreferences("Dropbox", Context.MODE_PRIVATE);
    }

    public String getAccessToken(Context context){
        // Returns null when never set, while unlink stores ""; callers use TextUtils.isEmpty so
        // both count as unlinked.
        return getPreference(context).getString("AccessToken", null);
    }

    public void setAccessToken(Context context, String accessToken){
        getPreference(context).edit().putString("AccessToken", accessToken).apply();
    }

    public String getCurrentAccount(Context context){
        return getPreference(context).getString("CurrentUser", null);
    }

    public void setCurrentAccount(Context context, String dropboxName){
        getPreference(context).edit().putString("CurrentUser", dropboxName).apply();
    }

    public int getLinkType(Context context){
        return getPreference(context).getInt("LinkType", 0);
    }

    public void setLinkType(Context context, int linkType){
        getPreference(context).edit().putInt("LinkType", linkType).apply();
    }

    public Map<String, ?> getMap(Context context){
        return getPreference(context).getAll();
    }


    /**
     * Copies back only the token and the account name; the link type is not restored. Both values
     * are cast to String.
     */
    public void restorePreference(Context context, Map<String, ?> map){
        if(map != null){
            SharedPreferences.Editor editor = getPreference(context).edit();
            if(map.containsKey("AccessToken")){
                String accessToken = (String)map.get("AccessToken");
                editor.putString("AccessToken", accessToken);
            }
            if(map.containsKey("CurrentUser")){
                String currentUser = (String)map.get("CurrentUser");
                editor.putString("CurrentUser", currentUser);
            }
            editor.apply();
        }
    }


}
