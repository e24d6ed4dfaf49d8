package com.torrevia.uvce.tpouvce.Helpers;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Sends one form-encoded POST to PHPdetails.getUrl() and returns the whole response body as a
 * string, or null on failure or stop. Each instance can execute only once, so callers create a new
 * one per request.
 */
public class BackEndConnection extends AsyncTask<List<KeyValuePair>,Void,String>
{
    public AsyncResponseInterface responseInterface = null;

    /**
     * Once this is false, doInBackground returns null at its next check.
     */
    private boolean running = true;
    //constructor
    public BackEndConnection()
    {

    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @SafeVarargs
    @Override
    protected final String doInBackground(List<KeyValuePair>... params)
    {
        String userData = null;
        HttpURLConnection connection;
        OutputStream outputStream;
        BufferedWriter bufferedWriter;
        BufferedReader responseReader;

        try
        {
            connection = (HttpURLConnection) (new URL(PHPdetails.getUrl())).openConnection();
            connection.setReadTimeout(30000); //give up if no read or http response within 30s
            connection.setConnectTimeout(45000); //give longer time for connection ops
            connection.setRequestMethod("POST");
            connection.setDoInput(true); //allows read from connection obj
            connection.setDoOutput(true); //allows write to connection obj

            //if external stop recv, disconnect and stop
           if (!running)
           {
               connection.disconnect();
               return null;
           }

            //OutputStream used to write to connected URL
            outputStream = connection.getOutputStream();

            //if external stop recv, disconnect and stop
            if (!running)
            {
                connection.disconnect();
                return null;
            }

            //write through OutputStreamWriter the data in a BufferedWriter obj to url
            //this allows data dynamically received
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));

            // Body example: [tag=dereg, usn=a b] is sent as "tag=dereg&usn=a+b".
            bufferedWriter.write(getQuery(params[0]));
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            //if external stop recv, disconnect and stop
            if (!running)
            {
                connection.disconnect();
                return null;
            }

            connection.connect();

            //if external stop recv, disconnect and stop
            if (!running)
            {
                connection.disconnect();
                return null;
            }

            //read through url and append in stringbuilder
            responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));


            //if external stop recv, disconnect and stop
            if (!running)
            {
                connection.disconnect();
                return null;
            }

            String line;
            StringBuilder response = new StringBuilder();

            //if external stop recv, disconnect and stop
            if (!running)
            {
                connection.disconnect();
                return null;
            }

            //read through data returned and append to string builder
            while ((line = responseReader.readLine()) != null)
            {
                //if external stop recv, disconnect and stop
                if (!running)
                {
                    connection.disconnect();
                    return null;
                }
                // readLine strips line endings, so a multi-line response is joined with no
                // separators.
                response.append(line);
            }
            //if external stop recv, done
            if (!running)
            {
                connection.disconnect();
                return null;
            }
            responseReader.close();
            userData = response.toString();
        }
        catch (UnknownHostException e)
        {
            //if exception recv run off
            e.printStackTrace();
            running = false;
        }
        //other exception set running off
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, including a null key or value thrown by URLEncoder, ends in a null
            // result rather than a partial body.
            running = false;
        }
        if (!running)
        {
            return null;
        }
        return userData;
    }

    @Override
    protected void onPostExecute(String s)
    {
        // Without a listener the result is dropped.
        if(responseInterface!=null)
        {
            // Exceptions thrown by the listener are printed and go no further, so they never reach
            // the task's caller.
            try {
                responseInterface.processFinished(s);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.onPostExecute(s);
    }

    //processes key value pair to a UTF 8 format
    private String getQuery(List<KeyValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(KeyValuePair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    //----------------------------------------------FUNCTIONALITY SUPPORT FUNCTIONS-----------------------------------------------------------------------//
    //if required to be stopped force stop activity using this: don't practice that
    @Override
    protected void onCancelled()
    {
        running = false;
        super.onCancelled();
    }

    @Override
    protected void onCancelled(String s)
    {
        super.onCancelled(s);
    }
    //------------------------------------------END OF FUNCTIONALITY SUPPORT FUNCTIONS---------------------------------------------------------------------//

}
