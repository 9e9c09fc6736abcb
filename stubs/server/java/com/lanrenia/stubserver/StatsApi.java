/*
 * A small working replacement for the statistics servers of ServerConfig (tg.stats.example,
 * ocean.cps.partner.example), which can't be had here: it records every report it receives on a path
 * that the app's reporters post to, and refuses one that lacks a field its reporter always sends.
 */
package com.lanrenia.stubserver;

import com.lanrenia.stubserver.Http.Req;
import com.lanrenia.stubserver.Http.Res;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class StatsApi {

    static final String TG_HOST = "tg.stats.example";
    static final String OCEAN_HOST = "ocean.cps.partner.example";

    /** host + path of each report -> the fields its reporter sends whatever its caller passes. */
    private static final Map<String, String[]> REQUIRED = new HashMap<>();

    static {
        paths(TG_HOST + "/mtj/index.php/", "device", "detail", "purchase", "event", "amount");
        paths(TG_HOST + "/mcv_third/index.php/", "device", "start", "pay", "order", "purchase", "event", "amount", "status");
        paths(TG_HOST + "/h5tj/index.php/", "device");
        paths(OCEAN_HOST + "/", "device", "login", "register", "event", "order", "purchase", "detail", "amount", "status");
        REQUIRED.put(TG_HOST + "/mcv_third/index.php/status", new String[] {"sign", "days"});
        REQUIRED.put(OCEAN_HOST + "/status", new String[] {"sign", "days"});
        REQUIRED.put(OCEAN_HOST + "/login", new String[] {"sign", "step"});
        REQUIRED.put(OCEAN_HOST + "/register", new String[] {"sign", "step"});
        REQUIRED.put(OCEAN_HOST + "/event", new String[] {"sign", "type"});
    }

    private static void paths(String prefix, String... events) {
        for (String event : events) {
            REQUIRED.put(prefix + event, new String[] {"sign"});
        }
    }

    private final Store store;

    StatsApi(Store store) {
        this.store = store;
    }

    Res handle(Req req) throws Exception {
        String[] required = REQUIRED.get(req.host + req.path);
        if (!"POST".equals(req.method) || required == null) {
            return Res.notFound();
        }
        String missing = req.missing(required);
        if (missing != null) {
            return new Res(400, "application/json; charset=utf-8", new JSONObject().put("code", 1)
                    .put("msg", "missing field " + missing).toString().getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> report = new LinkedHashMap<>();
        report.put("host", req.host);
        report.put("path", req.path);
        req.fields.forEach(report::putIfAbsent);
        store.addReport(report);
        return Res.json(new JSONObject().put("code", 0).put("msg", "ok"));
    }
}
