package com.veldatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.initial.InitManager;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class InitManagerTest extends SdkTestBase {

    @Test
    public void basicSettingsComeFromTheServer() throws Exception {
        GlobalSettings settings = GlobalSettings.getInstance();
        settings.init(activity);
        settings.setSdkType(Constants.SDK_TYPE.UNION_V3);
        Constants.BASE_URL = Constants.getHost(settings.getSdkType());
        settings.setAppId(server.game.appId);
        settings.setAppKey(server.game.appKey);
        server.game.adMobIds.put("reward_1", "ca-app-pub-1/1");
        final Map<String, Object>[] result = new Map[1];
        InitManager.getInstance().init();
        InitManager.getInstance().getBasicSetting("ja", new OperateCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> resultObj) {
                result[0] = resultObj;
            }

            @Override
            public void onFailure(String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> result[0] != null);
        assertEquals("ja", result[0].get("lang"));
        assertEquals(server.game.officialSite, result[0].get("gameOfficialSite"));
        assertEquals(false, result[0].get("openThirdPartyPay"));
        HashMap<String, String> expected = new HashMap<>();
        expected.put("reward_1", "ca-app-pub-1/1");
        assertEquals(expected, result[0].get("adMobIdMapping"));
        assertTrue(server.requests("sdk.game.setting").size() == 1);
    }
}
