/*
 * Stand-in for the app's own backend, part of StubServer: the API under serverUrl (/api/: log,
 * push registration, L-Alert registration and pages, area list, warnings, J-Anpi report, current
 * position), the static host under serverStaticUrl (/static/: J-Anpi status, dynamic contents,
 * weather and warning pages) and the help pages of helpUrl (/help/{lang}.html). Cities, warnings,
 * L-Alert messages and dynamic contents come from stubs/server/data; what the app sends is kept in
 * memory.
 */
package stubserver;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppApi {
    static final class Prefecture {
        String code;
        String name;
        List<City> cities;
    }

    static final class City {
        String name;
        /** JMA area-information city code: the 5-digit JIS code + "00". */
        String code;
        /** Forecast subdivision code and name. */
        String sub;
        String subName;
        double lat;
        double lng;
        transient Prefecture prefecture;
    }

    static final class Warning {
        String id;
        String category_no;
        String headline_text;
        String detail_text;
        String detail_text_en;
        String url;
        String url2;
        String publishing_office;
        String report_date_time;
        /** Area-information city codes concerned; empty for a notice to every area. */
        List<String> cities;
    }

    static final class LAlertData {
        Map<String, String> categories;
        List<LAlert> messages;
    }

    static final class LAlert {
        String id;
        int category;
        String title;
        String body;
        String publisher;
        String date;
        List<String> cities;
    }

    static final class DynamicContents {
        boolean isEnable;
        String title;
        List<Map<String, String>> contents;
    }

    private final StubServer server;
    private final List<Prefecture> prefectures;
    private final Map<String, City> cities = new LinkedHashMap<>();
    private final List<Warning> warnings;
    private final LAlertData lalert;
    private final DynamicContents dynamicContents;

    private final Map<String, List<String>> logs = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> pushRegistrations = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> lalertRegistrations = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> positions = new LinkedHashMap<>();
    private final List<Map<String, String>> janpiReports = new ArrayList<>();

    AppApi(StubServer server) throws IOException {
        this.server = server;
        prefectures = StubServer.readData("cities.json", new TypeToken<List<Prefecture>>() {}.getType());
        for (Prefecture prefecture : prefectures) {
            for (City city : prefecture.cities) {
                city.prefecture = prefecture;
                cities.put(city.code, city);
            }
        }
        warnings = StubServer.readData("warnings.json", new TypeToken<List<Warning>>() {}.getType());
        warnings.sort(Comparator.comparing((Warning w) -> w.report_date_time).reversed());
        lalert = StubServer.readData("lalerts.json", LAlertData.class);
        dynamicContents = StubServer.readData("dynamic_contents.json", DynamicContents.class);
        for (Map<String, String> content : dynamicContents.contents) {
            content.put("url", server.absolute(content.get("url")));
        }
    }

    /** What the server has been sent, as JSON: the reply of /stub/state. */
    synchronized String stateJson() {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("server", "stubserver");
        state.put("logs", logs);
        state.put("pushRegistrations", pushRegistrations);
        state.put("lalertRegistrations", lalertRegistrations);
        state.put("positions", positions);
        state.put("janpiReports", janpiReports);
        return StubServer.GSON.toJson(state);
    }

    // ---- /api/

    synchronized void api(HttpExchange ex, String name) throws IOException {
        Map<String, List<String>> p = StubServer.params(ex);
        boolean keyOk = StubServer.API_KEY.equals(StubServer.param(p, "key"));
        if (name.startsWith("GetLalertMessage/")) {
            if (!keyOk) {
                StubServer.sendHtml(ex, 403, "Lアラート", "<p>APIキーが正しくありません。</p>\n");
            } else if (name.equals("GetLalertMessage/listCategory")) {
                lalertList(ex, p);
            } else if (name.equals("GetLalertMessage/detailMessage")) {
                lalertDetail(ex, p);
            } else {
                StubServer.sendText(ex, 404, "text/plain", "not found");
            }
            return;
        }
        Map<String, Object> reply;
        if (!keyOk) {
            reply = failure("9", "APIキーが正しくありません");
        } else if (name.equals("PutLogMessage")) {
            reply = putLogMessage(p);
        } else if (name.equals("SetPushNotification")) {
            reply = setPushNotification(p);
        } else if (name.equals("SetLalertPushNotification")) {
            reply = setLalertPushNotification(p);
        } else if (name.equals("GetAreaInfo")) {
            reply = getAreaInfo(p);
        } else if (name.equals("GetWarningMessage")) {
            reply = getWarningMessage(p);
        } else if (name.equals("PutJanpiInfo")) {
            reply = putJanpiInfo(p);
        } else if (name.equals("PutCurrentPosition")) {
            reply = putCurrentPosition(p);
        } else {
            StubServer.sendJson(ex, 404, failure("0", "不明なAPIです"));
            return;
        }
        StubServer.sendJson(ex, keyOk ? 200 : 403, reply);
    }

    private static Map<String, Object> success() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", "1");
        return reply;
    }

    private static Map<String, Object> failure(String result, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("message", StubServer.escaped(message));
        return reply;
    }

    private Map<String, Object> putLogMessage(Map<String, List<String>> p) {
        String deviceTag = StubServer.param(p, "device_tag");
        String message = StubServer.param(p, "message");
        if (deviceTag.isEmpty() || message.isEmpty()) {
            return failure("0", "端末識別子またはメッセージがありません");
        }
        // One send carries the new record and the unsent backlog, separated by tabs.
        List<String> lines = logs.computeIfAbsent(deviceTag, k -> new ArrayList<>());
        for (String line : message.split("\t")) {
            lines.add(line);
        }
        return success();
    }

    private Map<String, Object> setPushNotification(Map<String, List<String>> p) {
        String deviceCode = StubServer.param(p, "device_code");
        if (deviceCode.isEmpty()) {
            return failure("0", "端末コードがありません");
        }
        Map<String, Object> registration = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : p.entrySet()) {
            String key = entry.getKey();
            if (!key.equals("key") && !key.contains("[")) {
                registration.put(key, entry.getValue().get(0));
            }
        }
        registration.put("areaInformation_city_code", StubServer.array(p, "areaInformation_city_code"));
        registration.put("volcano_id", StubServer.array(p, "volcano_id"));
        // A new token replaces the registration made under the previous one.
        String oldCode = StubServer.param(p, "old_device_code");
        if (!oldCode.isEmpty() && !oldCode.equals(deviceCode)) {
            pushRegistrations.remove(oldCode);
            moveEntry(lalertRegistrations, oldCode, deviceCode);
            moveEntry(positions, oldCode, deviceCode);
        }
        pushRegistrations.put(deviceCode, registration);
        return success();
    }

    private static <T> void moveEntry(Map<String, T> map, String from, String to) {
        T value = map.remove(from);
        if (value != null && !map.containsKey(to)) {
            map.put(to, value);
        }
    }

    private Map<String, Object> setLalertPushNotification(Map<String, List<String>> p) {
        String deviceCode = StubServer.param(p, "device_code");
        if (deviceCode.isEmpty()) {
            return failure("0", "端末コードがありません");
        }
        Map<String, Object> registration = new LinkedHashMap<>();
        registration.put("lalert_push_mode", StubServer.param(p, "lalert_push_mode"));
        registration.put("areaInformation_city_code", StubServer.array(p, "areaInformation_city_code"));
        lalertRegistrations.put(deviceCode, registration);
        return success();
    }

    private Map<String, Object> getAreaInfo(Map<String, List<String>> p) {
        String stateCode = StubServer.param(p, "state_code");
        for (Prefecture prefecture : prefectures) {
            if (prefecture.code.equals(stateCode)) {
                List<Map<String, String>> areas = new ArrayList<>();
                for (City city : prefecture.cities) {
                    Map<String, String> area = new LinkedHashMap<>();
                    area.put("area_forecast_local_m_name", city.name);
                    area.put("areaInformation_city_code", city.code);
                    area.put("goo_subdivision_code", city.sub);
                    areas.add(area);
                }
                Map<String, Object> reply = success();
                reply.put("area_list", areas);
                return reply;
            }
        }
        return failure("0", "都道府県コードが正しくありません");
    }

    /**
     * The warnings with the ids asked for; without ids, those concerning the cities asked for
     * (notices to every area included); with neither, all. Newest first.
     */
    private Map<String, Object> getWarningMessage(Map<String, List<String>> p) {
        List<String> ids = StubServer.array(p, "ids");
        List<String> codes = StubServer.array(p, "areaInformation_city_codes");
        List<Map<String, String>> messages = new ArrayList<>();
        for (Warning warning : warnings) {
            boolean chosen;
            if (!ids.isEmpty()) {
                chosen = ids.contains(warning.id);
            } else if (!codes.isEmpty()) {
                chosen = warning.cities.isEmpty() || codes.stream().anyMatch(warning.cities::contains);
            } else {
                chosen = true;
            }
            if (chosen) {
                Map<String, String> message = new LinkedHashMap<>();
                message.put("id", warning.id);
                message.put("category_no", warning.category_no);
                message.put("headline_text", warning.headline_text);
                message.put("detail_text", warning.detail_text);
                message.put("detail_text_en", warning.detail_text_en);
                message.put("url", server.absolute(warning.url));
                message.put("url2", server.absolute(warning.url2));
                message.put("publishing_office", warning.publishing_office);
                message.put("report_date_time", warning.report_date_time);
                messages.add(message);
            }
        }
        Map<String, Object> reply = success();
        reply.put("warning_messages", messages);
        return reply;
    }

    private Map<String, Object> putJanpiInfo(Map<String, List<String>> p) {
        String[][] required = {{"last_name", "姓"}, {"home_state", "都道府県"}, {"home_city", "市区町村"},
                {"message", "安否メッセージ"}};
        List<String> missing = new ArrayList<>();
        for (String[] field : required) {
            if (StubServer.param(p, field[0]).trim().isEmpty()) {
                missing.add(field[1]);
            }
        }
        if (!missing.isEmpty()) {
            return failure("0", "入力されていない項目があります：" + String.join("、", missing));
        }
        Map<String, String> report = new LinkedHashMap<>();
        for (String name : new String[]{"last_name", "first_name", "last_name_kana", "first_name_kana",
                "phone_number", "home_state", "home_city", "home_street", "message"}) {
            report.put(name, StubServer.param(p, name));
        }
        janpiReports.add(report);
        return success();
    }

    private Map<String, Object> putCurrentPosition(Map<String, List<String>> p) {
        String deviceCode = StubServer.param(p, "device_code");
        if (deviceCode.isEmpty()) {
            return failure("0", "端末コードがありません");
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(StubServer.param(p, "latitude"));
            lng = Double.parseDouble(StubServer.param(p, "longitude"));
        } catch (NumberFormatException e) {
            return failure("0", "緯度経度が正しくありません");
        }
        if (lat < 20 || lat > 46 || lng < 122 || lng > 154) {
            return failure("0", "日本国外の位置です");
        }
        City nearest = null;
        double best = Double.MAX_VALUE;
        for (City city : cities.values()) {
            double d = distanceKm(lat, lng, city.lat, city.lng);
            if (d < best) {
                best = d;
                nearest = city;
            }
        }
        Map<String, String> position = new LinkedHashMap<>();
        position.put("app_code", StubServer.param(p, "app_code"));
        position.put("latitude", String.valueOf(lat));
        position.put("longitude", String.valueOf(lng));
        position.put("measurement_time", StubServer.param(p, "measurement_time"));
        position.put("areaInformation_city_code", nearest.code);
        positions.put(deviceCode, position);

        Map<String, Object> reply = success();
        reply.put("ken_name", nearest.prefecture.name);
        reply.put("ken_code", nearest.prefecture.code);
        reply.put("city_name", nearest.name);
        reply.put("city_code", nearest.code.substring(0, 5));
        reply.put("areaInformation_city_code", nearest.code);
        reply.put("goo_subdivision_code", nearest.sub);
        return reply;
    }

    /**
     * The city an address names: prefecture + city, else the longest city name it holds (or that
     * holds it), else the first city of the prefecture it names; null when none.
     */
    City findCity(String address) {
        City best = null;
        for (City city : cities.values()) {
            if (address.contains(city.prefecture.name + city.name)) {
                return city;
            }
            if ((address.contains(city.name) || city.name.contains(address))
                    && (best == null || city.name.length() > best.name.length())) {
                best = city;
            }
        }
        if (best == null) {
            for (Prefecture prefecture : prefectures) {
                if (address.contains(prefecture.name)) {
                    return prefecture.cities.get(0);
                }
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(Math.min(1, a)));
    }

    // ---- L-Alert pages

    private void lalertList(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        String deviceCode = StubServer.param(p, "device_code");
        Map<String, Object> registration = lalertRegistrations.get(deviceCode);
        @SuppressWarnings("unchecked")
        List<String> areas = registration == null ? new ArrayList<>() : (List<String>) registration.get("areaInformation_city_code");
        StringBuilder body = new StringBuilder();
        if (areas.isEmpty()) {
            body.append("<p>Lアラートの受信地域が登録されていません。プッシュ通知設定で地域を登録してください。</p>\n");
            StubServer.sendHtml(ex, 200, "Lアラート", body.toString());
            return;
        }
        body.append("<p>受信地域：").append(StubServer.html(cityNames(areas))).append("</p>\n");
        int shown = 0;
        for (String category : StubServer.array(p, "category_no")) {
            StringBuilder items = new StringBuilder();
            for (LAlert message : lalert.messages) {
                if (String.valueOf(message.category).equals(category) && areas.stream().anyMatch(message.cities::contains)) {
                    String link = "detailMessage?id=" + message.id + "&key=" + StubServer.API_KEY + "&device_code=" + deviceCode;
                    items.append("<li><a href=\"").append(StubServer.html(link)).append("\">")
                            .append(StubServer.html(message.title)).append("</a> ")
                            .append(StubServer.html(message.date)).append("</li>\n");
                    shown++;
                }
            }
            if (items.length() > 0) {
                body.append("<h2>").append(StubServer.html(categoryName(category))).append("</h2>\n<ul>\n")
                        .append(items).append("</ul>\n");
            }
        }
        if (shown == 0) {
            body.append("<p>現在、該当する情報はありません。</p>\n");
        }
        StubServer.sendHtml(ex, 200, "Lアラート", body.toString());
    }

    private void lalertDetail(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        String id = StubServer.param(p, "id");
        for (LAlert message : lalert.messages) {
            if (message.id.equals(id)) {
                StubServer.sendHtml(ex, 200, message.title,
                        "<p>" + StubServer.html(categoryName(String.valueOf(message.category))) + "　"
                                + StubServer.html(message.publisher) + "　" + StubServer.html(message.date) + "</p>\n"
                                + "<p>" + StubServer.html(message.body) + "</p>\n"
                                + "<p>対象地域：" + StubServer.html(cityNames(message.cities)) + "</p>\n");
                return;
            }
        }
        StubServer.sendHtml(ex, 404, "Lアラート", "<p>指定された情報は見つかりません。</p>\n");
    }

    private String categoryName(String category) {
        String name = lalert.categories.get(category);
        return name == null ? category : name;
    }

    private String cityNames(List<String> codes) {
        List<String> names = new ArrayList<>();
        for (String code : codes) {
            City city = cities.get(code);
            names.add(city == null ? code : city.prefecture.name + city.name);
        }
        return String.join("、", names);
    }

    // ---- /static/ and /help/

    synchronized void staticContent(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        if (path.equals("janpi_status.json")) {
            janpiStatus(ex);
        } else if (path.equals("dynamic_contents.json")) {
            StubServer.sendJson(ex, 200, dynamicContents);
        } else if (path.equals("weather/") || path.equals("weather/index.html")) {
            weatherIndex(ex);
        } else if (parts.length == 3 && parts[0].equals("weather") && parts[2].endsWith(".html")) {
            weatherPage(ex, parts[1], parts[2].substring(0, parts[2].length() - 5));
        } else if (path.equals("warning/") || path.equals("warning/index.html")) {
            warningIndex(ex);
        } else if (parts.length == 2 && parts[0].equals("warning") && parts[1].endsWith(".html")) {
            warningPage(ex, parts[1].substring(0, parts[1].length() - 5));
        } else {
            StubServer.sendText(ex, 404, "text/plain", "not found");
        }
    }

    /**
     * J-Anpi is in service ("100") while the server holds an earthquake (category 2) or tsunami
     * (category 4) report, and out of service ("200") otherwise.
     */
    private void janpiStatus(HttpExchange ex) throws IOException {
        Map<String, String> reply = new LinkedHashMap<>();
        if (!StubServer.API_KEY.equals(ex.getRequestHeaders().getFirst("X-Api-Key"))) {
            reply.put("code", "403");
            StubServer.sendJson(ex, 403, reply);
            return;
        }
        boolean active = warnings.stream().anyMatch(w -> w.category_no.equals("2") || w.category_no.equals("4"));
        reply.put("code", active ? "100" : "200");
        StubServer.sendJson(ex, 200, reply);
    }

    private void weatherIndex(HttpExchange ex) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Prefecture prefecture : prefectures) {
            body.append("<h2>").append(StubServer.html(prefecture.name)).append("</h2>\n<ul>\n");
            for (City city : prefecture.cities) {
                body.append("<li><a href=\"").append(city.sub).append('/').append(city.code, 0, 5).append(".html\">")
                        .append(StubServer.html(city.name)).append("</a></li>\n");
            }
            body.append("</ul>\n");
        }
        StubServer.sendHtml(ex, 200, "天気", body.toString());
    }

    private void weatherPage(HttpExchange ex, String sub, String jisCode) throws IOException {
        for (City city : cities.values()) {
            if (city.sub.equals(sub) && city.code.substring(0, 5).equals(jisCode)) {
                StringBuilder body = new StringBuilder();
                body.append("<p>").append(StubServer.html(city.prefecture.name + " " + city.name + "（" + city.subName + "）"))
                        .append("</p>\n<h2>発表中の警報・注意報</h2>\n");
                appendWarnings(body, city.code);
                body.append("<p><a href=\"../../warning/").append(sub).append(".html\">")
                        .append(StubServer.html(city.subName)).append("の警報・注意報</a></p>\n");
                StubServer.sendHtml(ex, 200, city.name + "の天気", body.toString());
                return;
            }
        }
        StubServer.sendHtml(ex, 404, "天気", "<p>指定された地域は見つかりません。</p>\n");
    }

    /** The current warnings, newest first, each with links to the warning pages of its areas. */
    private void warningIndex(HttpExchange ex) throws IOException {
        StringBuilder body = new StringBuilder("<ul>\n");
        for (Warning warning : warnings) {
            body.append("<li><b>").append(StubServer.html(warning.headline_text)).append("</b>");
            List<String> subs = new ArrayList<>();
            for (String code : warning.cities) {
                City city = cities.get(code);
                if (city != null && !subs.contains(city.sub)) {
                    subs.add(city.sub);
                    body.append("<br><a href=\"").append(city.sub).append(".html\">")
                            .append(StubServer.html(city.prefecture.name + " " + city.subName)).append("</a>");
                }
            }
            body.append("</li>\n");
        }
        StubServer.sendHtml(ex, 200, "警報・注意報", body.append("</ul>\n").toString());
    }

    private void warningPage(HttpExchange ex, String sub) throws IOException {
        List<City> area = new ArrayList<>();
        for (City city : cities.values()) {
            if (city.sub.equals(sub)) {
                area.add(city);
            }
        }
        if (area.isEmpty()) {
            StubServer.sendHtml(ex, 404, "警報・注意報", "<p>指定された地域は見つかりません。</p>\n");
            return;
        }
        StringBuilder body = new StringBuilder();
        for (City city : area) {
            body.append("<h2>").append(StubServer.html(city.name)).append("</h2>\n");
            appendWarnings(body, city.code);
        }
        StubServer.sendHtml(ex, 200, area.get(0).prefecture.name + " " + area.get(0).subName + "の警報・注意報", body.toString());
    }

    /** The warnings that name the city, newest first. */
    private void appendWarnings(StringBuilder body, String cityCode) {
        StringBuilder items = new StringBuilder();
        for (Warning warning : warnings) {
            if (warning.cities.contains(cityCode)) {
                items.append("<li><b>").append(StubServer.html(warning.headline_text)).append("</b><br>")
                        .append(StubServer.html(warning.detail_text)).append("<br>")
                        .append(StubServer.html(warning.publishing_office + "　" + warning.report_date_time))
                        .append("</li>\n");
            }
        }
        if (items.length() == 0) {
            body.append("<p>現在、発表中の警報・注意報はありません。</p>\n");
        } else {
            body.append("<ul>\n").append(items).append("</ul>\n");
        }
    }

    void help(HttpExchange ex, String name) throws IOException {
        if (name.matches("[A-Za-z-]+\\.html")) {
            File page = new File(StubServer.dataFile("help"), name);
            if (page.isFile()) {
                StubServer.sendBytes(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(page.toPath()));
                return;
            }
        }
        StubServer.sendText(ex, 404, "text/plain", "not found");
    }
}
