/*
 * A small working replacement for the statistics servers of ServerConfig (tg.stats.example,
 * ocean.cps.partner.example), which can't be had here: it records every report it receives.
 */
package com.lanrenia.stubserver;

import com.lanrenia.stubserver.Http.Req;
import com.lanrenia.stubserver.Http.Res;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class StatsApi {

    static final String TG_HOST = "tg.stats.example";
    static final String OCEAN_HOST = "ocean.cps.partner.example";

    private final Store store;

    StatsApi(Store store) {
        this.store = store;
    }

    Res handle(Req req) throws Exception {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("host", req.host);
        report.put("path", req.path);
        req.fields.forEach(report::putIfAbsent);
        store.addReport(report);
        return Res.json(new JSONObject().put("code", 0).put("msg", "ok"));
    }
}
