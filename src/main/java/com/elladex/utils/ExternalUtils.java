/*
 * Static helpers for fetching JSON over HTTP, loading JSON from bundled assets, building KYC
 * lookup data from one of those assets, uploading a bitmap as a multipart PNG, downsampling image
 * files on decode, and checking or requesting runtime permissions. The network methods do blocking
 * I/O on the calling thread. getJSONFromUrl reports through a listener, and it first writes the
 * body text and the parsed object into static fields that every call shares. The asset loaders
 * return null on failure, and the KYC builder depends on the array loader.
 */
package com.elladex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elladex.api.responses.KYCLookupsResponseData;
import com.elladex.listeners.JSONListener;
import com.elladex.models.kyc.KYCLookupClass;
import com.elladex.models.kyc.KYCLookupType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalUtils {

    /**
     * Shared by all calls. A step that fails empties its value, so the listener gets null, not the
     * result of an earlier call.
     */
    private static String json = "";

    /**
     * Holds the object from the latest getJSONFromUrl parse, or null when that parse failed; this
     * is the value handed to the listener.
     */
    private static JSONObject jObj;

    /**
     * Blocking GET that reports through the listener: onNetworkError when the request throws
     * IOException, otherwise onJSONReceived with the parsed object or null. The status code is not
     * checked, so an error page body is parsed like any other.
     */
    @Deprecated
    public static void getJSONFromUrl(String url, String host, JSONListener response) {
        InputStream is = null;
        try {

            HttpParams params = new BasicHttpParams();
            // Connect timeout is 5000 ms and socket read timeout is 7000 ms; exceeding either
            // raises an IOException and so leads to onNetworkError.
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 7000);

            DefaultHttpClient httpClient = new DefaultHttpClient(params);

            HttpGet request;
            request = new HttpGet(URI.create(url));
            // Sends the platform's default agent string taken from the http.agent system property.
            request.addHeader("User-Agent", System.getProperty("http.agent"));

            // A non-null host replaces the Host header, so the request can name a virtual host
            // other than the one in the URL.
            if(host != null){
                request.addHeader("Host", host);
            }

            HttpResponse response1 = httpClient.execute(request);

            HttpEntity httpEntity = response1.getEntity();
            is = httpEntity.getContent();

        } catch (IOException e) {
            response.onNetworkError();
            return;
        }


        try {
            InputStreamReader inputStreamReader;
            inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader, 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so a body "{"a":" followed by a line "1}"
                // becomes {"a":1}; JSON needs no whitespace between tokens.
                sb.append(line);
            }
            json = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
            json = "";
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("Buffer Error", "Error closing stream " + e.toString());
            }
        }

        // try parse the string to a JSON object
        try {
            // An empty body, or one whose root is an array, throws JSONException here and ends as
            // null.
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            jObj = null;
        }

        response.onJSONReceived(jObj);
    }

    /**
     * Reads assets/<fileName>.json in one piece, sizing the buffer from available() and filling it
     * with a single read, then parses it as a JSON object; fileName "config" opens "config.json".
     * A missing asset or invalid JSON returns null.
     */
    public static  JSONObject getJSONFromLocalAssetFile (Context context, String fileName){
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName+".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);

            return jsonObject;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Loads the asset the same way as the object variant but parses a top-level JSON array; an
     * asset whose root is an object fails parsing and returns null.
     */
    public static JSONArray getJSONArrayFromLocalAssetFile (Context context, String fileName){
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName+".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);

            return jsonArray;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Writes the payload to a connection the caller has already opened with output enabled, and
     * parses the reply only on status 200. Any other status, an IOException or invalid JSON gives
     * null, and the connection is disconnected in every case.
     */
    @Deprecated
    public static JSONObject getSecuredJSONFromUrl(HttpURLConnection urlConnection, String payload) {

        JSONObject jObjAuth = null;

        try {

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(payload);
            wr.flush();
            wr.close();

            if (urlConnection.getResponseCode() == 200) {
                InputStream in = urlConnection.getInputStream();
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                try {
                    while ((inputStr = streamReader.readLine()) != null) {
                        // Each line is followed by a carriage return, which the JSON parser skips
                        // as whitespace.
                        responseStrBuilder.append(inputStr).append('\r');
                    }
                } catch (IOException e) {
                    // A read failure keeps the text gathered so far, and that partial text is
                    // still parsed.
                    e.printStackTrace();
                }
                streamReader.close();
                try {
                    jObjAuth = new JSONObject(responseStrBuilder.toString());
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return jObjAuth;
    }


    /**
     * Builds lookup data from the bundled KYCLookups.json array, or returns null when that asset
     * cannot be loaded. Each element must carry class, className and a types array whose entries
     * each have type and typeName.
     */
    public static KYCLookupsResponseData getJSONFromLocalKYCLoookups(Context context){
        JSONArray jsonLookup = getJSONArrayFromLocalAssetFile(context, "KYCLookups");
        if(jsonLookup == null){
            return null;
        }


        KYCLookupsResponseData kycLookupsResponseData= new KYCLookupsResponseData();
        ArrayList<KYCLookupClass> kycLookupClassList = new ArrayList<>();
        for(int p=0; p < jsonLookup.length(); p++){
            // The try covers one element, so a malformed element is dropped and the rest are kept;
            // three classes where the second lacks className yield a list of two.
            try {
                JSONObject jsonClass = jsonLookup.getJSONObject(p);
                KYCLookupClass kycLookupClass = new KYCLookupClass();
                String Class = jsonClass.getString("class");
                String ClassName = jsonClass.getString("className");
                JSONArray jsonType = jsonClass.getJSONArray("types");

                ArrayList<KYCLookupType> typeList = new ArrayList<>();
                for(int i=0; i < jsonType.length(); i++){
                    JSONObject jsonTyp = jsonType.getJSONObject(i);
                    KYCLookupType kycLookupType = new KYCLookupType();
                    kycLookupType.setType(jsonTyp.getString("type"));
                    kycLookupType.setTypeName(jsonTyp.getString("typeName"));
                    typeList.add(kycLookupType);

                }
                kycLookupClass.setKYCClass(Class);
                kycLookupClass.setKYCClassName(ClassName);
                kycLookupClass.setLookupType(typeList);
                kycLookupClassList.add(kycLookupClass);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty array still gives a non-null result holding an empty list.
        kycLookupsResponseData.setLookupsClasses(kycLookupClassList);
        return kycLookupsResponseData;
    }



    /**
     * Uploads the bitmap as a PNG in a multipart/form-data POST with a single part named file, and
     * returns the response body with each line followed by "\n". Returns null when the connection
     * cannot be opened or when getInputStream throws FileNotFoundException for the reply status;
     * other IOExceptions propagate to the caller.
     */
    public static String postImageData(URL url, Bitmap bmp) throws IOException {
        // The name embeds the current time in milliseconds, as in image_<millis>.png, so two
        // uploads in the same millisecond get the same name.
        String fileName = "image_" + new Date().getTime() + ".png";
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The boundary must match the one in the Content-Type header and must not occur inside the
        // image bytes, or the server cannot split the parts.
        String boundary = "*****";

        HttpURLConnection con = null;

        try {
            con = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            con = null;
            e.toString();
        }
        if (con == null) {
            return null;
        }

        con.setUseCaches(false);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Cache-Control", "no-cache");
        con.setRequestProperty(
                "Content-Type", "multipart/form-data;boundary=" + boundary);

        DataOutputStream request = new DataOutputStream(con.getOutputStream());

        // Part layout is the opening --boundary line, the headers, a blank line, the data, a CRLF,
        // then the closing --boundary-- line that ends the body.
        request.writeBytes(twoHyphens + boundary + lineEnd);
        request.writeBytes("Content-Disposition:form-data; name=\"file\";filename=\"" +
                fileName + "\"" + lineEnd);
        String contentType = "image/png";
        request.writeBytes("Content-Type: " + contentType + lineEnd);
        request.writeBytes(lineEnd);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality value of 100 is ignored for PNG, which is lossless.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageInByte = baos.toByteArray();

        request.write(imageInByte);
        request.writeBytes(lineEnd);
        request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

        request.flush();
        request.close();

        BufferedInputStream bis;
        try {
            // Reading the status completes the request and response exchange before the body is
            // read.
            con.getResponseCode();
            bis = new BufferedInputStream(con.getInputStream());
            String line;
            StringBuilder responseBuffer = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            while ((line = br.readLine()) != null) {
                responseBuffer.append(line).append("\n");
            }
            br.close();
            line = responseBuffer.toString();

            bis.close();
            con.disconnect();

            return line;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            con.disconnect();
        }
        return null;

    }


    //decodes image and scales it to reduce memory consumption
    public static Bitmap decodeFile(File f, boolean isThumb) {
        // Decodes in two passes: the first reads only the dimensions, and the second decodes
        // pixels with a power-of-two sample size that never shrinks either side below the target.
        // The target is 70 px for thumbnails and 1000 px otherwise; an IOException returns null.
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            int resScale = 1;

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE;
            if (isThumb) {
                REQUIRED_SIZE = 70;
            } else {
                REQUIRED_SIZE = 1000;
            }
            // Doubles the scale while both halved dimensions stay at or above the target. For
            // 4000x3000 and a target of 1000, scale 2 halves to 1000 and 750, so the loop stops at
            // 2 and the image decodes at about 2000x1500.
            while (o.outWidth / resScale / 2 >= REQUIRED_SIZE && o.outHeight / resScale / 2 >= REQUIRED_SIZE) {
                resScale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = resScale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();

            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Requests one permission; the outcome arrives in the activity's permission result callback
     * carrying responseCode.
     */
    public static void requestPermission(AppCompatActivity context, String permission, int responseCode){
        ActivityCompat.requestPermissions(context, new String[]{permission}, responseCode);
    }

    /**
     * True only when the permission is currently granted.
     */
    public static boolean checkPermission(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }



}
