/*
 * Runnable that reports this install once to a remote endpoint and remembers that it did. run
 * first checks the private marker file installTrack. Only when the marker does not read as true
 * does it build a URL from the device's ANDROID_ID and the app id, open it, read one chunk of the
 * reply into the debug log and report the outcome through MyTracker. The marker is written only
 * after a successful read, so a failed attempt is tried again on the next run.
 */
package com.drasarix.bounci;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class TrackInstall implements Runnable{
    static final String INSTALL_FILENAME = "installTrack";

    private String appId;
    private Context context;

    public TrackInstall(String appId, Context context){
        this.appId = appId;
        this.context = context;
    }

    @Override
    public void run(){
        if(!isTracked()) {
            String androidId = getAndroidId(context);
            String sUrl = getInstallTrackUrl(androidId);
            URL url;
            try {
                url = new URL(sUrl);
            } catch (MalformedURLException exception) {
                // A bad URL ends the attempt without any report.
                return;
            }

            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException exception) {
                MyTracker.instance().installTrackingAnalytics("Error", "Connection");
                return;
            }
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                byte[] bytes = new byte[10000];
                // A single read of at most 10000 bytes; only what arrives in that read is logged.
                int read = in.read(bytes);
                if(read > 0){
                    String result = new String(bytes, 0, read);
                    Log.d("TRACK", result);
                }
            } catch (IOException exception) {
                MyTracker.instance().installTrackingAnalytics("Fail", "Read");
                // Returns before saveTracked, so the marker stays unwritten and the next run tries
                // again.
                urlConnection.disconnect();
                return;
            }
            urlConnection.disconnect();
            MyTracker.instance().installTrackingAnalytics("Successful", "");
            saveTracked();
        }
    }

    public String getAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getInstallTrackUrl(String androidId){
        return "https://imo.im/imosdk/?event=install&android_id=" + androidId + "&app_id=" + appId;
    }

    public void saveTracked(){
        FileOutputStream fo = null;
        try {
            fo = context.openFileOutput(INSTALL_FILENAME, Context.MODE_PRIVATE);
        }catch(FileNotFoundException exception){
            return;
        }
        try{
            fo.write("true".getBytes());
        }catch(IOException exception){

        }
        try{
            fo.close();
        }catch(IOException exception){

        }
    }

    /**
     * A missing file gives false; otherwise the first read of up to 1000 bytes must parse as
     * "true", ignoring case, for a true result.
     */
    public boolean isTracked(){
        FileInputStream fi = null;
        try {
            fi = context.openFileInput(INSTALL_FILENAME);
        }catch(FileNotFoundException exception){
            return false;
        }

        boolean isTracked = false;
        try{
            byte[] bytes = new byte[1000];
            int read = fi.read(bytes);
            if(read > 0){
                String text = new String(bytes, 0, read);
                isTracked = Boolean.parseBoolean(text);
            }
        }catch(IOException | NumberFormatException exception){

        }
        try{
            fi.close();
        }catch(IOException exception){

        }
        return isTracked;
    }
}
