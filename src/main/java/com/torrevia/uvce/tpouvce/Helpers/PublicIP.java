package com.torrevia.uvce.tpouvce.Helpers;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up the device's public address in the background and hands it to
 * responseInterface.ipFinished, or null when the lookup fails. Like BackEndConnection, an instance
 * runs only once.
 */
public class PublicIP extends AsyncTask<Void,Void,String>
{
    public IPResponseInterface responseInterface = null;

    /**
     * The lookup service answers a GET with the caller's address as plain text. The system
     * property tpo.ip.url points it elsewhere.
     */
    private static String url = "https://api.ipify.org";

    public static String getUrl() {
        return System.getProperty("tpo.ip.url", url);
    }

    @Override
    protected String doInBackground(Void... params)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) (new URL(getUrl())).openConnection();
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(45000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String address = reader.readLine();
            reader.close();
            connection.disconnect();
            if (address == null || address.trim().isEmpty())
                return null;
            return address.trim();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s)
    {
        if(responseInterface!=null)
        {
            responseInterface.ipFinished(s);
        }
        super.onPostExecute(s);
    }
}
