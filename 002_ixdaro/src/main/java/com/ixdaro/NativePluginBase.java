/*
 * Defines the contract the game calls into: abstract store, review and leaderboard operations that
 * subclasses implement, plus the shared way back to the game. doInit, doCallback and doEvent all
 * go through send, which wraps one id and the data into a single JSON message and hands it to
 * UnityPlayer.UnitySendMessage. Callback ids come from the game and are sent back unchanged, so
 * the game can match each reply to its request.
 */
package com.ixdaro;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plug-in as the game sees it. Results go back to the game object {@link #RECEIVER} through
 * UnityPlayer.UnitySendMessage: callbacks as OnCallback({"callback": id, "data": {...}}) and events
 * as OnEvent({"event": name, "data": {...}}); a callback without data is a failure.
 */
public abstract class NativePluginBase {
    public static final String RECEIVER = "NativePlugin";

    public abstract JSONObject getConfig();

    public abstract String getMarketURL();

    /** Tells the game that the plug-in is ready, with its config. */
    public void doInit(int callback) {
        // The config is sent as the data, so a null from getConfig would reach the game as a
        // failure callback.
        doCallback(callback, getConfig());
    }

    public abstract void doCheckGoogleOrder(int callback);

    public abstract void doOrder(String jsonParams, int callback);

    public abstract void doRestore(String jsonParams, int callback);

    public abstract void doCheckSubscription(String jsonParams, int callback);

    public abstract void doUpdatePrice(String itemsInfo);

    public abstract void doReview();

    public abstract void doInitLeaderboard();

    public abstract void doShowLeaderboard(String lid);

    public abstract void doReportLeaderboard(String lid, String score);

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public abstract void onResume();

    public void doCallback(int callback, JSONObject data) {
        send("OnCallback", "callback", callback, data);
    }

    public void doEvent(String name, JSONObject data) {
        send("OnEvent", "event", name, data);
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so a null data yields a
     * message that carries only the id, which is the failure form the game expects. A failed put
     * is only logged, and the message is sent anyway with whatever fields were set.
     */
    private void send(String method, String key, Object id, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            message.put(key, id);
            message.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(RECEIVER, method, message.toString());
    }
}
