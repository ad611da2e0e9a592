// Stand-in for the Umeng social SDK's settings class (com.umeng.socialize.Config), which no
// registry serves.
package com.umeng.socialize;

public class Config {
    public static String REDIRECT_URL;
}
