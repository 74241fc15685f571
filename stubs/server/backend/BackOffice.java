// Replacement of the app's backend server (which cannot be had), in memory: the data it holds.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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

    private final String publicToken;
    private int nextId = 1;

    BackOffice(String publicToken) {
        this.publicToken = publicToken;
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

    // TODO banners: the JSON form of one banner is to be defined from the client's parsing
    // (adswappsstudio DownloadManager.getMyAds); until then the list is held as JSON objects.
    private final List<JSONObject> banners = new ArrayList<>();

    public synchronized List<JSONObject> banners() {
        return new ArrayList<>(banners);
    }

    // ---------------------------------------------------------------- saved places (home)

    // ---------------------------------------------------------------- contact and FAQ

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

    // ---------------------------------------------------------------- trackers

    // ---------------------------------------------------------------- alert messages and payments
}
