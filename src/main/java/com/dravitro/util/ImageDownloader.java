/*
 * Downloads an offer's image over HTTPS on a background thread, scales it to 100 by 100 pixels and
 * sets it on the given ImageView. It then messages the handler with what 1 on success and 0 on
 * failure. executeDownload starts a new DownloadTask with the offer's URL. The task fetches and
 * decodes in doInBackground, and onPostExecute runs on the UI thread to update the view and send
 * the message.
 */
package com.dravitro.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dravitro.models.Offer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageDownloader {

    private static final String TAG = ImageDownloader.class.getSimpleName();
    ImageView imageview;
    Offer offer;
    Handler handler ;

    public ImageDownloader(Offer offer, ImageView imageView, Handler handler) {
        this.offer = offer;
        this.imageview = imageView;
        this.handler = handler;
    }

    public void executeDownload(){
        Logger.logInfo(TAG, "Downloading Coupon Image from " + offer.getUrl());
        DownloadTask downloadTask = new DownloadTask();
        // A new task is made for each call because an AsyncTask instance can execute only once.
        downloadTask.execute(new String[]{offer.getUrl()});
    }

    private class DownloadTask extends AsyncTask<String, Integer, Bitmap> {

        Bitmap bitmap = null;
        Bitmap scaledBitmap = null;
        InputStream iStream =null;

        @Override
        protected Bitmap doInBackground(String... imageUrl) {

            try {
                // A null or empty URL skips the download, so the result is null and the handler
                // gets what 0.
                if (imageUrl[0] != null && !imageUrl[0].isEmpty()) {
                    Logger.logInfo("TAG", "imageUrl is "+imageUrl[0]);
                    URL url = new URL(imageUrl[0]);
                    // The cast needs an https URL; an http URL throws here and is caught below,
                    // giving a null result.
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.connect();
                    iStream = urlConnection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(iStream);
                    // Scaling ignores the aspect ratio. If decodeStream returns null,
                    // createScaledBitmap throws, which is caught below.
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                }
            } catch (Exception e) {
                Logger.logError(TAG, "ERROR : " + e);
            }finally {
                try {
                    if (iStream != null) {
                        iStream.close();
                        iStream = null;
                    }
                } catch (IOException e) {
                    Logger.logError(TAG, "ERROR : " + e);
                }
            }
            return scaledBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // what 1 means the image was set on the view and 0 means the view was left unchanged.
            // The handler must be non-null.
            Message message = new Message();
            if(result != null){
                imageview.setImageBitmap(result);
                message.what = 1;
            }else{
                message.what = 0;
                Logger.logError(TAG, "Bitmap is NULL");
            }
           handler.sendMessage(message);
        }
    }
}
