/*
 * Downloads one picture off the UI thread and then, back on the UI thread, reports it or shares
 * it. The caller executes the task with the action word first and the picture URL second.
 * doInBackground stores the action in a field because onPostExecute only receives the File and
 * must branch on it. A null File is the only failure signal: an IOException deletes the partial
 * file and returns null, which becomes a toast.
 */
package com.ralbelio.jokes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Fetches a joke picture, then saves it to the shared Pictures folder ("download")
// or hands it to the system share sheet through a content:// Uri ("share").
public class BackgroundTask extends AsyncTask<String, Void, File> {
    private final Context context;
    private String action;

    public BackgroundTask(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... params) {
        action = params[0];
        // The file takes the URL's last path segment as its name, so fetching the same picture
        // twice overwrites the earlier copy in that folder.
        String name = Uri.parse(params[1]).getLastPathSegment();
        // Any action other than "share" is treated as a download.
        File file = action.equals("share")
                ? new File(context.getCacheDir(), "shared/" + name)
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // FileOutputStream fails when the folder does not exist, so the first share creates the
        // cache's shared folder here.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(params[1]).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, so the loop copies the picture in chunks
            // of up to 8192 bytes until then.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            Toast.makeText(context, "Download failed, please check internet connection", Toast.LENGTH_LONG).show();
        } else if (action.equals("share")) {
            // getUriForFile throws when the file lies outside the paths the provider with this
            // authority is set to serve.
            Uri uri = FileProvider.getUriForFile(context, "com.ralbelio.jokes.fileprovider", file);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content Uri without any storage
            // permission of its own.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(send, "Share joke"));
        } else {
            Toast.makeText(context, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
        }
    }
}
