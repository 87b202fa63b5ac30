/*
 * Static ad-unit configuration for the GroMore setup in GMAdManager, which reads these fields
 * through its accessor methods and in buildConfig. The fields are public and non-final, so values
 * set at runtime before those reads take effect.
 */
package demo.game;

public class SDKConfig {
    public static  int      os;

    //---------------GroMore----------------
    public static String   gm_appId                  = "YOUR_GM_APP_ID";
    public static String   gm_rewardId               = "YOUR_GM_REWARD_ID";

    /**
     * Entries are labelled with the same a, b and c names that GMAdManager.group returns, in that
     * order.
     */
    public static String[] gm_fullVideoId            = {"",//a
                                                        "",//b
                                                        ""//c
    };

    public static String[] gm_interstitialId         = {"",//a
                                                        "",//b
                                                        ""//c
    };

    public static String[] gm_interstitialFullId     = {"",//a
                                                        "",//b
    };

    public static String[] gm_nativeId               = {"",//a
                                                        "",//b
                                                        ""//c
    };

    /**
     * A single entry, unlike the labelled a/b/c arrays above.
     */
    public static String[] gm_bannerId               = {""};

    public static String   gm_splashId               = "";


    //---------------CSJ Splash----------------
    //CSJ 开屏 AppId
    public static String   tt_splash_appId            = "";
    //开屏ADN ID
    public static String   tt_splash_adnId            = "";



}
