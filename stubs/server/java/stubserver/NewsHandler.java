/*
 * Stand-in for the news module's server (com.zz.calendar.net.Net), which cannot be had.
 * GET moduleFlag?channel=C: {"flag":bool}, on for the channels listed in news.json.
 * GET queryDay?date=yyyyMMdd&channel=C: {"list":[...]} computed from the date: that day's history
 * entries (the same month and day, else the same day of another month), the zodiac sign of the
 * date, and one entry of each other model picked by the day of the year.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsHandler implements HttpHandler {
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    // the day of each month on which the next sign starts
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private final File mDataDir;

    public NewsHandler(File dataDir) {
        mDataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/news/".length());
        Map<String, String> q = new LinkedHashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(mDataDir, "news.json").toPath()), "UTF-8"));
            JSONObject answer = new JSONObject();
            if ("moduleFlag".equals(path)) {
                boolean flag = false;
                JSONArray channels = data.getJSONArray("flagChannels");
                for (int i = 0; i < channels.length(); i++) {
                    flag |= channels.getString(i).equals(q.get("channel"));
                }
                answer.put("flag", flag);
            } else if ("queryDay".equals(path)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                format.setLenient(false);
                Calendar day = Calendar.getInstance();
                try {
                    day.setTime(format.parse(String.valueOf(q.get("date"))));
                } catch (ParseException e) {
                    StubServer.send(ex, 400, "application/json; charset=utf-8", error("bad date " + q.get("date")));
                    return;
                }
                answer.put("list", queryDay(data, day));
            } else {
                StubServer.send(ex, 404, "application/json; charset=utf-8", error("unknown " + path));
                return;
            }
            StubServer.send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            StubServer.send(ex, 500, "application/json; charset=utf-8", error(e.toString()));
        }
    }

    private static JSONArray queryDay(JSONObject data, Calendar day) throws JSONException {
        int month = day.get(Calendar.MONTH) + 1;
        int dom = day.get(Calendar.DAY_OF_MONTH);
        String monthDay = String.format("%02d-%02d", month, dom);
        JSONArray history = data.getJSONArray("history");
        List<JSONObject> exact = new ArrayList<JSONObject>();
        List<JSONObject> sameDay = new ArrayList<JSONObject>();
        for (int i = 0; i < history.length(); i++) {
            JSONObject h = history.getJSONObject(i);
            if (h.getString("date").equals(monthDay)) {
                exact.add(h);
            } else if (h.getString("date").endsWith(monthDay.substring(2))) {
                sameDay.add(h);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject h : exact.isEmpty() ? sameDay : exact) {
            list.put(entry("history", "历史", h.getString("content")));
        }
        String sign = SIGNS[dom < SIGN_START[month - 1] ? month - 1 : month];
        list.put(entry("xingzuo", "星座", sign));

        // one entry of each other model, a different one each day
        Map<String, List<JSONObject>> others = new LinkedHashMap<String, List<JSONObject>>();
        JSONArray all = data.getJSONArray("others");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (!others.containsKey(o.getString("model"))) {
                others.put(o.getString("model"), new ArrayList<JSONObject>());
            }
            others.get(o.getString("model")).add(o);
        }
        for (List<JSONObject> entries : others.values()) {
            JSONObject o = entries.get(day.get(Calendar.DAY_OF_YEAR) % entries.size());
            list.put(entry(o.getString("model"), o.getString("type_name"), o.getString("content")));
        }
        return list;
    }

    private static JSONObject entry(String model, String typeName, String content) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("type_name", typeName);
        body.put("showType", 0);
        body.put("content", content);
        JSONObject entry = new JSONObject();
        entry.put("model", model);
        entry.put("body", body);
        return entry;
    }

    private static byte[] error(String message) throws IOException {
        return ("{\"error\":" + JSONObject.quote(message) + "}").getBytes("UTF-8");
    }
}
