/*
 * Runs when a connectivity broadcast arrives and, if the active network is Wi-Fi or mobile data,
 * uploads every local record that the database reports as unsynced. onReceive walks the cursor
 * from DataBaseHelper.getUnsyncedRecords and passes each row's columns to saveRecord. saveRecord
 * maps the interruption type to a numeric code, builds an encoded GET query and queues it on the
 * shared Volley queue. The record's sync status is set to 1 before the send and set back to 0 only
 * if Volley reports an error.
 */
package mpcz.ishms.in;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state between broadcasts; the context and database helper are replaced on each
 * onReceive.
 */
public class NetworkStateChecker extends BroadcastReceiver {

    private Context context;
    private DataBaseHelper db;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;

        // A new helper is created on every broadcast, with the receiving context.
        db = new DataBaseHelper(context);

        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null here means no active network, which shows the toast instead of syncing.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        //if there is a network
        if(activeNetwork != null){
            //if connected to wifi or mobile data plan

            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){

                //getting all the unsynced records
                Cursor cursor = db.getUnsyncedRecords();
                // An empty cursor skips the loop, so nothing is sent and the cursor is still
                // closed below.
                if (cursor.moveToFirst()) {
                    do {

                        saveRecord(
                                context,cursor.getString(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("region_code")),
                                cursor.getString(cursor.getColumnIndex("region_name")),

                                cursor.getString(cursor.getColumnIndex("circle_code")),
                                cursor.getString(cursor.getColumnIndex("circle_name")),

                                cursor.getString(cursor.getColumnIndex("division_code")),
                                cursor.getString(cursor.getColumnIndex("division_name")),

                                cursor.getString(cursor.getColumnIndex("subdivision_code")),
                                cursor.getString(cursor.getColumnIndex("subdivision_name")),

                                cursor.getString(cursor.getColumnIndex("dc_code")),
                                cursor.getString(cursor.getColumnIndex("dc_name")),

                                cursor.getString(cursor.getColumnIndex("ss_code")),
                                cursor.getString(cursor.getColumnIndex("ss_name")),

                                cursor.getString(cursor.getColumnIndex("feeder_code")),
                                cursor.getString(cursor.getColumnIndex("feeder_name")),

                                cursor.getString(cursor.getColumnIndex("category")),
                                cursor.getString(cursor.getColumnIndex("survey_date")),
                                cursor.getString(cursor.getColumnIndex("interruption_type")),
                                cursor.getString(cursor.getColumnIndex("start_time")),
                                cursor.getString(cursor.getColumnIndex("end_time")),
                                cursor.getString(cursor.getColumnIndex("uploaded_by")),
                                cursor.getString(cursor.getColumnIndex("uploaded_time")),
                                cursor.getString(cursor.getColumnIndex("tripping_type")),
                                cursor.getString(cursor.getColumnIndex("reason_type")),
                                cursor.getString(cursor.getColumnIndex("duration"))
                        );
                    } while (cursor.moveToNext());
                }
                // Closing right after the loop is possible because saveRecord reads only the
                // string values it was passed, not the cursor.
                cursor.close();
            }
        }else{
            Toast.makeText(context, "CHECK THE Network Status!!May be internet not available", Toast.LENGTH_SHORT).show();

        }
    }

    /*
     * Sends one stored shutdown record to the server
     * and marks it as synced in the local database, unsynced again if the send fails.
     * */
    private void saveRecord(Context context,String id, String region_code,String region_name, String circle_code,String circle_name,String division_code,String division_name, String subdivision_code,String subdivision_name,String dc_code,String dc_name, String ss_code,String ss_name, String feeder_code,String feeder_name,
                          String category,String survey_date, String interruption_type,String start_time, String end_time, String uploaded_by,String uploaded_time,
                          String tripping_type,String reason_type,String duration
    )
    {


        // Only the JSON building can throw JSONException; on that error nothing is sent and the
        // status is left unchanged.
        try {
            RequestQueue requestQueue = VolleyQueue.get(context);
            
            // Matching is exact and case-sensitive: "PLANNED" gives 1, "UNPLANNED" 2, "TRIPPING"
            // 3, and any other text, such as "planned", gives 4.
            switch (interruption_type){

                case "PLANNED":
                    interruption_type="1";

                    break;
                case "UNPLANNED":
                    interruption_type="2";

                    break;
                case "TRIPPING":
                    interruption_type="3";
                    break;
                default:
                    interruption_type="4";

            }

            // Each free-text value goes through Uri.encode, so spaces and '&' can't break the
            // query. Names and a few columns (uploaded_by, uploaded_time, duration, category) are
            // passed in but not sent.
            String url="http://shutdown-records.example:8883/saveShutdown_shms.aspx?mob=0&region="+Uri.encode(region_code)+"&circle="+Uri.encode(circle_code)+"&division="+Uri.encode(division_code)+"&subdivision="+Uri.encode(subdivision_code)+"&dc="+Uri.encode(dc_code)+"&feeder="+Uri.encode(feeder_code)+"&type="+interruption_type+"&dt="+Uri.encode(survey_date)+"&st="+Uri.encode(start_time)+"&et="+Uri.encode(end_time)+"&tt="+Uri.encode(tripping_type)+"&rem="+Uri.encode(reason_type);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Title", "Android Volley Demo");
            jsonObj.put("Author", "Sample Author");
            String requestBody = jsonObj.toString();
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // not sent: unsynced again, for the next connectivity change
                    db.updateRecordStatus(id,0);
                }
            });
            // The status is set before queueing, so a record being sent is marked synced and a
            // broadcast during the send won't pick it up again. A reply of any content keeps it at
            // 1.
            db.updateRecordStatus(id,1);
            // Volley runs the request off the main thread; the error listener that resets the
            // status runs later, after saveRecord has returned.
            requestQueue.add(strReq);

        }catch (JSONException e){
            e.printStackTrace();
        }

    }
}
