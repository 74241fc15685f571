// Replacement of the app's backend server (which cannot be had), in memory: the data it holds.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back office: what the server knows. Tests and runs put data in through the public methods
 * (standing for the back office); the endpoints read and change it. Each area keeps its data in
 * its own section below.
 */
public class BackOffice {

    /** A stored user; the fields are the ones the app reads (user/me) and sends (oauth). */
    public static class User {
        public final String id;
        public String userName;
        public String email;
        /** The password as the client holds and sends it (for email accounts the MD5 hex of it). */
        public String passW;
        public String name;
        public String lastName;
        public String telephone;
        public String street;
        public String streetOtherData;
        public String city;
        public String zipCode;
        public String state;
        public String countryShip;
        /** e.g. "es_ES": the client takes the part after "_" as the country code. */
        public String languageCode;
        /** The user type: 1 user, 70 premium diary, 80 premium (the client's TypeUser values). */
        public int rol = 1;
        /** Push device ids registered for the user. */
        public final Set<String> deviceIds = new LinkedHashSet<>();

        User(String id) {
            this.id = id;
        }
    }

    /** A stored car; idFather is the user who created it. */
    public static class Car {
        public final String id;
        public final String idFather;
        public String brand;
        public String model;
        public String color;
        public String carNumber;
        /** The car's last place as the JSON text the app sends; null when none. */
        public String jsonWithLocation;

        Car(String id, String idFather) {
            this.id = id;
            this.idFather = idFather;
        }
    }

    static final String DATA = "stubs/server/data";

    private final String publicToken;
    private int nextId = 1;

    BackOffice(String publicToken) {
        this.publicToken = publicToken;
    }

    /** A data file of stubs/server/data (the project root is the working directory of runs and tests). */
    static JSONObject readData(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA, name)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---------------------------------------------------------------- users and tokens

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    public synchronized User addUser(String userName, String email, String passW) {
        User user = new User(newId());
        user.userName = userName;
        user.email = email;
        user.passW = passW;
        users.put(user.id, user);
        return user;
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    /** The user whose user name or email is login and whose password is passW, or null. */
    public synchronized User findByLogin(String login, String passW) {
        for (User u : users.values()) {
            boolean named = login != null && (login.equals(u.userName) || login.equalsIgnoreCase(u.email));
            if (named && passW != null && passW.equals(u.passW)) return u;
        }
        return null;
    }

    /** Issues a new access token for the user. */
    public synchronized String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        return token;
    }

    synchronized User userOfToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    boolean isPublicToken(String token) {
        return publicToken != null && publicToken.equals(token);
    }

    // ---------------------------------------------------------------- cars

    private final List<Car> cars = new ArrayList<>();

    public synchronized Car addCar(String userId, String brand, String model, String color,
                                   String carNumber) {
        Car car = new Car(newId(), userId);
        car.brand = brand;
        car.model = model;
        car.color = color;
        car.carNumber = carNumber;
        cars.add(car);
        return car;
    }

    /** The cars user/getallcars answers for the user. */
    public synchronized List<Car> carsOf(String userId) {
        List<Car> list = new ArrayList<>();
        for (Car c : cars) {
            if (c.idFather.equals(userId)) list.add(c);
        }
        return list;
    }

    // ---------------------------------------------------------------- statistics

    private final Map<String, Integer> stats = new HashMap<>();

    synchronized void addStat(String type) {
        stats.merge(type, 1, Integer::sum);
    }

    /** How many times the stat type (e.g. "Access") was sent. */
    public synchronized int statCount(String type) {
        return stats.getOrDefault(type, 0);
    }

    // ---------------------------------------------------------------- app config

    private final Map<String, String> config = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> userConfig = new HashMap<>();

    /** A config entry every app gets (configapp). */
    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    /** A config entry only this user gets (configapp/<iduser>), over the common one. */
    public synchronized void setUserConfig(String userId, String key, String value) {
        userConfig.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(key, value);
    }

    /** The config for the user (null: the common config). */
    public synchronized Map<String, String> configFor(String userId) {
        Map<String, String> all = new LinkedHashMap<>(config);
        Map<String, String> own = userConfig.get(userId);
        if (own != null) all.putAll(own);
        return all;
    }

    // ---------------------------------------------------------------- app status

    private final Map<String, String> blocked = new HashMap<>();

    /** Marks that version of the app blocked, with the message the app shows. */
    public synchronized void blockVersion(String idApp, int versionCode, String message) {
        blocked.put(idApp + "/" + versionCode, message);
    }

    /** The block message of that version, or null when it is not blocked. */
    public synchronized String blockMessage(String idApp, String versionCode) {
        return blocked.get(idApp + "/" + versionCode);
    }

    // ---------------------------------------------------------------- banners

    /**
     * The house banners as the back office sends them: "duration", "percent" and "business" for the
     * whole list and its "Items"; an item's "image" is a file the server serves under images/.
     * Loaded from stubs/server/data/banners.json.
     */
    private JSONObject banners = readData("banners.json");

    public synchronized JSONObject banners() {
        return banners;
    }

    /** Replaces the banner list with the back office's new one. */
    public synchronized void setBanners(JSONObject banners) {
        this.banners = banners;
    }

    // ---------------------------------------------------------------- saved places (home)

    // ---------------------------------------------------------------- contact and FAQ

    // ---------------------------------------------------------------- login

    // ---------------------------------------------------------------- notifications

    // ---------------------------------------------------------------- trackers

    // ---------------------------------------------------------------- alert messages and payments

    /** A payable order; paid only when the back office (a test) says so. */
    public static class Order {
        public final String id;
        /** The payment type the app last asked for (payment_type), null before. */
        public String paymentType;
        public boolean paid;

        Order(String id) {
            this.id = id;
        }
    }

    private final Map<String, List<JSONObject>> alertMessages = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** The app's return address that ends a payment page (the page redirects to it). */
    public String paymentProtocol = "payment-result://done";

    /** A message for the apps of that language, with the keys mobilemessages/list sends. */
    public synchronized String addAlertMessage(String lang, String title, String shortDescription,
                                               String longDescription) {
        JSONObject message = new JSONObject();
        try {
            message.put("ID", newId()).put("Title", title).put("ShortDescription", shortDescription)
                    .put("LongDescription", longDescription);
            alertMessages.computeIfAbsent(lang, k -> new ArrayList<>()).add(message);
            return message.getString("ID");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<JSONObject> alertMessages(String lang) {
        return new ArrayList<>(alertMessages.getOrDefault(lang, new ArrayList<>()));
    }

    public synchronized Order addOrder() {
        Order order = new Order(newId());
        orders.put(order.id, order);
        return order;
    }

    public synchronized Order order(String id) {
        return id == null ? null : orders.get(id);
    }

    /** Marks the order paid: for tests only (the server replacement takes no payment). */
    public synchronized void setOrderPaid(String id) {
        orders.get(id).paid = true;
    }
}
