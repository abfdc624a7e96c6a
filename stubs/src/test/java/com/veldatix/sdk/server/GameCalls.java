// Part of the SDK server stand-in: the game calls (basic settings, game info, switches, first
// start of a device, role data).
package com.veldatix.sdk.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class GameCalls {

    static void register(final SdkServer server) {
        final SdkServer.Game game = server.game;
        server.on("sdk.game.setting", request -> {
            JSONArray adMobIds = new JSONArray();
            for (Map.Entry<String, String> id : game.adMobIds.entrySet()) {
                adMobIds.put(new JSONObject().put("cpId", id.getKey()).put("googleId", id.getValue()));
            }
            return new JSONObject()
                    .put("lang", request.data.getString("lang"))
                    .put("gameOfficialSite", game.officialSite)
                    .put("facebookFansPage", game.facebookFansPage)
                    .put("thirdpartyPay", game.thirdpartyPay)
                    .put("adMobIds", adMobIds);
        });
        server.on("sdk.game.getGameInfo", request -> new JSONObject()
                .put("appid", game.appId)
                .put("channel", request.data.optString("channel")));
        server.on("sdk.game.switchState", request -> new JSONObject()
                .put("thirdpartyPay", game.thirdpartyPay));
        final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
        server.on("sdk.game.initsdk", request -> {
            devices.put(request.data.optString("udid"), request.data);
            return new JSONObject().put("devices", devices.size());
        });
        server.on("sdk.game.enterGame", request -> {
            SdkServer.require(request, "uid", "roleID", "serverID");
            if (server.accounts.byUid(request.data.getString("uid")) == null) {
                throw new SdkServer.Failure("no such user");
            }
            server.roles.put(request.data.getString("uid"), request.data);
            return new JSONObject();
        });
    }
}
