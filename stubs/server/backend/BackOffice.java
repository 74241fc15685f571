// Replacement of the app's backend server (which cannot be had), in memory: the data it holds.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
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
    static String readDataText(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get(DATA, name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject readData(String name) {
        try {
            return new JSONObject(readDataText(name));
        } catch (JSONException e) {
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

    /** Gives the user's car the new values; false when the user has no car with that id. */
    public synchronized boolean editCar(String userId, String carId, String brand, String model,
                                        String color, String carNumber) {
        for (Car c : carsOf(userId)) {
            if (!c.id.equals(carId)) continue;
            c.brand = brand;
            c.model = model;
            c.color = color;
            c.carNumber = carNumber;
            return true;
        }
        return false;
    }

    /** Removes the user's cars with those ids; false (and nothing removed) when one is not the user's. */
    public synchronized boolean deleteCars(String userId, List<String> carIds) {
        List<Car> gone = new ArrayList<>();
        for (Car c : carsOf(userId)) {
            if (carIds.contains(c.id)) gone.add(c);
        }
        if (gone.size() != new LinkedHashSet<>(carIds).size()) return false;
        cars.removeAll(gone);
        return true;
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

    /** A config entry the app gets (configapp). */
    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    public synchronized Map<String, String> config() {
        return new LinkedHashMap<>(config);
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

    /** A place saved through newgeo (userId set) or newgeodevice (userId null). */
    public static class Place {
        public final String id;
        public final String userId;
        public final String deviceId;
        public final String carId;
        /** As the app sends and reads it: "(lat, lng)15". */
        public final String geolocation;
        public final String description;
        public final String datePublish;

        Place(String id, String userId, String deviceId, String carId, String geolocation,
              String description) {
            this.id = id;
            this.userId = userId;
            this.deviceId = deviceId;
            this.carId = carId;
            this.geolocation = geolocation;
            this.description = description;
            this.datePublish = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        }
    }

    private final List<Place> places = new ArrayList<>();

    public synchronized Place addPlace(String userId, String deviceId, String carId, String geolocation,
                                       String description) {
        Place place = new Place(newId(), userId, deviceId, carId, geolocation, description);
        places.add(place);
        return place;
    }

    /** The places saved for the user (null: those saved from a device with no user). */
    public synchronized List<Place> placesOf(String userId) {
        List<Place> list = new ArrayList<>();
        for (Place p : places) {
            if (Objects.equals(p.userId, userId)) list.add(p);
        }
        return list;
    }

    /** Deletes those of the ids that are the user's places; how many were deleted. */
    synchronized int deletePlaces(String userId, Collection<String> ids) {
        int before = places.size();
        places.removeIf(p -> userId.equals(p.userId) && ids.contains(p.id));
        return before - places.size();
    }

    // ---------------------------------------------------------------- contact and FAQ

    /** A message sent through the contact form. */
    public static class ContactMessage {
        public final String name;
        public final String email;
        public final String message;

        ContactMessage(String name, String email, String message) {
            this.name = name;
            this.email = email;
            this.message = message;
        }
    }

    /** An FAQ entry in one language; the description is HTML as the back office writes it. */
    public static class Faq {
        public final String id;
        public final String lang;
        public String title;
        public String description;
        public String permalink;

        Faq(String id, String lang) {
            this.id = id;
            this.lang = lang;
        }
    }

    private final List<ContactMessage> contactMessages = new ArrayList<>();
    private final List<Faq> faqs = new ArrayList<>();

    synchronized void addContactMessage(String name, String email, String message) {
        contactMessages.add(new ContactMessage(name, email, message));
    }

    /** The messages received through contact/send, oldest first. */
    public synchronized List<ContactMessage> contactMessages() {
        return new ArrayList<>(contactMessages);
    }

    /** An FAQ entry answered by faq/list/<lang> (lang as the app sends it, e.g. "en"). */
    public synchronized Faq addFaq(String lang, String title, String description, String permalink) {
        Faq faq = new Faq(newId(), lang);
        faq.title = title;
        faq.description = description;
        faq.permalink = permalink;
        faqs.add(faq);
        return faq;
    }

    synchronized List<Faq> faqs(String lang) {
        List<Faq> list = new ArrayList<>();
        for (Faq f : faqs) {
            if (f.lang.equals(lang)) list.add(f);
        }
        return list;
    }

    // ---------------------------------------------------------------- login

    private final Set<String> notActivated = new HashSet<>();
    private final Set<String> ghosts = new HashSet<>();
    private final Map<String, String> socialIds = new HashMap<>();
    private final Map<String, String> ghostJoinedTo = new HashMap<>();
    private final List<String> mails = new ArrayList<>();

    /** The stored user with that email (any case), or null. */
    public synchronized User userByEmail(String email) {
        for (User u : users.values()) {
            if (email != null && email.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    /** Users start activated; an account made through user/createaccount waits for its activation. */
    public synchronized boolean isActivated(User user) {
        return !notActivated.contains(user.id);
    }

    public synchronized void setActivated(User user, boolean activated) {
        if (activated) notActivated.remove(user.id);
        else notActivated.add(user.id);
    }

    /** A ghost user (one per device, no email) as user/ghost/createaccount makes it. */
    public synchronized User addGhostUser(String passW) {
        User user = addUser(null, null, passW);
        user.userName = "ghost" + user.id;
        ghosts.add(user.id);
        return user;
    }

    /** The user a ghost user's id was sent with at login, or null. */
    public synchronized User accountOfGhost(String ghostId) {
        return user(ghostJoinedTo.get(ghostId));
    }

    synchronized void joinGhost(String ghostId, User user) {
        if (ghostId != null && ghosts.contains(ghostId)) ghostJoinedTo.put(ghostId, user.id);
    }

    /** The user a Facebook or Google id belongs to, or null. */
    public synchronized User userOfSocialId(String socialId) {
        return user(socialIds.get(socialId));
    }

    synchronized void linkSocialId(String socialId, User user) {
        socialIds.put(socialId, user.id);
    }

    /** A password hash the server makes for users that have none of their own (ghost, social). */
    String newHash() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    synchronized void mailSent(String kind, String email) {
        mails.add(kind + " " + email);
    }

    /** The mails sent, as "kind email" ("activation ...", "password ..."). */
    public synchronized List<String> mailsSent() {
        return new ArrayList<>(mails);
    }

    // ---------------------------------------------------------------- notifications

    /**
     * A notification the back office sent to a user (by email): its fields under the keys the app
     * reads (Title, Message, DatePublish, Image, ActivityAndroid, Params, TextButton, URLButtonOpen),
     * unread until the user's list is marked read.
     */
    public static class Notification {
        public final String id;
        public final String email;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public boolean unreaded = true;

        Notification(String id, String email) {
            this.id = id;
            this.email = email;
            for (String key : new String[]{"Image", "ActivityAndroid", "Params", "TextButton", "URLButtonOpen"}) {
                fields.put(key, "");
            }
        }
    }

    /** Loaded from stubs/server/data/notifications.json: "Items", each the "Email" it goes to and its fields. */
    private final List<Notification> notifications = loadNotifications(readData("notifications.json"));

    private static List<Notification> loadNotifications(JSONObject data) {
        List<Notification> list = new ArrayList<>();
        JSONArray items = data.optJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            Notification n = new Notification(String.valueOf(list.size() + 1), item.optString("Email"));
            for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("Email")) n.fields.put(key, item.optString(key));
            }
            list.add(n);
        }
        return list;
    }

    /** Sends a new (unread) notification to the user with that email, published now. */
    public synchronized Notification addNotification(String email, String title, String message) {
        Notification n = new Notification(String.valueOf(notifications.size() + 1), email);
        n.fields.put("Title", title);
        n.fields.put("Message", message);
        n.fields.put("DatePublish", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        notifications.add(n);
        return n;
    }

    /** The user's notifications, in the order they were sent. */
    public synchronized List<Notification> notificationsOf(User user) {
        List<Notification> list = new ArrayList<>();
        for (Notification n : notifications) {
            if (n.email.equalsIgnoreCase(user.email)) list.add(n);
        }
        return list;
    }

    synchronized void markNotificationsRead(User user) {
        for (Notification n : notificationsOf(user)) n.unreaded = false;
    }

    // ---------------------------------------------------------------- trackers

    /** A tracker as its device reports it (stubs/server/data/trackers.json, loaded at start). */
    public static class Tracker {
        public String imei;
        public String modelDevice;
        public int timeToRefresh;
        /** Its last report as the tracker platform gives it: unit_id, number, state, battery_percentage... */
        public JSONObject unit;
        /** Its routes and stops in that form: route_id, type, start, end... */
        public final List<JSONObject> routes = new ArrayList<>();
        /** Never set by the server: it takes no payment (only test code marks a payment made). */
        public volatile boolean paid;
    }

    private final List<Tracker> trackers = new ArrayList<>();
    private final Map<String, Set<Tracker>> trackersOfUser = new HashMap<>();
    /** Validation codes sent to the users, by imei + "/" + user id; a used code is removed. */
    private final Map<String, String> validationCodes = new HashMap<>();
    private final Set<String> validated = new HashSet<>();

    /**
     * Reads the devices' reports. A time written "<days>d HH:mm:ss" is that time of the day so many
     * days from today (UTC), e.g. "-1d 08:15:00" is yesterday at 08:15:00Z.
     */
    synchronized void loadTrackers(String name) {
        try {
            JSONArray list = new JSONObject(resolveDays(readDataText(name))).getJSONArray("trackers");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Tracker t = new Tracker();
                t.imei = o.getString("imei");
                t.modelDevice = o.getString("modelDevice");
                t.timeToRefresh = o.getInt("timeToRefresh");
                t.unit = o.getJSONObject("unit");
                JSONArray routes = o.getJSONArray("routes");
                for (int j = 0; j < routes.length(); j++) t.routes.add(routes.getJSONObject(j));
                trackers.add(t);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    private static String resolveDays(String text) {
        Matcher m = Pattern.compile("\"(-?\\d+)d (\\d\\d:\\d\\d:\\d\\d)\"").matcher(text);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String date = today.plusDays(Integer.parseInt(m.group(1))).toString();
            m.appendReplacement(out, "\"" + date + "T" + m.group(2) + "Z\"");
        }
        return m.appendTail(out).toString();
    }

    /** The tracker with that imei, or null. */
    public synchronized Tracker tracker(String imei) {
        for (Tracker t : trackers) {
            if (t.imei.equals(imei)) return t;
        }
        return null;
    }

    /** The tracker whose unit_id is the id the app asks with, or null. */
    synchronized Tracker trackerOfUnit(String unitId) {
        for (Tracker t : trackers) {
            if (t.unit.optString("unit_id").equals(unitId)) return t;
        }
        return null;
    }

    /** Links the tracker to the user under the car's name (its "number"). */
    public synchronized void linkTracker(String userId, String imei, String nameOfCar) {
        Tracker t = tracker(imei);
        BackendServer.put(t.unit, "number", nameOfCar);
        trackersOfUser.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(t);
    }

    public synchronized List<Tracker> trackersOf(String userId) {
        return new ArrayList<>(trackersOfUser.getOrDefault(userId, new LinkedHashSet<>()));
    }

    synchronized boolean isPaid(String imei) {
        Tracker t = tracker(imei);
        return t != null && t.paid;
    }

    /** A new 4-digit code for the user and tracker (sent to the user's email). */
    synchronized String issueValidationCode(String imei, String userId) {
        String code = String.format("%04d", new Random().nextInt(10000));
        validationCodes.put(imei + "/" + userId, code);
        return code;
    }

    /** The code last sent to the user for that tracker, as their email shows it; null when none. */
    public synchronized String validationCode(String imei, String userId) {
        return validationCodes.get(imei + "/" + userId);
    }

    /** Whether the code is the one sent; a right code marks the tracker validated for the user. */
    synchronized boolean checkValidationCode(String imei, String userId, String code) {
        if (code == null || !code.equals(validationCodes.get(imei + "/" + userId))) return false;
        validationCodes.remove(imei + "/" + userId);
        validated.add(imei + "/" + userId);
        return true;
    }

    synchronized boolean isValidated(String imei, String userId) {
        return validated.contains(imei + "/" + userId);
    }

    // ---------------------------------------------------------------- alert messages and payments

    /** A payable order; paid only when the back office (a test) says so. */
    public static class Order {
        public final String id;
        /** The payment type the app last asked for (payment_type), null before. */
        public String paymentType;
        /** Never set by the server: it takes no payment (only test code marks a payment made). */
        public volatile boolean paid;

        Order(String id) {
            this.id = id;
        }
    }

    private final Map<String, List<JSONObject>> alertMessages = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** The app's return address that ends a payment page (the page redirects to it). */
    static final String PAYMENT_PROTOCOL = "payment-result://done";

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
}
