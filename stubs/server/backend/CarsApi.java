// Replacement of the app's backend server (which cannot be had), in memory: the user's cars (add, edit, delete).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Fields as the app's DownloadManager addNewCar, editCar and deleteCars send them (user/getallcars: UserApi). */
class CarsApi {

    static void register(BackendServer s) {
        s.route("POST", "user/newcar", CarsApi::newCar);
        s.route("POST", "user/editcar", CarsApi::editCar);
        s.route("POST", "user/delete/allcars", CarsApi::deleteCars);
    }

    /** IDUser, Brand, Model, Color, CarNumber -> {"Success":1,"Result":{"ID":id}}. */
    static JSONObject newCar(Request r) {
        BackOffice.User user = owner(r);
        if (user == null) return fail();
        BackOffice.Car car = r.backOffice().addCar(user.id, r.param("Brand"), r.param("Model"),
                r.param("Color"), r.param("CarNumber"));
        return put(ok(), "Result", put(new JSONObject(), "ID", car.id));
    }

    /** IDUser, IDCar, Brand, Model, Color, CarNumber: the user's car takes the new values. */
    static JSONObject editCar(Request r) {
        BackOffice.User user = owner(r);
        if (user == null) return fail();
        boolean edited = r.backOffice().editCar(user.id, r.param("IDCar"), r.param("Brand"),
                r.param("Model"), r.param("Color"), r.param("CarNumber"));
        return edited ? ok() : fail();
    }

    /** IDUser, cars_id[0..n]: the user's cars with those ids are removed (all or none). */
    static JSONObject deleteCars(Request r) {
        BackOffice.User user = owner(r);
        List<String> ids = new ArrayList<>();
        for (int i = 0; r.param("cars_id[" + i + "]") != null; i++) {
            ids.add(r.param("cars_id[" + i + "]"));
        }
        if (user == null || ids.isEmpty()) return fail();
        return r.backOffice().deleteCars(user.id, ids) ? ok() : fail();
    }

    /** The token's user when IDUser names that user, else null. */
    private static BackOffice.User owner(Request r) {
        BackOffice.User user = r.needUser();
        return user.id.equals(r.param("IDUser")) ? user : null;
    }
}
