/*
 * Keeps a game version string in the cache file game_version.txt, as a JSON object under the key
 * "version". getNewGameVersion reads it; when nothing usable is stored, it falls back to the app's
 * version name, or to "1.1.0" if that lookup throws, and writes the fallback back so later reads
 * find it. setNewGameVersion merges into whatever object the file already holds, keeping its other
 * keys.
 */
package demo.game;

import android.content.Context;

import demo.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class VersionConfig {

    private static String  _version              = "1.1.0";   //读取应用版本失败时使用的默认版本号

    private static String         _fileName           = "game_version.txt";

    //---------------------------------------------game version ------------------------------------------------


    private static String defaultVersion(Context context) {
        try {
            return CommonUtils.getAppVersionName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _version;
    }

    public static void setNewGameVersion(Context context, String version) {
        try {
            Map   map;
            String versionJson = CommonUtils.readCacheData(context, _fileName);
            // A null read means nothing is stored yet, so a fresh map is started; any failure
            // while reading, parsing or saving is only printed.
            if (versionJson != null) {
                map = CommonUtils.jsonStrToObject(versionJson);
            } else {
                map = new HashMap();
            }
            map.put("version", version);
            String json = CommonUtils.ObjectTojsonStr(map);
            CommonUtils.saveCacheData(context, _fileName, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getNewGameVersion(Context context) {
        String  version = "";
        try{
            String versionJson = CommonUtils.readCacheData(context, _fileName);
            if(versionJson != null){
                Map map        = CommonUtils.jsonStrToObject(versionJson);
                version        = map.get("version").toString();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // For example, with no file the read gives null and version stays ""; if the app version
        // name is "2.0.3", that value is saved and returned.
        if(version == null || version.equals("")){
            version = defaultVersion(context);
            setNewGameVersion(context,version);
        }
        return version;
    }
}
