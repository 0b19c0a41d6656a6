/*
 * Holds one channel's configuration read from a JSON object: identity, client version, update and
 * review settings, optional extra properties, and one ChannelZoneBean for each entry of the
 * "regions" array. A caller creates an instance and calls write with the channel JSON, and every
 * field keeps its default until then. A missing or mistyped required key stops parsing at that
 * point; it is logged and thrown on to the caller, which then does not use the channel.
 */
package game;

import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBean {
    /**
     * Only write fills this list, and it appends, so calling write twice on one instance leaves
     * both sets of regions in it.
     */
    public Vector<ChannelZoneBean> channelZones = new Vector<>();
    public int channelId = 0;
    public String channelName = "";
    public String clientFileUrl = "";
    public int clientUpdateType = 0;
    public String appClientId ="";
    public String appClientKey = "";
    public String appClientType = "";
    public String clientVersion = "0.0.0";
    public int clientVersion1 = 0;
    public int clientVersion2 = 0;
    public int clientVersion3 = 0;
    public boolean review = false;
    public String reviewType = "";
    public JSONObject properties = null;

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        // The split is on literal dots, so "1.0.38" gives 1, 0 and 38. With fewer than three parts
        // the numeric fields keep their earlier values. A non-numeric part throws
        // NumberFormatException, which write logs and throws on.
        String[] versionParts = clientVersion.split("\\.");
        if(versionParts != null && versionParts.length > 2) {
            clientVersion1 = Integer.parseInt(versionParts[0]);
            clientVersion2 = Integer.parseInt(versionParts[1]);
            clientVersion3 = Integer.parseInt(versionParts[2]);
        }
    }

    private void addChannelZone(ChannelZoneBean channelZone){
        channelZones.add(channelZone);
    }

    public void write(JSONObject object) throws JSONException {
        try {
            channelId = object.getInt("channelId");
            channelName = object.getString("channelName");
            setClientVersion(object.getString("clientVersion"));
            // An absent clientFileUrl keeps its previous value, while an absent reviewType or
            // properties is reset to empty or null.
            if(object.has("clientFileUrl"))
                clientFileUrl = object.getString("clientFileUrl");
            clientUpdateType = object.getInt("clientUpdateType");
            review = object.getBoolean("review");
            if(object.has("reviewType"))
                reviewType = object.getString("reviewType");
            else reviewType = "";
            if(object.has("properties"))
                properties = object.getJSONObject("properties");
            else properties = null;

            // Regions are added in array order; a broken region is not added and fails the write.
            JSONArray regionJa = object.getJSONArray("regions");
            for (int i = 0; i < regionJa.length(); i++) {
                JSONObject joRegion = (JSONObject) regionJa.get(i);
                ChannelZoneBean channelZone = new ChannelZoneBean();
                channelZone.write(joRegion);
                addChannelZone(channelZone);
            }
        }catch (Exception e) {
            Log.e("ChannelBean", ">>>>> write: " + e.toString());
            throw e;
        }
    }
}
