// Stand-in for the engine's GameHelper: the package (fix) version the engine build carries.
package com.mitalio.jniHelper;

public class GameHelper {

    public static String getFixVersion() {
        return "1";
    }
}
