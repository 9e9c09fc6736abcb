// Stand-in for the engine's Lua side (the JNI natives Java calls into): records and prints each call.
package com.mitalio.jniHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LuaJavaDelegate {

    /** Every call received, in order: "name" or "name:argument", e.g. "nativeLogin:{...}". */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static void nativePostUpdate(String json) {
        record("nativePostUpdate", json);
    }

    public static void nativeLogin(String json) {
        record("nativeLogin", json);
    }

    public static void nativeLogout() {
        record("nativeLogout", null);
    }

    public static void nativePay(String json) {
        record("nativePay", json);
    }

    private static void record(String name, String arg) {
        calls.add(arg == null ? name : name + ":" + arg);
        System.out.println("[Lua] " + name + (arg == null ? "" : " " + arg));
    }
}
