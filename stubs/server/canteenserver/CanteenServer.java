/*
 * Stand-in for the canteen server that the app's strings.xml URLs name (main file, menus,
 * votes, reports). It serves the states, cities, canteens and weekday meals of one data file
 * (stubs/canteens.json) on localhost, keeps votes and reports in memory, and answers in the
 * formats that NetworkController and the screens parse.
 */
package canteenserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanteenServer {

    /** The port that the app's strings.xml URLs name. */
    public static final int PORT = 8642;
    /** The salt that NetworkController.getDigest puts before the signed values. */
    private static final String SALT = "SALT_PLACEHOLDER";
    private static final String[] WEEKDAYS = {"So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"};

    private final JSONObject data;
    private final Map<String, List<Integer>> votes = new HashMap<String, List<Integer>>();
    private final List<Integer> reports = new ArrayList<Integer>();
    private HttpServer server;

    public CanteenServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Canteen ids reported as wrongly closed, in the order they came. */
    public synchronized List<Integer> getReports() {
        return new ArrayList<Integer>(reports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/mensen":
                    answer = mainFile().toString();
                    break;
                case "/menu":
                    answer = menu(Integer.parseInt(query.get("id"))).toString();
                    break;
                case "/vote":
                    answer = vote(query);
                    break;
                case "/feedback":
                    answer = report(query);
                    break;
                default:
                    status = 404;
                    answer = "not found";
            }
        } catch (Exception e) {
            status = 400;
            answer = "bad request: " + e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    /** {"menu":[{"bdl_id","bdl_name","cities":[{"city_name","mensas":[{"mensa_id","mensa_name","rate"}]}]}]} */
    private synchronized JSONObject mainFile() throws JSONException {
        JSONArray states = new JSONArray();
        JSONArray dataStates = data.getJSONArray("states");
        for (int s = 0; s < dataStates.length(); s++) {
            JSONObject state = dataStates.getJSONObject(s);
            JSONArray cities = new JSONArray();
            JSONArray dataCities = state.getJSONArray("cities");
            for (int c = 0; c < dataCities.length(); c++) {
                JSONObject city = dataCities.getJSONObject(c);
                JSONArray mensas = new JSONArray();
                JSONArray dataMensas = city.getJSONArray("mensas");
                for (int m = 0; m < dataMensas.length(); m++) {
                    JSONObject mensa = dataMensas.getJSONObject(m);
                    mensas.put(new JSONObject().put("mensa_id", mensa.getInt("id"))
                            .put("mensa_name", mensa.getString("name"))
                            .put("rate", meanOf("mm" + mensa.getInt("id"))));
                }
                cities.put(new JSONObject().put("city_name", city.getString("name")).put("mensas", mensas));
            }
            states.put(new JSONObject().put("bdl_id", s + 1).put("bdl_name", state.getString("name"))
                    .put("cities", cities));
        }
        return new JSONObject().put("menu", states);
    }

    private JSONObject findMensa(int id) throws JSONException {
        JSONArray states = data.getJSONArray("states");
        for (int s = 0; s < states.length(); s++) {
            JSONArray cities = states.getJSONObject(s).getJSONArray("cities");
            for (int c = 0; c < cities.length(); c++) {
                JSONArray mensas = cities.getJSONObject(c).getJSONArray("mensas");
                for (int m = 0; m < mensas.length(); m++) {
                    if (mensas.getJSONObject(m).getInt("id") == id) {
                        return mensas.getJSONObject(m);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no canteen " + id);
    }

    /**
     * A canteen's menu for today and the six days after it that have meals: each day's local
     * midnight as its timeStamp; a meal's id is canteen id * 100 + weekday * 10 + its place.
     */
    private synchronized JSONObject menu(int mensaId) throws JSONException {
        JSONObject mensa = findMensa(mensaId);
        JSONObject meals = mensa.getJSONObject("meals");
        JSONArray days = new JSONArray();
        Calendar day = new GregorianCalendar();
        day = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        for (int i = 0; i < 7; i++, day.add(Calendar.DATE, 1)) {
            int weekday = day.get(Calendar.DAY_OF_WEEK) - 1;
            JSONArray dayMeals = meals.optJSONArray(WEEKDAYS[weekday]);
            if (dayMeals == null) {
                continue;
            }
            JSONArray served = new JSONArray();
            for (int j = 0; j < dayMeals.length(); j++) {
                JSONObject meal = dayMeals.getJSONObject(j);
                int mealId = mensaId * 100 + weekday * 10 + j;
                served.put(new JSONObject().put("menu_id", Integer.toString(mealId))
                        .put("dishName", meal.getString("name")).put("desc", meal.getString("desc"))
                        .put("price", meal.getString("price")).put("bprice", meal.getString("bprice"))
                        .put("gprice", meal.getString("gprice"))
                        .put("rate", Integer.toString(meanOf("ml" + mealId))));
            }
            JSONObject daily = new JSONObject().put("timeStamp", day.getTimeInMillis() / 1000).put("meals", served);
            days.put(new JSONObject().put("daily_menu", new JSONArray().put(daily)));
        }
        return new JSONObject().put("time", System.currentTimeMillis() / 1000)
                .put("mensa_status", Integer.toString(mensa.getInt("status"))).put("menuList", days);
    }

    /** voteUrl?t=mm|ml&vote=&hash=&id=: stores the vote and answers the new mean, else "failed". */
    private synchronized String vote(Map<String, String> query) throws Exception {
        String type = query.get("t");
        String vote = query.get("vote");
        String id = query.get("id");
        int stars = Integer.parseInt(vote);
        if (!("mm".equals(type) || "ml".equals(type)) || stars < 1 || stars > 5
                || !digest(vote + id).equals(query.get("hash"))) {
            return "failed";
        }
        String key = type + Integer.parseInt(id);
        if (!votes.containsKey(key)) {
            votes.put(key, new ArrayList<Integer>());
        }
        votes.get(key).add(stars);
        return Integer.toString(meanOf(key));
    }

    /** feedbackUrl?t=uf&mensaid=&hash=: keeps the report, signed with today's local midnight. */
    private synchronized String report(Map<String, String> query) throws Exception {
        String mensaId = query.get("mensaid");
        Calendar now = new GregorianCalendar();
        long today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DATE)).getTimeInMillis() / 1000;
        if (!"uf".equals(query.get("t")) || !digest(mensaId + today).equals(query.get("hash"))) {
            return "failed";
        }
        reports.add(Integer.parseInt(mensaId));
        return "ok";
    }

    /** The rounded mean of the votes under key, 0 while there are none. */
    private int meanOf(String key) {
        List<Integer> list = votes.get(key);
        if (list == null || list.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (int v : list) {
            sum += v;
        }
        return (int) Math.round(sum / list.size());
    }

    private static String digest(String data) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(SALT.getBytes(StandardCharsets.UTF_8));
        md5.update(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
