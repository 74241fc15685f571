/*
 * Posts a contact's name, email and message as a multipart form on a background AsyncTask and
 * reports the outcome to a listener on the main thread. The reply is read as JSON, and its Success
 * value becomes true or false. No reply, or JSON that cannot be read, becomes null, so the
 * listener must handle three states.
 */
package com.dalrirex.libs.contact;

import android.os.AsyncTask;
import android.util.Log;

import com.dalrirex.libs.contact.objects.ObjectContactDefault;
import com.dalrirex.libs.contact.util.ServiceHandler;
import com.dalrirex.libs.contact.util.Utils;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SendContactToAPI {
    /**
     * TAG to identify this class
     **/
    private final String TAG = "APIOAuth";

    // JSON Node names
    private String TAG_SUCESS = "Success";
    private String TAG_RESULT = "Result";
    private String TAG_TOTAL_ITEMS = "ItemsCount";
    private String TAG_ITEMS = "Items";

    public void sendEmail(final String urlRequestContact,final ObjectContactDefault objectContact,final OnContactSendedListener listener){
        // The inputs are captured from the final parameters rather than passed through execute,
        // which is called with no arguments.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {

                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();

                // Making a request to url and getting response
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Name", objectContact.getName())
                        .addFormDataPart("Email", objectContact.getEmail())
                        .addFormDataPart("Message", objectContact.getMessage())
                        .build();
                String jsonStr = sh.makeServiceCall(urlRequestContact, 2, requestBody);

                Utils.logE(TAG, "Response SendContact: " + jsonStr);

                // A null reply from ServiceHandler is reported as null, not false, so callers can
                // tell a failed request from a refusal.
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObjRoot = new JSONObject(jsonStr);
                        // getBoolean throws JSONException when Success is missing or cannot be
                        // read as a boolean, which the catch below turns into a null result.
                        boolean isSuccess = jsonObjRoot.getBoolean(TAG_SUCESS);
                        if (!isSuccess){
                            return false;
                        }
                        return true;




                    } catch (JSONException e) {
                        Log.e("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // Runs on the main thread, so the listener may touch views directly.
                listener.onContactSended(isSuccess);

            }

        }.execute();
    }

    /**
     * Receives true on success, false when the server reports failure, or null when no usable
     * reply arrived.
     */
    public interface OnContactSendedListener{
        void onContactSended(Boolean isSuccess);
    }

}
