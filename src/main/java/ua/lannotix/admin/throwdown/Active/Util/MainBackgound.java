/*
 * Runs off the main thread to check that each card picture named in the normalcards and combocards
 * XML resources is in the app's private image folder. It asks Storage to download any PNG it
 * cannot read there. Storage starts a fresh pass from a download's success callback, so passes can
 * chain. When a pass ends, onPostExecute closes MainActivity's dialog and clears the saved flag,
 * unless the shared counter is zero.
 */
package ua.lannotix.admin.throwdown.Active.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import ua.lannotix.admin.throwdown.MainActivity;
import ua.lannotix.admin.throwdown.R;

public class MainBackgound extends AsyncTask<Activity, Integer, Context> {



    /**
     * Raised at the start of every pass and lowered only when a caught exception's text mentions
     * ThreadPoolExecutor; onPostExecute does its cleanup only while it is non-zero.
     */
    public  static int countofThreads = 0;
    SharedPreferences preferences;


    public static  boolean dialogCreated = false;
    @Override
    protected Context doInBackground(Activity... activity) {
        countofThreads++;
        preferences = activity[0].getPreferences(Activity.MODE_PRIVATE);
        Context context = activity[0].getApplicationContext();
        try {
            ArrayList<String> arrayofNames = XmlParse.getNames(activity[0].getApplicationContext().getResources().getXml(R.xml.normalcards));
            arrayofNames.addAll(XmlParse.getNames(activity[0].getApplicationContext().getResources().getXml(R.xml.combocards)));
            // Counts only missing pictures, so with 100 passed as size, only the download of the
            // 101st missing file starts another pass, and only when it succeeds.
            int count = 0;

            for (String name : arrayofNames) {
                Bitmap bitmap = Storage.getImageFromInternalStorage(name + ".png", Storage.getAbsolutePath(context));
                if (bitmap == null) {
                    Storage.loadfiletoStorage(name, activity[0], count, 100);
                    Log.d("Done", "some stuff" + count);
                    count++;
                }
                else {
                    Log.d("Done", name+" Already Loaded");
                }
            }
            Log.d("Kim4enR", "background");
        } catch (Exception e) {
            Log.d("Kim4enR", e.toString());
            if(e.toString().contains("ThreadPoolExecutor")) {
                countofThreads--;
            }
        }

        return context;
    }

    @Override
    protected void onPostExecute(Context context) {



        Log.d("Finish", "onPostExecure");
        if(countofThreads==0){
            Log.d("Kim4enR", "All theards are finished");
        }
        else{
            Log.d("Kim4enR", "END");
            MainActivity.dialog.dismiss();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(MainActivity.SAVED_BOOL, false);
            editor.commit();
        }

    }
}
