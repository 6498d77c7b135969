/*
 * Menu screen: wires four buttons to their screens and fetches the feeders of the signed-in user's
 * substation. It reads login.place, so login must have filled it before this screen starts.
 * input_data and mark_24_hrs receive login.place as intent extras, while ViewData and loadEntry
 * get none. A single GET per creation fetches the feeders; its reply replaces the six static
 * lists, which the entry screens read.
 */
package mpcz.ishms.in;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The menu. Holds the feeders of the signed-in user's substation for the entry screens: a name
 * and its code at the same index.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The three name lists end up as one shared list, and so do the three code lists (see
     * onResponse). A screen opened before the reply arrives sees the previous lists, which start
     * empty.
     */
    public static List<String> feeder_name_input_data = new ArrayList<>();
    public static List<String> feeder_code_input_data = new ArrayList<>();
    public static List<String> feeder_name_load_entry = new ArrayList<>();
    public static List<String> feeder_code_load_entry = new ArrayList<>();
    public static List<String> feeder_name_mark_24_hrs = new ArrayList<>();
    public static List<String> feeder_code_mark_24_hrs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        open(R.id.btn_view_data, ViewData.class, false);
        open(R.id.btn_input_data, input_data.class, true);
        open(R.id.btn_load_entry, loadEntry.class, false);
        open(R.id.btn_mark_24_hrs, mark_24_hrs.class, true);

        // Runs after the buttons are wired, so a button pressed before the reply arrives opens its
        // screen with whatever lists were already published.
        loadFeeders();
    }

    private void open(int buttonId, final Class<?> screen, final boolean withPlace) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, screen);
                if (withPlace) {
                    // The extras are taken at click time, so they reflect the most recent sign-in.
                    intent.putExtras(login.place);
                }
                startActivity(intent);
            }
        });
    }

    private void loadFeeders() {
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        // Uri.encode escapes the substation code. A missing key sends an empty ss value.
        String url = "http://outage-portal.example:8883/get_feeder.aspx?ss=" + Uri.encode(login.place.getString("sub_station_code", ""));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String> names = new ArrayList<>();
                List<String> codes = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any success value other than 1 leaves both lists empty, and empty lists are
                    // still published below.
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Name");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject feeder = jsonArray.getJSONObject(j);
                            // Name j and code j come from the same array entry, which keeps the
                            // two lists aligned by index. They are read from the circle_name and
                            // circle_code keys.
                            names.add(feeder.getString("circle_name"));
                            codes.add(feeder.getString("circle_code"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The chained assignment makes all three name fields refer to one new list object.
                // A change made through any of them is therefore seen through all three, and
                // nothing from an earlier reply is kept.
                feeder_name_input_data = feeder_name_load_entry = feeder_name_mark_24_hrs = names;
                feeder_code_input_data = feeder_code_load_entry = feeder_code_mark_24_hrs = codes;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error nothing is assigned, so the lists keep their earlier
                // contents.
                error.printStackTrace();
            }
        });
        // A retry count of 0 means one attempt only, timed out after
        // socketTimeout.socketTimeout_time milliseconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
