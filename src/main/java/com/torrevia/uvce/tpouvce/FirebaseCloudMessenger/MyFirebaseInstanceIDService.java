/*
 * When Firebase issues a new messaging token, the token is saved to the app's shared preferences
 * and then posted to the backend together with the stored register number. The post runs through a
 * BackEndConnection task on the thread pool. If no register number has been saved yet, or the
 * token is null, only the local save happens.
 */
package com.torrevia.uvce.tpouvce.FirebaseCloudMessenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.torrevia.uvce.tpouvce.Helpers.BackEndConnection;
import com.torrevia.uvce.tpouvce.Helpers.KeyValuePair;
import com.torrevia.uvce.tpouvce.Helpers.PHPdetails;
import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;

import java.util.ArrayList;
import java.util.List;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Can be null; storeTokenInSharedPref still writes it, and sendFCMtokenToServer then
        // returns early.
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        storeTokenInSharedPref(firebaseToken);
        sendFCMtokenToServer(firebaseToken);

    }

    public void storeTokenInSharedPref(String token){
        String tempTag = PersonalDetails.getSharedPreferenceTag();
        String tempSP = PersonalDetails.getSPFcmTokenKey();

        SharedPreferences tokenReceived = getApplicationContext().getSharedPreferences(tempTag, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = tokenReceived.edit();
        editor.putString(tempSP,token);
        // apply writes the preference in the background and returns without waiting.
        editor.apply();
    }

    public void sendFCMtokenToServer(String token) {
        String tempTag = PersonalDetails.getSharedPreferenceTag();
        String tempKey = PersonalDetails.getSPRegisterNumberKey();
        String registerNumber;
        SharedPreferences sp = getApplicationContext().getSharedPreferences(tempTag, Context.MODE_PRIVATE);
        registerNumber = sp.getString(tempKey, null);
        // Skips the upload before login, when no register number exists under the shared key.
        if(registerNumber == null || token == null)
            return;
        List<KeyValuePair> postData =  setupRequestBody( token, registerNumber);


        BackEndConnection backEndConnection = new BackEndConnection();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the serial default.
        backEndConnection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postData);
    }

    /**
     * Builds three form pairs in this order: "tag" holding the submit-token action, then "token"
     * and "usn". Returns null if anything throws while building them.
     */
    public List<KeyValuePair> setupRequestBody(String token,String registerNumber){

        try {

            List<KeyValuePair> postData = new ArrayList<>();


            String tag = PHPdetails.getSubmitFCMtoken();
            postData.add(new KeyValuePair("tag", tag));
            postData.add(new KeyValuePair("token", token));
            postData.add(new KeyValuePair("usn", registerNumber));

            return postData;

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
