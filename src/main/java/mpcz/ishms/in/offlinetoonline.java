/*
 * Sends one shutdown record to the server as a single GET request without waiting for the result.
 * The empty listeners mean the caller gets no sign of success or failure. The query carries only
 * the area and feeder codes, the numeric shutdown type, the date, start and end times, tt and
 * remarks. No retry policy is set, so Volley's default applies instead of socketTimeout's value.
 */
package mpcz.ishms.in;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class offlinetoonline {

    public static void saveNameToServer(Context ctx, String region_code_text,
                                       String region_name_text, String circle_code_text, String circle_name_text, String division_code_text, String division_name_text,
                                       String sub_division_code_text, String sub_division_name_text, String dc_code_text, String dc_name_text,
                                       String sub_station_code_text, String sub_station_name_text, String string_feeder_code,
                                       String string_feeder_name, String start_time_entry, String shutdown_date, String shutdown_type, String st_time, String et_time,
                                       String entry_date_time, String entry_user, String entry_extra, String remarks, String tt) {

        int shutdown_type_int;

        // The match is case-sensitive, so only the exact strings PLANNED and UNPLANNED give 1 and
        // 2. Any other value, such as planned, falls through to 3.
        if(shutdown_type.equals("PLANNED")){
            shutdown_type_int = 1;
        }else if(shutdown_type.equals("UNPLANNED")){
            shutdown_type_int = 2;
        }else{
            shutdown_type_int = 3;
        }

        try {
            RequestQueue requestQueue = VolleyQueue.get(ctx);

            String URL = "http://outage-portal.example:8883/saveShutdown_shms.aspx?mob=0&region="+ Uri.encode(region_code_text) +"&circle="+ Uri.encode(circle_code_text) + "&division="+ Uri.encode(division_code_text)+"&subdivision="+ Uri.encode(sub_division_code_text) + "&dc="+ Uri.encode(dc_code_text)+"&feeder="+Uri.encode(string_feeder_code) + "&type="+ String.valueOf(shutdown_type_int) +"&dt="+ Uri.encode(shutdown_date)+"&st="+ Uri.encode(st_time) +"&et="+ Uri.encode(et_time) +"&tt="+ Uri.encode(tt)+"&rem="+ Uri.encode(remarks);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Title", "Android Volley Demo");
            jsonBody.put("Author", "JDoe");
            final String requestBody = jsonBody.toString();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // Adding the request to the queue is the last step, and the method returns at once
            // without waiting for a response.
            requestQueue.add(stringRequest);

        } catch (JSONException e) {
        e.printStackTrace();
    }
    }
}
