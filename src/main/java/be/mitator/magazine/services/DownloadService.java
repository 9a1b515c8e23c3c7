package be.mitator.magazine.services;

import android.app.IntentService;
import android.content.Intent;

import be.mitator.magazine.storage.ExternalStoragePrivate;

import java.io.File;

/**
 * Downloads one file per intent on the IntentService worker thread, then broadcasts the outcome.
 */
public class DownloadService extends IntentService {



    public static final String URL = "urlpath";
    public static final String FILENAME = "filename";
    public static final String FILEPATH = "filepath";
    public static final String FILESIZE = "filesize";
    public static final String RESULT = "result";
    /**
     * Action string that receivers must filter on to get results.
     */
    public static final String NOTIFICATION = "be.mitator.magazine.services";
    public static final String POSITION = "pos";




    public DownloadService() {
        super("DownloadService");
    }

    // will be called asynchronously by Android
    @Override
    protected void onHandleIntent(Intent intent) {



        String urlPath = intent.getStringExtra(URL);
        String fileName = intent.getStringExtra(FILENAME);
        // Defaults to -1 when absent. It is echoed back unchanged so the receiver can match the
        // result to its list row.
        int pos = intent.getIntExtra(POSITION, -1);


        // Save the content into the app's private external files directory
        File output = new File(getExternalFilesDir(null), fileName);
        output.getParentFile().mkdirs();




        // In an IntentService, it's OK to download long running tasks synchronously
        // because IS-es are not executed on the UI thread
        int result = ExternalStoragePrivate.createExternalStoragePrivateFile(urlPath,output);


        // Read after the download attempt and reported even when result indicates failure.
        // File.length() gives 0 for a missing file.
        long sizeBytes = output.length();



        // broadcast result and full path of the newly created file
        publishResults(output.getAbsolutePath(), sizeBytes, result, pos);
    }


    /**
     * The broadcast carries the full absolute path under FILEPATH, not the FILENAME extra.
     */
    private void publishResults(String outputPath, long fileSize, int result, int pos) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(FILEPATH, outputPath);
        intent.putExtra(RESULT, result);
        intent.putExtra(POSITION, pos);
        intent.putExtra(FILESIZE, fileSize);
        sendBroadcast(intent);
    }




}
