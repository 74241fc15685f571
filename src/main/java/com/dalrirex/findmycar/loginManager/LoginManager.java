/*
 * Wraps the app server's account endpoints: social login, the e-mail availability check,
 * registration, device-bound ghost accounts, the credential check, activation and password
 * e-mails, profile updates, and a final account creation that also uploads cars. Each public
 * method starts its own AsyncTask. Its doInBackground builds an OkHttp multipart form, posts it
 * through ServiceHandler.makeServiceCall and reads the integer "Success" field of the JSON reply,
 * then onPostExecute passes the outcome to a listener on the main thread. Login and registration
 * results go to the OnLoginMangerListener given to the two-argument constructor, and profile
 * updates go to the OnAccountMangerListener of the one-argument constructor. The ghost and
 * after-fire calls take their own listener on each call. The only state the tasks share is those
 * two listeners and the optional ghost user, all set once by a constructor.
 */
package com.dalrirex.findmycar.loginManager;

import android.os.AsyncTask;

import com.dalrirex.findmycar.DownloadManager;
import com.dalrirex.findmycar.ParentActivity;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.ServiceHandler;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;
import com.dalrirex.findmycar.objects.ObjectCars;
import com.dalrirex.findmycar.objects.ObjectUser;

import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.Nullable;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends ParentActivity {

    /**
     * Built from getClass(), so a subclass instance logs under its own simple name instead of
     * LoginManager.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Key of the integer status that every reply below is read for. Its values mean different
     * things per endpoint, as the methods show. It is read with getInt, so a reply without this
     * key, or with a non-numeric value, ends in that method's JSONException branch.
     */
    private final String TAG_SUCESS = "Success";
    /**
     * Key of the object that holds user data in the social-login, password-login and ghost
     * replies. It is only read after Success has been checked, so a failed reply without it never
     * reaches that read.
     */
    private final String TAG_RESULT = "Result";
    private final String TAG_TOTAL_ITEMS = "ItemsCount";
    private final String TAG_ITEMS = "Items";

    /**
     * Query suffix appended to every endpoint except the three profile updates, which put the
     * user's own token after "?access_token=" instead. It starts with '?', so any extra path
     * segment, such as the device language, has to be inserted before it.
     */
    private final String ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_PUBLIC;
    /**
     * Endpoint URLs are built from DownloadManager.URL_SERVER_ROOT when this instance is created,
     * so every request made by one LoginManager uses the root read at that moment.
     */
    private final String URL_LOGIN_FB_GOOGLE = DownloadManager.URL_SERVER_ROOT + "user/socialaccount";
    private final String URL_CHECK_EMAIL = DownloadManager.URL_SERVER_ROOT + "user/checkfield";
    private final String URL_CREATE_ACCOUNT = DownloadManager.URL_SERVER_ROOT + "user/createaccount";
    private final String URL_CREATE_GHOST_ACCOUNT = DownloadManager.URL_SERVER_ROOT + "user/ghost/createaccount";

    private final String URL_CHECK_LOGIN_USER = DownloadManager.URL_SERVER_ROOT + "user/login";
    private final String URL_RESEND_EMAIL_ACTIVATION = DownloadManager.URL_SERVER_ROOT + "user/sendactivation";
    private final String URL_FORGOT_PASS = DownloadManager.URL_SERVER_ROOT + "user/changepassw";
    private final String URL_UPDATE_USER = DownloadManager.URL_SERVER_ROOT + "user/postedit";
    private String URL_CREATE_ACCOUNT_AFTER_FIRE = DownloadManager.URL_SERVER_ROOT + "user/createaccountafterfire";

    /**
     * The current user passed to the login constructor, possibly null. Only when it is non-null
     * and isUserGhost() is true is its id added as IDUserGhost to the social and password login
     * forms. It stays null with the other two constructors.
     */
    private ObjectUser userGhost;

    //////////////// Listeners de la clase //////////////////////
    /**
     * Listener para informar de los resultados del proceso de login y registro
     */
    public interface OnLoginMangerListener {
        /**
         * Receives the caller's own ObjectUser, updated from the reply, or null when there is no
         * reply, the JSON is unreadable, or Success is anything other than 1.
         */
        void onloginFacebookGoogleCompleted(ObjectUser objectUser);
        /**
         * The flags combine as follows. (true, false, user) means logged in. (true, false, null)
         * means the server answered Success 0. (false, false, null) means Success -1. (true, true,
         * null) means no reply or an unreadable one. The last argument is always the e-mail that
         * was tried.
         */
        void onCheckedLoginUser(Boolean accountActivated, Boolean hasErrors, ObjectUser objectUser, String emailReseendActivation);
        /**
         * result is true for any Success other than 0, and false when there is no reply or it
         * cannot be parsed. The user passed back is the same object that was sent, untouched by
         * the reply.
         */
        void onAccountCreated(Boolean result, ObjectUser objectUser);
        /**
         * result is true when the address is taken and also when the check could not be completed.
         * type is passed back exactly as the caller gave it.
         */
        void onIsEmailRegisteredYet(Boolean result, ObjectUser objectUser, int type);
        /**
         * Gets the server's Success value as is, or -1 when no reply or no parseable reply came
         * back.
         */
        void onSendedEmailForgotPass(Integer success);
    }

    /**
     * Null unless the two-argument constructor was used. While it is null, each login-side
     * onPostExecute below simply does nothing.
     */
    private OnLoginMangerListener listener;

    /**
     * Per-call callback for createGhostAccount. Its argument is a freshly built ObjectUser on
     * success and null otherwise, typed as Object.
     */
    public interface OnCreateGhostAccountMangerListener {
        void onCreatedGhostAccount(Object object);
    }
//////////////// Listeners de la clase //////////////////////

    /**
     *Constructor vacío
     */
    public LoginManager() {
    }

    /**
     * Only the one-argument constructor sets this. The three update methods report through it
     * alone, so their results are dropped when another constructor was used.
     */
    private OnAccountMangerListener listenerAccount;

    public interface OnAccountMangerListener{
        void onUpdatedDataUser(Integer success);
    }

    /**
     * Constructor de la clase con el listener de las actualizaciones de la cuenta.
     *
     * @param listener
     */

    public LoginManager(OnAccountMangerListener listener) {
        // With this constructor both listener and userGhost stay null, so only the update methods
        // have anyone to report to.
        this.listenerAccount = listener;
    }

    /**
     * Constructor de la clase con el listener del login y el usuario fantasma actual, si lo hay.
     *
     * @param listener
     */
    public LoginManager(OnLoginMangerListener listener, @Nullable ObjectUser currentUser) {
        this.listener = listener;
        // The reference is kept, and isUserGhost() is only asked when a login form is built. The
        // ghost status that counts is therefore the one at request time, not at construction.
        this.userGhost = currentUser;
    }


    /**
     * Método público para tratar con el proceso de login por Facebook o Google
     *
     * @param objectUser
     */
    public void loginWithFacebookGoogle(final ObjectUser objectUser) {
        // The task fills in and returns the caller's own objectUser instance, so that object is
        // changed on the background thread before onPostExecute runs. Every failure path returns
        // null instead.
        new AsyncTask<String, Void, ObjectUser>() {

            @Override
            protected ObjectUser doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();

                //Creamos la lista de parametros a enviar por POST
                String country = java.util.Locale.getDefault().getDisplayCountry(Locale.ENGLISH);

                // Form_Country is the device locale's country name written in English. For
                // example, a device set to es_ES sends "Spain", and a locale with no country part
                // sends an empty string. fb_uid carries whichever social id the user object holds.
                MultipartBody.Builder builderParams = new MultipartBody.Builder()
                        .addFormDataPart("fb_uid", objectUser.getIdFBOrGoogle())
                        .addFormDataPart("email", objectUser.getEmail())
                        .addFormDataPart("Name", objectUser.getName())
                        .addFormDataPart("LastName", objectUser.getLastName())
                        .addFormDataPart("Form_Country", country)
                        .setType(MultipartBody.FORM);

                //Comprobamos si tenemos el userghost activo
                if (userGhost != null)
                    if (userGhost.isUserGhost()) {
                        // This part is added only for a ghost user, so a plain social login posts
                        // five parts and a ghost login posts six.
                        builderParams.addFormDataPart("IDUserGhost", userGhost.getIduser());
                    }

                //Create the parameters
                MultipartBody requestBody = builderParams.build();

                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(URL_LOGIN_FB_GOOGLE + ACCESS_TOKEN, 2, requestBody);
                // Only whether a reply arrived is logged, not its body.
                Utils.logE("Response: FB Google", jsonStr != null ? "> received" : "> null");

                // A missing reply returns null, which reaches the listener exactly like a rejected
                // login. The caller cannot tell the two apart from the callback alone.
                if (jsonStr != null) {
                    //sacamos el email del bloque de mensajes de respuesta antes de parsearlo
                    jsonStr = jsonStr.replace(objectUser.getEmail(), "");

                    // The line above has removed every occurrence of the user's e-mail text from
                    // the raw reply, so none of the values parsed here can contain that address.
                    try {
                        // obtenemos el objeto base
                        JSONObject jsonObject = new JSONObject(jsonStr);

                        // Only Success 1 is accepted. Any other value, such as 0 or a negative
                        // number, makes the task return null without touching objectUser.
                        if(jsonObject.getInt(TAG_SUCESS) == 1) {
                            // obtenemos el bloque de datos
                            JSONObject userServer = jsonObject.getJSONObject(TAG_RESULT);

                            // Each field has its own try, so a missing key only skips that field
                            // and the rest are still read. Empty values are skipped as well, which
                            // keeps whatever the caller already had. For example, a reply without
                            // "ID" leaves the old id on objectUser.
                            try{
                                String data = userServer.getString("ID");
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setIduser(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            try{
                                String data = userServer.getString("UserName");
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setUserName(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            // Name and LastName were sent in the form too. A non-empty value from
                            // the server replaces them here, so the caller ends up with the
                            // server's spelling.
                            try{
                                String data = userServer.getString("Name");
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setName(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            try{
                                String data = userServer.getString("LastName");
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setLastName(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            try{
                                String data = userServer.getString("Street");
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setStreet(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            // "StreetOtherData" goes into the additional-address field of the user
                            // object.
                            try{
                                String data = userServer.getString("StreetOtherData");
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setAddressAditionalInformation(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            try{
                                String data = userServer.getString("ZipCode");
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setZipCode(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            try{
                                String data = userServer.getString("City");
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setCity(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            // The server's "State" is stored as the province.
                            try{
                                String data = userServer.getString("State");
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setProvince(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            try{
                                String data = userServer.getString("Telephone");
                                Utils.logE(TAG, "Telefono: " + data);
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setPhone(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            // A non-empty password from the server replaces the one on the local
                            // object.
                            try{
                                String data = userServer.getString("PassW");
                                if(!Utils.isStringNullOrEmpty(data)){
                                    objectUser.setPass(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            // The role is applied only when it is positive. A 0 or negative Rol,
                            // or a missing one, keeps the user's current type.
                            try{
                                int data = userServer.getInt("Rol");
                                if(data > 0){
                                    objectUser.setTypeUser(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }
                        }else{
                            return null;
                        }
                    } catch (JSONException e) {
                        // This branch is also reached when Success is 1 but "Result" is missing or
                        // is not an object. In that case the task returns null even though the
                        // server reported success.
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }
                // Reached only through the Success 1 branch, so a non-null result always means the
                // reply was accepted.
                return objectUser;
            }

            @Override
            protected void onPostExecute(ObjectUser userLogged) {
                // onPostExecute runs on the main thread. If no login listener was given, the
                // result is silently dropped.
                if (listener != null) {
                    listener.onloginFacebookGoogleCompleted(userLogged);
                }
            }

        }.execute();

    }


    /**
     * Método público para tratar con el proceso de registro. Primero
     * comprobamos si existe el email con el que se ha registrado el usuario.
     *
     * @param objectUser
     */
    public void checkIfEmailIsRegistered(final ObjectUser objectUser, final int type) {
        // Reports whether the user's e-mail is already known to the server. type is not used in
        // the request and only travels back to the listener, so one callback can serve several
        // flows.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();
                // Starts as true. When there is no reply or the JSON is unreadable, the listener
                // is told the e-mail is a duplicate rather than free.
                Boolean emailDuplicate = true;

                //Creamos la lista de parametros a enviar por POST
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("id", "1")
                        .addFormDataPart("field", "email")
                        .addFormDataPart("value", objectUser.getEmail())
                        .build();

                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(URL_CHECK_EMAIL + ACCESS_TOKEN, 2, requestBody);
                // The full reply is logged before the e-mail text is removed from it below.
                Utils.logE("Response checkEmail: ", "> " + jsonStr);

                if (jsonStr != null) {
                    //sacamos el email del bloque de mensajes de respuesta antes de parsearlo
                    jsonStr = jsonStr.replace(objectUser.getEmail(), "");
                    // The e-mail is removed from the reply text before parsing, the same as in the
                    // social login, so the address never reaches the JSON parser.
                    try {

                        // obtenemos el objeto base
                        JSONObject jsonObject = new JSONObject(jsonStr);

                        // Success 1 means the address is free. For example, Success 1 gives false
                        // (not registered), and 0 or any other value gives true.
                        emailDuplicate = jsonObject.getInt(TAG_SUCESS) != 1;

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }

                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                // The three outcomes all land here: a parsed reply, a parse error (true), or no
                // reply (true).
                return emailDuplicate;
            }

            @Override
            protected void onPostExecute(Boolean duplicateValue) {
                if (listener != null) {
                    listener.onIsEmailRegisteredYet(duplicateValue, objectUser, type);
                }
            }

        }.execute();

    }


    /**
     * Método público para tratar con el proceso de creación de cuenta
     *
     * @param objectUser
     */
    public void createAccount(final ObjectUser objectUser) {
        // Registers a new user, choosing the form by login type. The result is a Boolean for the
        // listener, and nothing from the reply is copied into objectUser.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();
                // Stays false when there is no reply or it cannot be parsed.
                Boolean success = false;

                //Creamos la lista de parametros a enviar por POST
                String country = java.util.Locale.getDefault().getDisplayCountry(Locale.ENGLISH);

                MultipartBody requestBody = null;
                // Social accounts send only name, last name, e-mail and country. E-mail accounts
                // also send phone and password, so that form has six parts instead of four.
                if (objectUser.isLoginFacebookGoogle()) {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("Form_Name", objectUser.getName())
                            .addFormDataPart("Form_LastName", objectUser.getLastName())
                            .addFormDataPart("Form_Email", objectUser.getEmail())
                            .addFormDataPart("Form_Country", country)
                            .build();
                } else {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("Form_Name", objectUser.getName())
                            .addFormDataPart("Form_LastName", objectUser.getLastName())
                            .addFormDataPart("Form_Telephone", objectUser.getPhone())
                            .addFormDataPart("Form_Email", objectUser.getEmail())
                            .addFormDataPart("Form_PassW", objectUser.getPass())
                            .addFormDataPart("Form_Country", country)
                            .build();
                }
                // When a device language is known it becomes an extra path segment before the
                // token. For example, "en" gives URL_CREATE_ACCOUNT + "/en" + ACCESS_TOKEN, while
                // null keeps the plain URL. The same pattern recurs in the ghost, activation and
                // password methods.
                String languageDevice = Consts.getLanguageDevice();
                String urlWithLanguage = URL_CREATE_ACCOUNT + ACCESS_TOKEN;
                if(languageDevice != null)
                    urlWithLanguage = URL_CREATE_ACCOUNT + "/" + languageDevice + ACCESS_TOKEN;

                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(urlWithLanguage, 2, requestBody);

                if (jsonStr != null) {
                    // Any Success other than 0 counts as created. For example, 1 gives true, 0
                    // gives false, and a negative value also gives true. Unlike the login and
                    // e-mail check, the e-mail is not removed from this reply.
                    try {
                        // obtenemos el objeto base
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        //Obtenemos los datos
                        success = jsonObject.getInt(TAG_SUCESS) != 0;
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return success;
            }

            @Override
            protected void onPostExecute(final Boolean isAccountCreated) {
                if (listener != null) {
                    // The listener gets back the same objectUser it passed in, unchanged by the
                    // server reply.
                    listener.onAccountCreated(isAccountCreated, objectUser);
                }
            }

        }.execute();

    }


    /**
     * Método público para crear una cuenta fantasma asociada al dispositivo.
     *
     * @param idDevice
     */
    public void createGhostAccount(String idDevice, final OnCreateGhostAccountMangerListener listener) {
        // Inside the task, listener means this method's parameter, which shadows the class field,
        // so the result goes only to the callback given here. The form carries just the device id,
        // the fixed device type "android" and the locale country.
        new AsyncTask<String, Void, Object>() {

            @Override
            protected Object doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();

                //Creamos la lista de parametros a enviar por POST
                String country = java.util.Locale.getDefault().getDisplayCountry(Locale.ENGLISH);

                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Form_IDDevice", idDevice)
                        .addFormDataPart("Form_DeviceType", "android")
                        .addFormDataPart("Form_Country", country)
                        .build();

                String languageDevice = Consts.getLanguageDevice();
                String urlWithLanguage = URL_CREATE_GHOST_ACCOUNT + ACCESS_TOKEN;
                if(languageDevice != null)
                    urlWithLanguage = URL_CREATE_GHOST_ACCOUNT + "/" + languageDevice + ACCESS_TOKEN;
                // The full URL is logged, including the language segment and the public token.
                Utils.logE(TAG, "URL Crear cuenta: " + urlWithLanguage);
                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(urlWithLanguage, 2, requestBody);
                // A fresh user is built before the reply is checked. It is returned only on
                // Success 1 and otherwise discarded.
                ObjectUser user = new ObjectUser();
                Utils.logE("Response CreatGhostAccount: ", jsonStr != null ? "> received" : "> null");

                if (jsonStr != null) {
                    try {
                        // obtenemos el objeto base
                        JSONObject mainObject = new JSONObject(jsonStr);

                        // Success 1 is the only accepted value. Anything else, including a reply
                        // without Result, ends with null.
                        if(mainObject.getInt(TAG_SUCESS) == 1){
                            // obtenemos el bloque de datos
                            JSONObject userServer = mainObject.getJSONObject(TAG_RESULT);

                            // Only ID, UserName, Email and PassW are read, each in its own try and
                            // skipped when empty. Every other field keeps whatever a new
                            // ObjectUser holds.
                            try{
                                String data = userServer.getString("ID");
                                if(!isStringNullOrEmpty(data)){
                                    user.setIduser(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            try{
                                String data = userServer.getString("UserName");
                                if(!isStringNullOrEmpty(data)){
                                    user.setUserName(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            try{
                                String data = userServer.getString("Email");
                                if(!isStringNullOrEmpty(data)){
                                    user.setEmail(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            try{
                                String data = userServer.getString("PassW");
                                if(!isStringNullOrEmpty(data)){
                                    user.setPass(data);
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }

                            // Returning here, inside the try, is the only way the task yields a
                            // user. Every other path falls through to the null at the end.
                            return user;
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                // Reached for no reply, unreadable JSON, or Success other than 1. The callback
                // cannot tell these cases apart.
                return null;
            }

            @Override
            protected void onPostExecute(final Object object) {
                if (listener != null) {
                    listener.onCreatedGhostAccount(object);
                }
            }

        }.execute();

    }


    /**
     * Método público para tratar con el proceso de check del login antes e entrar a usar la app
     *
     * @param objectUser
     */
    public void checkLoginUser(final ObjectUser objectUser) {
        // Checks e-mail and password against the server and fills the caller's objectUser on
        // success. Two flags on the task describe why the result is null when it is.
        new AsyncTask<String, Void, ObjectUser>() {
            // Both flags are fields of this task object. They are set in doInBackground and read
            // in onPostExecute, and AsyncTask makes those writes visible on the main thread. Each
            // call gets a new task, so the flags start fresh every time.
            boolean accountActivated = true;
            boolean errors = false;

            @Override
            protected ObjectUser doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();
                // Stays null unless the reply gets through both Success checks and Result is
                // present.
                ObjectUser responseObject = null;

                //Creamos la lista de parametros a enviar por POST
                MultipartBody.Builder builderParams = new MultipartBody.Builder()
                        .addFormDataPart("username", objectUser.getEmail())
                        .addFormDataPart("password", objectUser.getPass())
                        .setType(MultipartBody.FORM);

                //Comprobamos si tenemos el userghost activo
                if(userGhost != null)
                    if(userGhost.isUserGhost()){
                        // As in the social login, the ghost id is added only when the current user
                        // is a ghost, so the form has two or three parts.
                        builderParams.addFormDataPart("IDUserGhost", userGhost.getIduser());
                    }

                MultipartBody requestBody = builderParams.build();

                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(URL_CHECK_LOGIN_USER + ACCESS_TOKEN, 2, requestBody);
                Utils.logE("Response Login: ", jsonStr != null ? "> received" : "> null");
                if (jsonStr != null) {
                    try {
                        // obtenemos el objeto base
                        JSONObject object = new JSONObject(jsonStr);
                        // Success 0 returns null and leaves both flags at their defaults. Success
                        // -1 returns null and marks the account as not activated. Any other value,
                        // not just 1, goes on to read Result. getInt is called twice on the same
                        // key.
                        if (object.getInt(TAG_SUCESS) == 0) {
                            //Devolvemos null para indicar que las credenciales son incorrectas
                            return null;
                        } else if (object.getInt(TAG_SUCESS) == -1) {
                            //Nos indica que la cuenta no ha sido activada
                            accountActivated = false;
                            return null;
                        }

                        // obtenemos el bloque de datos
                        JSONObject userServer = object.getJSONObject(TAG_RESULT);

                        //Obtenemos los datos del servidor y los parseamos para el objeto user antes de enviarlo al controlador de la clase
                        try{
                            // Same field-by-field copy as in the social login. Missing or empty
                            // values keep the caller's current data, and Rol is applied only when
                            // positive.
                            String data = userServer.getString("ID");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setIduser(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            String data = userServer.getString("UserName");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setUserName(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            String data = userServer.getString("Name");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setName(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            String data = userServer.getString("LastName");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setLastName(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            String data = userServer.getString("Street");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setStreet(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            String data = userServer.getString("StreetOtherData");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setAddressAditionalInformation(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            String data = userServer.getString("ZipCode");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setZipCode(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            String data = userServer.getString("City");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setCity(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            String data = userServer.getString("State");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setProvince(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            String data = userServer.getString("Telephone");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setPhone(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            String data = userServer.getString("PassW");
                            if(!Utils.isStringNullOrEmpty(data)){
                                objectUser.setPass(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }

                        try{
                            int data = userServer.getInt("Rol");
                            if(data > 0){
                                objectUser.setTypeUser(data);
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                        }
                        // Set only after every field has been tried, so a single missing field
                        // still gives a logged-in user.
                        responseObject = objectUser;

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        // Also reached when Success was accepted but Result is missing or not an
                        // object, so errors then reports true with a null user.
                        errors = true;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    // A missing reply counts as an error, and accountActivated stays true.
                    errors = true;
                }

                return responseObject;
            }

            @Override
            protected void onPostExecute(ObjectUser userChecked) {
                if (listener != null) {
                    // The e-mail that was tried is passed on, which lets the caller resend the
                    // activation mail for the -1 case without keeping it separately.
                    listener.onCheckedLoginUser(accountActivated, errors, userChecked, objectUser.getEmail());
                }
            }

        }.execute();

    }

    /**
     * Método público para tratar con el proceso de reenvio de cuenta de activación de la cuenta
     *
     * @param email
     */
    public void resendEmailActivation(final String email) {
        // Asks the server to send the activation e-mail again, in the device language when one is
        // known. The task yields the reply's AccessToken or null.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();

                //Creamos la lista de parametros a enviar por POST
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("email", email)
                        .build();

                String languageDevice = Consts.getLanguageDevice();
                String urlWithLanguage = URL_RESEND_EMAIL_ACTIVATION + ACCESS_TOKEN;
                if(languageDevice != null)
                    urlWithLanguage = URL_RESEND_EMAIL_ACTIVATION + "/" + languageDevice + ACCESS_TOKEN;
                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(urlWithLanguage, 2, requestBody);

                if (jsonStr != null) {
                    try {
                        // obtenemos el objeto base
                        JSONObject object = new JSONObject(jsonStr);
                        // Success 0 gives null. Any other value moves on to look for AccessToken.
                        if (object.getInt(TAG_SUCESS) == 0) {
                            return null;
                        }
                        //Obtenemos el access_Token
                        String accessToken;
                        // A nested try so that a reply without AccessToken, or with an empty one,
                        // just yields null instead of being logged as a broken reply.
                        try {
                            //El access_token de un usuario de cliente
                            accessToken = object.getString("AccessToken");
                            if (!Utils.isStringNullOrEmpty(accessToken)) {
                                return accessToken;
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }

                return null;
            }

            @Override
            protected void onPostExecute(String accessToken) {
            }

        }.execute();

    }

    /**
     * Método pará realizar el envio de un email
     *
     * @param email
     */
    public void sendEmailForgotPass(final String email) {
        // Requests the forgot-password e-mail and passes the server's Success value straight to
        // the login listener, without interpreting it here.
        new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();

                //Creamos la lista de parametros a enviar por POST
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("email", email)
                        .build();

                String languageDevice = Consts.getLanguageDevice();
                String urlWithLanguage = URL_FORGOT_PASS + ACCESS_TOKEN;
                if(languageDevice != null)
                    urlWithLanguage = URL_FORGOT_PASS + "/" + languageDevice + ACCESS_TOKEN;
                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(urlWithLanguage, 2, requestBody);

                if (jsonStr != null) {
                    try {
                        // obtenemos el objeto base
                        JSONObject object = new JSONObject(jsonStr);
                        //Obtenemos los datos
                        return object.getInt(TAG_SUCESS);
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }

                // -1 marks a missing or unparseable reply. A server that answers Success -1
                // produces the same value.
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    listener.onSendedEmailForgotPass(result);
                }
            }

        }.execute();
    }

    /**
     * Sends new name, last name and e-mail to the profile endpoint. It authenticates with the
     * user's own token instead of ACCESS_TOKEN and adds no language segment.
     */
    public void updateDataUser(final ObjectUser userNew, final String tokenUser) {
        new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();

                //Creamos la lista de parametros a enviar por POST
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Form_Name", userNew.getName())
                        .addFormDataPart("Form_LastName", userNew.getLastName())
                        .addFormDataPart("Form_Email", userNew.getEmail())
                        .build();

                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(URL_UPDATE_USER + "?access_token=" + tokenUser, 2, requestBody);

                // The full reply body is logged.
                Utils.logE("Response updateUser: ", "> " + jsonStr);

                if (jsonStr != null) {
                    try {
                        // obtenemos el objeto base
                        JSONObject object = new JSONObject(jsonStr);
                        // The raw Success value is returned. Its meaning is left to the account
                        // listener.
                        return object.getInt(TAG_SUCESS);

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }

                // -1 covers both no reply and unreadable JSON.
                return -1;
            }

            @Override
            protected void onPostExecute(Integer success) {
                // Reports only through the account listener. If the one-argument constructor was
                // not used, the result is dropped.
                if (listenerAccount != null) {
                    listenerAccount.onUpdatedDataUser(success);
                }
            }

        }.execute();
    }

    /**
     * Same endpoint and token as updateDataUser, but the form holds only the new password. Other
     * profile fields are not sent.
     */
    public void updatePassUser(final ObjectUser userNew, final String tokenUser) {
        new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();

                //Creamos la lista de parametros a enviar por POST
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Form_PassW", userNew.getPass())
                        .build();

                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(URL_UPDATE_USER + "?access_token=" + tokenUser, 2, requestBody);

                if (jsonStr != null) {
                    try {
                        // obtenemos el objeto base
                        JSONObject object = new JSONObject(jsonStr);
                        // Returns the server's Success value. -1 from the fallback below means the
                        // request produced no parseable reply.
                        return object.getInt(TAG_SUCESS);

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }

                return -1;
            }

            @Override
            protected void onPostExecute(Integer success) {
                // Shares onUpdatedDataUser with the other two updates, so the callback alone does
                // not say which update finished.
                if (listenerAccount != null) {
                    listenerAccount.onUpdatedDataUser(success);
                }
            }

        }.execute();
    }

    /**
     * Sends street, city and zip code to the same profile endpoint. StreetOtherData and province
     * are not part of this form.
     */
    public void updateAddressUser(final ObjectUser userNew, final String tokenUser) {
        new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();

                //Creamos la lista de parametros a enviar por POST
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Form_Street", userNew.getStreet())
                        .addFormDataPart("Form_City", userNew.getCity())
                        .addFormDataPart("Form_ZipCode", userNew.getZipCode())
                        .build();

                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(URL_UPDATE_USER + "?access_token=" + tokenUser, 2, requestBody);

                // The full reply body is logged before parsing.
                Utils.logE("Response updateAdrressUser: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        // obtenemos el objeto base
                        JSONObject object = new JSONObject(jsonStr);
                        return object.getInt(TAG_SUCESS);

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }

                return -1;
            }

            @Override
            protected void onPostExecute(Integer success) {
                if (listenerAccount != null) {
                    // Same callback and the same -1 fallback as the other two update methods.
                    listenerAccount.onUpdatedDataUser(success);
                }
            }

        }.execute();
    }


    /**
     * Creates the final account from the user object plus an optional list of cars in one form.
     * The per-call OnObjectsDownloadedListener then gets the user or null together with the
     * numeric status.
     */
    public void createAccountAfterFire(final ObjectUser objectUser, @Nullable ArrayList<ObjectCars> arrayCars, final OnObjectsDownloadedListener listener) {
        // A one-element array because the anonymous task cannot assign a captured local int.
        // doInBackground writes the status into it and onPostExecute reads it. It stays 0 when no
        // reply or no parseable reply arrives.
        final int[] status = {0};
        new AsyncTask<String, Void, Object>() {

            // The placeholder part added at the start keeps the form from being empty. OkHttp's
            // MultipartBody.Builder.build throws IllegalStateException when no part was added,
            // which would otherwise happen with all user fields empty and no cars.
            @Override
            protected Object doInBackground(String... arg0) {

                //Creamos el Objeto handler
                ServiceHandler sh = new ServiceHandler();
                //Creamos la lista de parametros a enviar por POST
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("no_borrar", "");

                //Datos del usuario

                if (!Utils.isStringNullOrEmpty(objectUser.getName()))
                    builder.addFormDataPart("Form_Name", objectUser.getName());
                // Each user field is sent only when it is non-empty, so the server receives only
                // what the user object holds. Unlike the other methods, Form_Country comes from
                // the user object rather than the device locale.
                if (!Utils.isStringNullOrEmpty(objectUser.getLastName()))
                    builder.addFormDataPart("Form_LastName", objectUser.getLastName());
                if (!Utils.isStringNullOrEmpty(objectUser.getEmail()))
                    builder.addFormDataPart("Form_Email", objectUser.getEmail());
                if (!Utils.isStringNullOrEmpty(objectUser.getUserName()))
                    builder.addFormDataPart("Form_UserName", objectUser.getUserName());
                if (!Utils.isStringNullOrEmpty(objectUser.getPass()))
                    builder.addFormDataPart("Form_PassW", objectUser.getPass());
                if (!Utils.isStringNullOrEmpty(objectUser.getPhone()))
                    builder.addFormDataPart("Form_Telephone", objectUser.getPhone());
                if (!Utils.isStringNullOrEmpty(objectUser.getCountry()))
                    builder.addFormDataPart("Form_Country", objectUser.getCountry());
                // IDUserBefore carries the id the user object already holds, if any, next to the
                // new account data.
                if (!Utils.isStringNullOrEmpty(objectUser.getIduser()))
                    builder.addFormDataPart("IDUserBefore", objectUser.getIduser());
                // The premium flag is sent only when true. A non-premium user sends no
                // Form_IsPremium part at all.
                if (objectUser.isPremium())
                    builder.addFormDataPart("Form_IsPremium", "1");


                // A null or empty list adds no car parts, and the request is still sent.
                if (arrayCars != null)
                    if (arrayCars.size() > 0) {
                        //Añadimos los datos de los coches
                        int c = 0;
                        // The index c advances for every car, even one whose fields are all empty,
                        // so indices can have gaps. For example, cars A (brand "X"), B (all empty)
                        // and C (model "Y") produce Cars[0][Form_Brand] and Cars[2][Form_Model],
                        // and nothing for index 1.
                        for (ObjectCars objectsCar : arrayCars) {
                            if (!Utils.isStringNullOrEmpty(objectsCar.getBrand())) {
                                builder.addFormDataPart("Cars[" + c + "][Form_Brand]", objectsCar.getBrand());
                            }
                            if (!Utils.isStringNullOrEmpty(objectsCar.getModel())) {
                                builder.addFormDataPart("Cars[" + c + "][Form_Model]", objectsCar.getModel());
                            }
                            if (!Utils.isStringNullOrEmpty(objectsCar.getColor())) {
                                builder.addFormDataPart("Cars[" + c + "][Form_Color]", objectsCar.getColor());
                            }
                            if (!Utils.isStringNullOrEmpty(objectsCar.getCarNumber())) {
                                builder.addFormDataPart("Cars[" + c + "][Form_CarNumber]", objectsCar.getCarNumber());
                            }
                            c++;
                        }
                    }
                //Build with params
                MultipartBody requestBody = builder.build();

                // Hacemos la llamada al web service con los parametros
                String jsonStr = sh.makeServiceCall(URL_CREATE_ACCOUNT_AFTER_FIRE + ACCESS_TOKEN, 2, requestBody);
                // The whole reply is logged before parsing.
                Utils.logE("Response CreatAccountAfterFire: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        // obtenemos el objeto base
                        JSONObject object = new JSONObject(jsonStr);
                        // The server code is stored before it is judged, so the listener sees it
                        // even when the creation failed.
                        status[0] = object.getInt(TAG_SUCESS);
                        // Only a positive status counts as created. The returned user is the same
                        // object that was sent, not rebuilt from the reply.
                        if(status[0] > 0){
                            return objectUser;
                        }
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }

                // Null when there is no reply, the JSON is unreadable, or the status is 0 or
                // below.
                return null;
            }

            @Override
            protected void onPostExecute(Object userCreated) {
                if (listener != null) {
                    // Runs on the main thread with the user or null and the stored status. A 0
                    // here can mean a server answer of 0 or no usable reply at all.
                    listener.onObjectsDownloaded(userCreated, status[0]);
                }
            }

        }.execute();
    }
}
