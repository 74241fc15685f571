/*
 * Fetches an access token from the server off the main thread and hands it to an OnAccessToken
 * listener. getAccessToken builds a multipart form from the user's credentials, the device
 * language and optional device and app details. It posts the form to the token endpoint and parses
 * the JSON reply. Every failure ends as null, whether there is no response, a zero Success flag, a
 * missing or empty token, or bad JSON. The listener receives that result on the UI thread through
 * onPostExecute.
 */
package com.dalrirex.findmycar.ApiOAuth;

import android.os.AsyncTask;

import com.dalrirex.findmycar.DownloadManager;
import com.dalrirex.findmycar.ParentActivity;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.ServiceHandler;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectUser;

import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiOauth extends ParentActivity {

    private final String TAG = "APIOAuth";

    private String TAG_SUCESS = "Success";
    private String TAG_RESULT = "Result";
    private String TAG_TOTAL_ITEMS = "ItemsCount";
    private String TAG_ITEMS = "Items";


    private String URL_GET_ACCESS_TOKEN = DownloadManager.URL_SERVER_ROOT + "oauth/getaccesstoken";
    /**
     * Appended to the endpoint URL as a query string, so every token request also carries the
     * public access token from Consts.
     */
    private String ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_PUBLIC;

    /**
     * Callback for getAccessToken: the string is the token, or null when the request or parsing
     * failed, so implementations must handle null.
     */
    public interface OnAccessToken {
        void onAccessTokenDownloaded(String str);
    }


    public void getAccessToken(final ObjectUser user, final String id_device_to_fcm,
                               final String datas_device,
                               final Map<String,String> datas_app, final OnAccessToken listener){
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... arg0) {

                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                String str_response = null;
                // The user name is preferred; when it is null or empty, the email is sent in the
                // same username field instead.
                String strUserName = user.getUserName();
                if(isStringNullOrEmpty(strUserName)){
                    strUserName = user.getEmail();
                }

                String language_device = Consts.getLanguageDevice();

                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .addFormDataPart("consumerkey","YOUR_CONSUMER_KEY")
                        .addFormDataPart("consumertoken","YOUR_CONSUMER_TOKEN")
                        .addFormDataPart("username",strUserName)
                        .addFormDataPart("password",user.getPass())
                        .addFormDataPart("langCode",language_device)
                        .setType(MultipartBody.FORM);
                Utils.logE(TAG,"ID de dispositivo enviado: "+id_device_to_fcm);
                // Device id and device type are added together or not at all, so the server never
                // receives a type without an id.
                if(!isStringNullOrEmpty(id_device_to_fcm)) {
                    builder.addFormDataPart("deviceid", id_device_to_fcm);
                    builder.addFormDataPart("devicetype", "android");
                }
                if(!Utils.isStringNullOrEmpty(datas_device)) {
                    builder.addFormDataPart("data_info[Form_InfoDevice]",datas_device );
                }
                // Only the two known keys are read; "" + value turns a null map value into the
                // text "null" rather than skipping the part.
                if(datas_app != null && !datas_app.isEmpty()) {
                    if (datas_app.containsKey("VersionNumber")) {
                        builder.addFormDataPart("data_info[Form_AppVersionNumber]", "" + datas_app.get("VersionNumber"));
                    }
                    if (datas_app.containsKey("VersionName")) {
                        builder.addFormDataPart("data_info[Form_AppVersionName]", "" + datas_app.get("VersionName"));
                    }
                }
                MultipartBody requestBody = builder.build();
                // Making a request to url and getting response
                str_response = sh.makeServiceCall(URL_GET_ACCESS_TOKEN + ACCESS_TOKEN,
                        2, requestBody);

                String token_returned = null;
                if (str_response != null) {
                    try {
                        JSONObject jsonObject  = new JSONObject(str_response);

                        // At first we check if everything is OK
                        int success = jsonObject.getInt(TAG_SUCESS);
                        // A Success of 0 stops here; any other number, not only 1, goes on to read
                        // the token.
                        if(success == 0){
                            return null;
                        }else {
                            try {
                                token_returned = jsonObject.getString("AccessToken");
                                // org.json's getString returns a JSON null as the text "null", so
                                // that string is rejected along with null and empty.
                                if (token_returned != null && !token_returned.equals("") && !token_returned.equals("null")) {
                                    return token_returned;
                                } else {
                                    return null;
                                }
                            } catch (JSONException e) {
                                // If AccessToken is absent, getString throws, and control falls
                                // through to the final return with token_returned still null.
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    token_returned = null;
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return token_returned;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread after doInBackground and always calls the listener,
                // including with a null result.
                listener.onAccessTokenDownloaded(result);

            }

        }.execute();
    }

}
