/*
 * Parses one region entry of a channel's JSON into its id, name, first-region flag, assets URL and
 * a server version split into three numbers. ChannelBean.write creates one instance per region and
 * calls write on it; a missing or mistyped key is logged and thrown on, so the region is not added.
 */
package game;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelZoneBean {
    public int bigZoneId = 0;
    public String bigZoneName = "";
    public boolean isFirst = false;
    public String clientAssetsUrl = "";
    public String gameVersion = "0.0.0.0";
    public int gameVersion1 = 0;
    public int gameVersion2 = 0;
    public int gameVersion3 = 0;

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
        String versionParts[] = gameVersion.split("\\.");
        if(versionParts != null && versionParts.length > 2) {
            gameVersion1 = Integer.parseInt(versionParts[0]);
            gameVersion2 = Integer.parseInt(versionParts[1]);
            gameVersion3 = Integer.parseInt(versionParts[2]);
        }
    }

    public void write(JSONObject object) throws JSONException {
        try {
            bigZoneId = object.getInt("regionId");
            bigZoneName = object.getString("regionName");
            // Only the integer 1 counts as true; 0 or 2 give false.
            isFirst = (object.getInt("isFirst") == 1);
            setGameVersion(object.getString("serverVersion"));
            clientAssetsUrl = object.getString("clientAssetsUrl");
            if(! clientAssetsUrl.substring(clientAssetsUrl.length() - 1).equals("/")) {
                clientAssetsUrl += "/";
            }
        }catch (Exception e) {
            Log.e("ChannelBean", ">>>>> write: " + e.toString());
            throw e;
        }
    }
}
