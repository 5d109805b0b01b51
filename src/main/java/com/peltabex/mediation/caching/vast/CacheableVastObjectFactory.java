/*
 * Picks a video media file from a parsed VAST model, records its location and delivery type on the
 * model, then sends an HTTP HEAD request to confirm the file answers 200 and to learn its size. On
 * success it builds a CacheableVastObject from the URL, the file name, the content length, the
 * response code and the fields of the ModelParsingInfo. Every failure is thrown as a
 * VastParsingException carrying a VAST error code and the HTTP status, or -1 when no status was
 * received.
 */
package com.peltabex.mediation.caching.vast;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.peltabex.mediation.caching.CacheableVastObject;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.vast.model.VASTMediaFile;
import com.peltabex.mediation.vast.model.VASTModel;
import com.peltabex.mediation.vast.processor.VASTMediaPicker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheableVastObjectFactory {
    private static final String TAG = "VastCache - CacheableVastObjectFactory";
    @NonNull
    private final VASTMediaPicker mediaPicker;

    /**
     * Callers read the two public fields to tell the VAST error (403, 401 or 400 here) apart from
     * the HTTP status, which is -1 when the failure happened before any response.
     */
    class VastParsingException extends Exception {
        public int httpResponseCode;
        public int vastError;

        public VastParsingException(String errorMsg, int vastError, int httpResponseCode) {
            super(errorMsg);
            this.vastError = vastError;
            this.httpResponseCode = httpResponseCode;
        }

        public VastParsingException(String errorMsg, int vastError, int httpResponseCode, IOException cause) {
            super(errorMsg, cause);
            this.httpResponseCode = httpResponseCode;
            this.vastError = vastError;
        }
    }

    public CacheableVastObjectFactory(@NonNull VASTMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    @NonNull
    public CacheableVastObject getCacheableObject(VASTModel vastModel, ModelParsingInfo modelInfo) throws VastParsingException {
        // A null pick means none of the model's media files was usable; that is reported as VAST
        // error 403 with no HTTP status.
        VASTMediaFile mediaFile = this.mediaPicker.pickVideo(vastModel.getMediaFiles());
        if (mediaFile == null) {
            throw new VastParsingException("No media file found", 403, -1);
        }
        String fileLocation = mediaFile.getValue();
        String deliveryType = mediaFile.getDelivery();
        if (TextUtils.isEmpty(fileLocation)) {
            throw new VastParsingException("No file location for found media file", 403, -1);
        }
        // The model is updated before the network check, so these values stay set on the model
        // even when the HEAD request later fails.
        vastModel.setPickedMediaFileLocation(fileLocation);
        vastModel.setPickedMediaFileDeliveryType(deliveryType);
        try {
            // A malformed location throws MalformedURLException, an IOException, so it ends in the
            // catch below as VAST error 400.
            URL url = new URL(fileLocation);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            // HEAD returns only headers, so the file's size is learned without downloading its
            // body.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.connect();
            // Example: a 404 reply gives vastError 401 and httpResponseCode 404, while a 500 reply
            // gives 400 and 500.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // VAST error code: 401 when the file is missing, 400 otherwise
                int vastError = 400;
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    vastError = 401;
                }
                FuseLog.w(TAG, "Problem creating CacheableVastObject.  Server returned non 200 response code: " + connection.getResponseCode() + " for url: " + fileLocation);
                throw new VastParsingException("HEAD request returned non 200 response code " + connection.getResponseCode(), vastError, connection.getResponseCode());
            }
            // HttpURLConnection reports -1 here when the server sends no Content-Length header.
            int contentLength = connection.getContentLength();
            connection.disconnect();
            // Takes the text after the last '/'; when there is none, lastIndexOf returns
            // -1 and the whole location becomes the name.
            String fileName = fileLocation.substring(fileLocation.lastIndexOf('/') + 1);
            return new CacheableVastObject(url, modelInfo.providerId, modelInfo.targetedZones, fileName, contentLength, vastModel, modelInfo.serveId, modelInfo.campaignId, connection.getResponseCode(), modelInfo.ttl, modelInfo.shouldShowPostroll, modelInfo.endcardScript, modelInfo.callToAction, modelInfo.closeButtonDelay);
        } catch (IOException e) {
            FuseLog.w(TAG, "Problem creating CachableVastObject for url: " + fileLocation, e);
            throw new VastParsingException("Error occurred getting file info", 400, -1, e);
        }
    }
}
