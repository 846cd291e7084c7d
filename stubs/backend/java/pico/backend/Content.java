/*
 * Stand-in for the content the Pico backend serves from its own data (level tables, guide
 * messages, outdoor air and weather, forecasts, policies, store/FAQ URLs). Everything is read from
 * the small data files in resources/pico/backend/ (levels.json, guides.json, stations.json,
 * texts.json) and computed from the request: readings, lang, coordinates and time window.
 */
package pico.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Content {
    /** Item names in app data-type order (DetailGuideMsg.DATA_TYPE_NAME_ARRAY). */
    static final String[] ITEMS = {"pm10", "pm25", "temperature", "humid", "tvoc", "co2", "uv", "o3"};
    static final DateTimeFormatter ZONED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    static final int MAX_FORECAST_HOURS = 240;

    static final class Station {
        String name, address, zoneText;
        double lat, lon, pm25, pm10, o3, uvMax, tempMean, tempSeason, tempDay, humid;
        ZoneOffset zone;
    }

    private final JsonArray tables;
    private final Map<String, JsonObject> tableByItem = new HashMap<>();
    private final JsonObject guides, texts, sky;
    private final List<Station> stations = new ArrayList<>();
    private final double[] pmProfile = new double[24];

    Content() {
        tables = load("levels.json").getAsJsonArray("Tables");
        for (JsonElement t : tables) tableByItem.put(t.getAsJsonObject().get("Item").getAsString(), t.getAsJsonObject());
        guides = load("guides.json");
        texts = load("texts.json");
        JsonObject st = load("stations.json");
        sky = st.getAsJsonObject("Sky");
        JsonArray prof = st.getAsJsonArray("PmProfile");
        for (int i = 0; i < 24; i++) pmProfile[i] = prof.get(i).getAsDouble();
        for (JsonElement e : st.getAsJsonArray("Stations")) {
            JsonObject o = e.getAsJsonObject();
            Station s = new Station();
            s.name = o.get("Name").getAsString();
            s.address = o.get("Address").getAsString();
            s.zoneText = o.get("Zone").getAsString();
            s.zone = ZoneOffset.of(s.zoneText.substring(0, 3) + ":" + s.zoneText.substring(3));
            s.lat = o.get("Lat").getAsDouble();
            s.lon = o.get("Lon").getAsDouble();
            s.pm25 = o.get("Pm25").getAsDouble();
            s.pm10 = o.get("Pm10").getAsDouble();
            s.o3 = o.get("O3").getAsDouble();
            s.uvMax = o.get("UvMax").getAsDouble();
            s.tempMean = o.get("TempMean").getAsDouble();
            s.tempSeason = o.get("TempSeason").getAsDouble();
            s.tempDay = o.get("TempDay").getAsDouble();
            s.humid = o.get("Humid").getAsDouble();
            stations.add(s);
        }
    }

    private static JsonObject load(String file) {
        try (InputStream in = Content.class.getResourceAsStream(file)) {
            if (in == null) throw new IllegalStateException("missing resource pico/backend/" + file);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "KR" (country) or "ko" (language) selects Korean, anything else English. */
    static String lang(String lang) {
        return lang != null && (lang.trim().equalsIgnoreCase("KR") || lang.trim().equalsIgnoreCase("ko")) ? "KR" : "EN";
    }

    static String num(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? String.valueOf((long) v) : String.valueOf(v);
    }

    static String one(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    static String round(double v) {
        return String.valueOf(Math.round(v));
    }

    // ---------------------------------------------------------------- level table

    JsonArray levelTable(String lang) {
        String l = lang(lang);
        JsonArray out = new JsonArray();
        for (JsonElement e : tables) {
            JsonObject t = e.getAsJsonObject();
            JsonArray levels = t.getAsJsonArray("Levels"), colors = t.getAsJsonArray("Colors");
            JsonArray stageNames = t.getAsJsonObject("Stages").getAsJsonArray(l);
            JsonArray infos = new JsonArray();
            for (int i = 0; i < levels.size(); i++) {
                JsonArray lv = levels.get(i).getAsJsonArray();
                String hex = colors.get(i).getAsString();
                int rgb = Integer.parseInt(hex.substring(1), 16);
                infos.add(BackendServer.obj("Level", String.valueOf(i + 1), "Start", num(lv.get(0).getAsDouble()),
                        "End", num(lv.get(1).getAsDouble()),
                        "Color", ((rgb >> 16) & 255) + "," + ((rgb >> 8) & 255) + "," + (rgb & 255),
                        "ShortDescription", stageNames.get(lv.get(2).getAsInt()).getAsString()));
            }
            out.add(BackendServer.obj("Id", t.get("Id").getAsString(), "Name", t.getAsJsonObject("Name").get(l).getAsString(),
                    "LevelInfo", infos));
        }
        return out;
    }

    /** Stage index (see levels.json "Stages") of a reading: the highest level whose Start <= value. */
    int stage(String item, double v) {
        JsonArray levels = tableByItem.get(item).getAsJsonArray("Levels");
        int idx = 0;
        for (int i = 0; i < levels.size(); i++) if (v >= levels.get(i).getAsJsonArray().get(0).getAsDouble()) idx = i;
        return levels.get(idx).getAsJsonArray().get(2).getAsInt();
    }

    private String itemName(String item, String l) {
        return tableByItem.get(item).getAsJsonObject("Name").get(l).getAsString();
    }

    // ---------------------------------------------------------------- guides

    JsonObject simpleGuide(JsonObject p) {
        String l = lang(BackendServer.str(p, "lang"));
        JsonObject info = new JsonObject();
        for (String item : ITEMS) {
            Double v = BackendServer.dbl(p, item);
            JsonArray list = new JsonArray();
            if (v == null) {
                list.add(String.format(guides.getAsJsonObject("NoData").get(l).getAsString(), itemName(item, l)));
            } else {
                JsonArray byStage = guides.getAsJsonObject("Simple").getAsJsonObject(item).getAsJsonArray(l);
                list.addAll(byStage.get(Math.min(stage(item, v), byStage.size() - 1)).getAsJsonArray());
            }
            info.add(item, list);
        }
        return info;
    }

    JsonArray detailGuide(JsonObject p) {
        String l = lang(BackendServer.str(p, "lang"));
        JsonObject tpl = guides.getAsJsonObject("Detail").getAsJsonObject(l);
        Station st = nearest(BackendServer.dbl(p, "latitude"), BackendServer.dbl(p, "longitude"));
        double[] outside = weatherAt(st, LocalDateTime.now(st.zone));
        JsonArray out = new JsonArray();
        for (String item : ITEMS) {
            Double v = BackendServer.dbl(p, item);
            JsonObject o = BackendServer.obj("Item", item);
            for (String sit : new String[]{"Indoor", "Outdoor", "Office", "Car"}) {
                JsonArray list = new JsonArray();
                if (v == null) {
                    list.add(String.format(guides.getAsJsonObject("NoData").get(l).getAsString(), itemName(item, l)));
                } else {
                    JsonObject t = tableByItem.get(item);
                    int stage = stage(item, v);
                    int sev = t.getAsJsonArray("Severity").get(stage).getAsInt();
                    String stageName = t.getAsJsonObject("Stages").getAsJsonArray(l).get(stage).getAsString();
                    list.add(String.format(tpl.getAsJsonArray(sit).get(sev).getAsString(), itemName(item, l),
                            l.equals("EN") ? stageName.toLowerCase(Locale.ROOT) : stageName, num(v)));
                }
                if (sit.equals("Outdoor") && (item.equals("pm25") || item.equals("pm10"))) {
                    list.add(String.format(guides.getAsJsonObject("OutdoorNote").get(l).getAsString(), st.name,
                            round(outside[0]), round(outside[1])));
                }
                o.add(sit, list);
            }
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- outdoor model

    /** Nearest station; missing coordinates or (0,0) (no fix) give the first station in the file. */
    Station nearest(Double lat, Double lon) {
        if (lat == null || lon == null || (lat == 0 && lon == 0)) return stations.get(0);
        Station best = stations.get(0);
        double bestD = Double.MAX_VALUE;
        for (Station s : stations) {
            double d = distKm(lat, lon, s.lat, s.lon);
            if (d < bestD) { bestD = d; best = s; }
        }
        return best;
    }

    static double distKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Two deterministic draws per station and day: [0] sky, [1] level factor. */
    private static double[] dayDraw(Station s, LocalDate d) {
        long h = s.name.hashCode() * 0x9E3779B97F4A7C15L + d.toEpochDay() * 0xC2B2AE3D27D4EB4FL;
        double[] out = new double[2];
        for (int i = 0; i < 2; i++) {
            h += 0x9E3779B97F4A7C15L;
            long z = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            out[i] = ((z ^ (z >>> 31)) >>> 11) * 0x1.0p-53;
        }
        return out;
    }

    static String skyOf(Station s, LocalDate d) {
        double r = dayDraw(s, d)[0];
        return r < 0.55 ? "sunny" : r < 0.85 ? "cloudy" : "rain";
    }

    /** Sunrise and sunset in local hours (declination approximation, no equation of time). */
    static double[] sun(Station s, LocalDate d) {
        double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + d.getDayOfYear()) / 365.0));
        double c = -Math.tan(Math.toRadians(s.lat)) * Math.tan(decl);
        double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, c)))) / 15.0;
        double noon = 12 - (s.lon - 15.0 * s.zone.getTotalSeconds() / 3600.0) / 15.0;
        return new double[]{noon - half, noon + half};
    }

    /** Outdoor values at a station-local time: {pm25, pm10, o3, uv, temperature, humid}. */
    double[] weatherAt(Station s, LocalDateTime t) {
        LocalDate d = t.toLocalDate();
        double h = t.getHour() + t.getMinute() / 60.0;
        double[] draw = dayDraw(s, d);
        String sky = skyOf(s, d);
        boolean rain = sky.equals("rain");
        double f = (0.7 + 0.6 * draw[1]) * (rain ? 0.6 : 1.0) * pmProfile[t.getHour()];
        double season = Math.cos(2 * Math.PI * (d.getDayOfYear() - 200) / 365.0);
        double temp = s.tempMean + s.tempSeason * season + s.tempDay * Math.cos(2 * Math.PI * (h - 15) / 24)
                + (draw[1] - 0.5) * 4 - (rain ? 2 : 0);
        double humid = Math.max(10, Math.min(100, s.humid + 12 * Math.cos(2 * Math.PI * (h - 5) / 24) + (rain ? 20 : 0)));
        double[] sn = sun(s, d);
        double uv = h <= sn[0] || h >= sn[1] ? 0 : s.uvMax * (0.75 + 0.25 * season) * Math.sin(Math.PI * (h - sn[0]) / (sn[1] - sn[0]))
                * (sky.equals("sunny") ? 1.0 : rain ? 0.3 : 0.6);
        double o3 = s.o3 * (0.4 + Math.max(0, Math.sin(Math.PI * (h - 8) / 12))) * (rain ? 0.6 : 1.0);
        return new double[]{s.pm25 * f, s.pm10 * f, o3, uv, temp, humid};
    }

    /**
     * Current outdoor air for the coordinates: the nearest station's model value, averaged (each
     * counting once) with the readings of nearby recent reports (rows of {pm25, pm10, temperature,
     * humid}, NaN = missing; the caller leaves temperature/humid NaN for indoor reports).
     */
    JsonObject publicWeather(Double lat, Double lon, List<double[]> nearby) {
        Station s = nearest(lat, lon);
        double[] w = weatherAt(s, LocalDateTime.now(s.zone));
        double[] v = {w[0], w[1], w[4], w[5]};
        for (int k = 0; k < 4; k++) {
            double sum = v[k];
            int n = 1;
            for (double[] r : nearby) if (!Double.isNaN(r[k])) { sum += r[k]; n++; }
            v[k] = sum / n;
        }
        JsonElement news = JsonNull.INSTANCE;
        if (v[0] >= 36) news = BackendServer.obj("NewsType", "pm25", "StartTime", BackendServer.utc(Instant.now().truncatedTo(ChronoUnit.HOURS)),
                "EndTime", null, "Command", "Fine dust advisory near " + s.name + ": PM2.5 " + round(v[0]));
        JsonObject wi = BackendServer.obj("Pm25", round(v[0]), "Pm10", round(v[1]), "Uv", one(w[3]), "O3", round(w[2]),
                "Temperature", one(v[2]), "Humid", round(v[3]), "Address", s.address, "StationName", s.name,
                "UpdatedTime", BackendServer.utc(Instant.now()));
        return BackendServer.obj("SpecialNews", news, "WeatherInfo", wi);
    }

    JsonObject forecast(JsonObject p, String baseUrl) {
        Station s = nearest(BackendServer.dbl(p, "latitude"), BackendServer.dbl(p, "longitude"));
        String l = lang(BackendServer.str(p, "lang"));
        LocalDateTime start = BackendServer.localTime(BackendServer.str(p, "startTime"));
        if (start == null) start = LocalDateTime.now(s.zone);
        LocalDateTime end = BackendServer.localTime(BackendServer.str(p, "endTime"));
        if (end == null) end = start.plusHours(72);
        start = start.truncatedTo(ChronoUnit.HOURS);
        long hours = Math.max(0, Math.min(MAX_FORECAST_HOURS, Duration.between(start, end).toHours()));
        JsonArray air = new JsonArray();
        for (int i = 0; i < hours; i++) {
            LocalDateTime t = start.plusHours(i);
            double[] w = weatherAt(s, t);
            air.add(BackendServer.obj("Time", t.format(BackendServer.T_FMT), "Pm25", round(w[0]), "Pm10", round(w[1])));
        }
        JsonArray days = new JsonArray();
        LocalDate last = end.toLocalDate().isAfter(start.toLocalDate().plusDays(2)) ? end.toLocalDate() : start.toLocalDate().plusDays(2);
        if (last.isAfter(start.toLocalDate().plusDays(10))) last = start.toLocalDate().plusDays(10);
        for (LocalDate d = start.toLocalDate(); !d.isAfter(last); d = d.plusDays(1)) {
            double pm25 = 0, pm10 = 0;
            for (int h = 0; h < 24; h++) {
                double[] w = weatherAt(s, d.atTime(h, 0));
                pm25 += w[0] / 24;
                pm10 += w[1] / 24;
            }
            double high = weatherAt(s, d.atTime(15, 0))[4];
            double[] sn = sun(s, d);
            String skyName = skyOf(s, d);
            String skyText = sky.getAsJsonObject(skyName).get(l).getAsString();
            days.add(BackendServer.obj("Day", d.atStartOfDay().atOffset(s.zone).format(ZONED),
                    "Sunrise", d.atStartOfDay().plusSeconds((long) (sn[0] * 3600)).atOffset(s.zone).format(ZONED),
                    "Sunset", d.atStartOfDay().plusSeconds((long) (sn[1] * 3600)).atOffset(s.zone).format(ZONED),
                    "Temperature", one(high),
                    "Weather", BackendServer.obj("Guide", skyText + (l.equals("KR") ? ", 최고 " : ", high ") + one(high) + "°C",
                            "Icon", baseUrl + "/img/weather/" + skyName + ".png", "Sts", skyName),
                    "Aqi", BackendServer.obj("Pm25", round(pm25), "Pm10", round(pm10))));
        }
        return BackendServer.obj("StationName", s.name, "Address", s.address, "AirInfo", air, "DayInfo", days);
    }

    // ---------------------------------------------------------------- texts

    JsonObject policies(String lang) {
        JsonObject all = texts.getAsJsonObject("Policies");
        String key = lang == null ? "" : lang.trim().toUpperCase(Locale.ROOT);
        if (key.equals("KO")) key = "KR";
        JsonObject o = all.has(key) ? all.getAsJsonObject(key) : all.getAsJsonObject("EN");
        return BackendServer.obj("Service", o.get("Service").getAsString(), "Private", o.get("Private").getAsString());
    }

    String url(String which, String lang) {
        JsonObject all = texts.getAsJsonObject(which);
        String key = lang == null ? "" : lang.trim().toLowerCase(Locale.ROOT);
        if (key.equals("kr")) key = "ko";
        return (all.has(key) ? all.get(key) : all.get("en")).getAsString();
    }
}
