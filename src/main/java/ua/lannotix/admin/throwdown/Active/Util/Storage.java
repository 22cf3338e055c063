/*
 * Finds a working Firebase Storage bucket and downloads card stills from it into the app's private
 * Imagedir folder. initStorage builds a FirebaseApp from one configuration and probes the bucket
 * for stills/pending_card.png. On success it starts a MainBackgound pass. On failure,
 * getNewStorage reads the next configuration from the default database's storage list and calls
 * initStorage again. initStorage sets the static storage and BucketUrl fields that
 * loadfiletoStorage reads, so it must have run first.
 */
package ua.lannotix.admin.throwdown.Active.Util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import ua.lannotix.admin.throwdown.MainActivity;

public class Storage {
    public static FirebaseStorage storage;
    public static FirebaseOptions options;
    /**
     * Key of the next storage entry to read after a failed probe; from its start of 2 the keys
     * tried run 2, 3, ... 15, then 1, 2, ... again, because at 15 it is reset to 0 just before the
     * increment.
     */
    public static int StorageCount = 2;
    public static String BucketUrl;

    public static String getAbsolutePath(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("Imagedir", Context.MODE_PRIVATE);
        return directory.getAbsolutePath();
    }

    /**
     * Starts an asynchronous download of stills/<filename>.png and returns at once; count and size
     * are only compared in the success callback, which starts a new MainBackgound pass when they
     * are equal, while a failure is only logged.
     */
    public static void loadfiletoStorage(final String filename, final Activity activity, final int count, final int size) throws Exception {
        final Context context = activity.getApplicationContext();
        File localFile;
        // Files are saved where getImageFromInternalStorage looks, so a later pass skips them.
        localFile = new File(getAbsolutePath(context), filename + ".png");
        Log.d("TAG227","trying "+filename);
        // Uses the bucket from whichever configuration initStorage set up last, whether or not its
        // probe succeeded.
        final StorageReference imageref = storage.getReferenceFromUrl(BucketUrl).child("stills/"+filename+".png");
        Log.d("Tah", "4");
        imageref.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Log.wtf("Load", count+"  size = "+size);

                        if(count==size){
                            Log.wtf("Kim4enR", "New thread stater");
                            MainBackgound background = new MainBackgound();
                            background.execute(activity);
                        }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.wtf("TAG12", exception.toString()+" "+filename);

                }
            });
            Log.d("s", "2");
        }

    /**
     * Returns null when the file cannot be opened, since FileNotFoundException is an IOException,
     * and also when BitmapFactory cannot decode it; MainBackgound treats either case as not yet
     * downloaded.
     */
    public static Bitmap getImageFromInternalStorage(String filename, String path) {
        try {
            Bitmap bitmap = null;
            File f = new File(path, filename);
            FileInputStream stream = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public static void initStorage(final Context context, String Apikey, String ApplicationId, String DataBaseUrl, final String StorageBucket, final Activity activity) {
        options = new FirebaseOptions.Builder()
                .setApiKey(Apikey)
                .setApplicationId(ApplicationId)
                .setDatabaseUrl(DataBaseUrl)
                .build();
        // The app is named by the database URL, so each configuration tried gets its own
        // FirebaseApp instance, made the first time that configuration is tried.
        FirebaseApp secondApp;
        try {
            secondApp = FirebaseApp.getInstance(DataBaseUrl);
        } catch (IllegalStateException e) {
            secondApp = FirebaseApp.initializeApp(context, options, DataBaseUrl);
        }
        storage = FirebaseStorage.getInstance(secondApp);
        BucketUrl = StorageBucket;
        // Asking for the download URL of one known still tests the bucket without downloading any
        // file.
        StorageReference testimageref = storage.getReferenceFromUrl(BucketUrl).child("stills/pending_card.png");
        testimageref.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // The current key is passed before StorageCount moves on, so each failed
                        // probe asks for the entry the counter held at that moment.
                        getNewStorage(String.valueOf(StorageCount),context, activity);
                        if (StorageCount == 15) {
                            StorageCount = 0;
                        }
                        StorageCount++;
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        MainBackgound background = new MainBackgound();
                        background.execute(activity);
                    }
                });
    }
    private static void getNewStorage(final String val, final Context context, final Activity activity) {


        // Reads from the default FirebaseApp's database, not the app initStorage just made, so the
        // list is found the same way whichever configuration failed.
        DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference().child("storage");
        DatabaseReference mRef = mRootRef.child(val);



        // The entry is read once, so initStorage runs once for each probe that failed. A missing
        // entry or a failed read closes the progress dialog, as in MainActivity.updateImages.
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Fields are filled through StorageID's no-argument constructor and setters; a
                // missing entry gives null, which the catch below handles.
                StorageID storageID = dataSnapshot.getValue(StorageID.class);
                try {
                    initStorage(context, storageID.getApikey(),storageID.getApplicationId(),storageID.getDatabaseurl(),storageID.getStoragebucket(),activity);
                } catch (NullPointerException e) {
                    Log.wtf("TAG12", e.toString());
                    MainActivity.dialog.dismiss();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.wtf("TAG", databaseError.toString());
                MainActivity.dialog.dismiss();
            }
        });
    }
}
