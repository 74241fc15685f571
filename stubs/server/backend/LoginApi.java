// Replacement of the app's backend server (which cannot be had), in memory: account and login endpoints.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;

import org.json.JSONObject;

/** Fields as the app's LoginManager sends and parses them (login, register, social, ghost, account edit). */
class LoginApi {

    static void register(BackendServer s) {
        s.route("POST", "user/login", LoginApi::login);
        s.route("POST", "user/checkfield", LoginApi::checkField);
        s.route("POST", "user/createaccount", LoginApi::createAccount);
        s.route("POST", "user/createaccount/*", LoginApi::createAccount);
        s.route("POST", "user/sendactivation", LoginApi::sendActivation);
        s.route("POST", "user/sendactivation/*", LoginApi::sendActivation);
        s.route("POST", "user/changepassw", LoginApi::forgotPass);
        s.route("POST", "user/changepassw/*", LoginApi::forgotPass);
        s.route("POST", "user/socialaccount", LoginApi::socialAccount);
        s.route("POST", "user/ghost/createaccount", LoginApi::ghostAccount);
        s.route("POST", "user/ghost/createaccount/*", LoginApi::ghostAccount);
        s.route("POST", "user/createaccountafterfire", LoginApi::accountAfterFire);
        s.route("POST", "user/postedit", LoginApi::postEdit);
    }

    /** username (email) + password (MD5): Success 0 wrong, -1 not activated, else 1 with the user in Result. */
    static JSONObject login(Request r) {
        BackOffice data = r.backOffice();
        BackOffice.User user = data.findByLogin(r.param("username"), r.param("password"));
        if (user == null) return fail();
        if (!data.isActivated(user)) return put(new JSONObject(), "Success", -1);
        data.joinGhost(r.param("IDUserGhost"), user);
        return withUser(user);
    }

    /** field "email" + value: Success 1 when no stored user has it, 0 when it is used. */
    static JSONObject checkField(Request r) {
        boolean used = "email".equals(r.param("field")) && r.backOffice().userByEmail(r.param("value")) != null;
        return used ? fail() : ok();
    }

    /** Form_* fields: a new email account, not activated; refused when the email is used. */
    static JSONObject createAccount(Request r) {
        BackOffice data = r.backOffice();
        String email = r.param("Form_Email");
        if (email == null || email.isEmpty() || data.userByEmail(email) != null) return fail();
        BackOffice.User user = data.addUser(email, email, r.param("Form_PassW"));
        edit(user, r);
        data.setActivated(user, false);
        data.mailSent("activation", email);
        return ok();
    }

    /** email: the activation mail again (the account stays inactive until it is followed), answered with a token. */
    static JSONObject sendActivation(Request r) {
        BackOffice data = r.backOffice();
        BackOffice.User user = data.userByEmail(r.param("email"));
        if (user == null) return fail();
        data.mailSent("activation", user.email);
        return put(ok(), "AccessToken", data.issueToken(user));
    }

    /** email: the mail to set a new password, when the email is stored. */
    static JSONObject forgotPass(Request r) {
        BackOffice.User user = r.backOffice().userByEmail(r.param("email"));
        if (user == null) return fail();
        r.backOffice().mailSent("password", user.email);
        return ok();
    }

    /** fb_uid, email, Name, LastName: the user of that social id (or email), created when new. */
    static JSONObject socialAccount(Request r) {
        BackOffice data = r.backOffice();
        String socialId = r.param("fb_uid");
        String email = r.param("email");
        if (socialId == null || socialId.isEmpty()) return fail();
        BackOffice.User user = data.userOfSocialId(socialId);
        if (user == null && email != null && !email.isEmpty()) user = data.userByEmail(email);
        if (user == null) {
            user = data.addUser(email, email, data.newHash());
            user.name = r.param("Name");
            user.lastName = r.param("LastName");
            user.countryShip = r.param("Form_Country");
        }
        data.linkSocialId(socialId, user);
        data.joinGhost(r.param("IDUserGhost"), user);
        return withUser(user);
    }

    /** Form_IDDevice, Form_Country: a ghost user for the device, answered with ID, UserName, Email, PassW. */
    static JSONObject ghostAccount(Request r) {
        BackOffice data = r.backOffice();
        BackOffice.User user = data.addGhostUser(data.newHash());
        user.countryShip = r.param("Form_Country");
        String device = r.param("Form_IDDevice");
        if (device != null && !device.isEmpty()) {
            synchronized (data) {
                user.deviceIds.add(device);
            }
        }
        return withUser(user);
    }

    /** Form_* fields and Cars[n][Form_*]: the account (activated) with its cars; refused when the email is used. */
    static JSONObject accountAfterFire(Request r) {
        BackOffice data = r.backOffice();
        String email = r.param("Form_Email");
        if (email != null && data.userByEmail(email) != null) return fail();
        String userName = r.param("Form_UserName");
        BackOffice.User user = data.addUser(userName != null ? userName : email, email, r.param("Form_PassW"));
        edit(user, r);
        for (int c = 0; ; c++) {
            String car = "Cars[" + c + "]";
            String brand = r.param(car + "[Form_Brand]"), model = r.param(car + "[Form_Model]");
            String color = r.param(car + "[Form_Color]"), number = r.param(car + "[Form_CarNumber]");
            if (brand == null && model == null && color == null && number == null) break;
            data.addCar(user.id, brand, model, color, number);
        }
        return ok();
    }

    /** The token's user gets the Form_* fields sent (name, last name, email, password, address). */
    static JSONObject postEdit(Request r) {
        BackOffice.User user = r.needUser();
        synchronized (r.backOffice()) {
            edit(user, r);
        }
        return ok();
    }

    private static void edit(BackOffice.User user, Request r) {
        if (r.param("Form_Name") != null) user.name = r.param("Form_Name");
        if (r.param("Form_LastName") != null) user.lastName = r.param("Form_LastName");
        if (r.param("Form_Email") != null) user.email = r.param("Form_Email");
        if (r.param("Form_PassW") != null) user.passW = r.param("Form_PassW");
        if (r.param("Form_Telephone") != null) user.telephone = r.param("Form_Telephone");
        if (r.param("Form_Country") != null) user.countryShip = r.param("Form_Country");
        if (r.param("Form_Street") != null) user.street = r.param("Form_Street");
        if (r.param("Form_City") != null) user.city = r.param("Form_City");
        if (r.param("Form_ZipCode") != null) user.zipCode = r.param("Form_ZipCode");
    }

    private static JSONObject withUser(BackOffice.User user) {
        return put(ok(), "Result", UserApi.userJson(new JSONObject(), user));
    }
}
