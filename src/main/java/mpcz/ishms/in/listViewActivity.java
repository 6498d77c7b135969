/*
 * Fetches interruption records that match the filters passed in the Intent and shows them in a
 * list. getData picks the planned-shutdown endpoint when the type is "1" and the general one
 * otherwise. It then parses the JSON reply into ten public static lists that run in parallel, so
 * index i in each list belongs to record i, and binds those lists to a ListDataAdapter. The static
 * progress dialog is shown by onPreExecute before the request and dismissed by onPostExecute on
 * every response path. Back and Up empty the lists and return to ViewData.
 */
package mpcz.ishms.in;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class listViewActivity extends AppCompatActivity {


    /**
     * Static so that the static onPreExecute and onPostExecute can reach it; it refers to the
     * dialog built by the most recently created instance.
     */
    private static AlertDialog progressDialog;
    private ListView mListview;
    /**
     * Static, so the lists outlive a single activity instance; onCreate replaces them and Back or
     * Up empties them, so records from an earlier search do not pile up.
     */
    public static ArrayList<String> feeder_name;
    public static ArrayList<String> start_time;
    public static ArrayList<String> end_time;
    public static ArrayList<String> substation;
    public static ArrayList<String> duration;
    public static ArrayList<String> tripping_type;
    public static ArrayList<String> remark;
    public static ArrayList<String> active;
    public static ArrayList<String> rid;
    public static ArrayList<String> type;

    private ListDataAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);

        // Back Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListview = findViewById(R.id.listSchool);

        feeder_name = new ArrayList<>();
        start_time = new ArrayList<>();
        end_time = new ArrayList<>();
        substation = new ArrayList<>();
        duration = new ArrayList<>();
        tripping_type = new ArrayList<>();
        remark = new ArrayList<>();
        active = new ArrayList<>();
        rid = new ArrayList<>();
        type = new ArrayList<>();

        // Must be built before getData, because getData calls onPreExecute, which shows this
        // dialog.
        progressDialog = new SpotsDialog(this, R.style.Custom);
        getData();

    }

    //Method to fetch data from the server
    public void getData() {
        onPreExecute();

        Intent get = getIntent();
        String region_id_data = get.getExtras().getString("region_id");
        String circle_code_data = get.getExtras().getString("circle_code");
        String division_code_data = get.getExtras().getString("division_code");
        String subdivision_code_data = get.getExtras().getString("sub_division_code");
        String dc_code_data = get.getExtras().getString("dc_code");
        String sub_station_data = get.getExtras().getString("sub_station");
        String feeder_code_data = get.getExtras().getString("feeder_code");
        // The type is trimmed because it is compared exactly with "1" below; a value of " 1" still
        // selects the planned endpoint.
        String interruption_type_data = get.getExtras().getString("interruption_type").trim();
        String date_data = get.getExtras().getString("date");


        String final_url_data_fetch = null;
        if (interruption_type_data.equals("1")) {
            final_url_data_fetch = "http://planned-server.example:8888/searchShutdown_shms_planned_isampark.aspx";
        } else {
            final_url_data_fetch = "http://data-server.example:8883/searchShutdown_shms.aspx";
        }

        String URLFINAL = final_url_data_fetch + "?region=" + Uri.encode(region_id_data) + "&circle=" + Uri.encode(circle_code_data) + "&division=" + Uri.encode(division_code_data) + "&subdivision=" + Uri.encode(subdivision_code_data)
                + "&dc=" + Uri.encode(dc_code_data) + "&ss=" + Uri.encode(sub_station_data) + "&feeder=" + Uri.encode(feeder_code_data) + "&type=" + Uri.encode(interruption_type_data) + "&dt=" + Uri.encode(date_data);

        URLFINAL = URLFINAL.replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(URLFINAL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                int len = response.length();

                // Replies of 25 characters or fewer are treated as no data without parsing. For
                // example, {"success":0} is 13 characters long and goes straight to "No Data
                // Found".
                if (len > 25) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Any success value other than 1 skips the loop, so the toast reads "0
                        // Record Found" and an empty adapter is still attached.
                        int success = jsonObject.getInt("success");
                        int numofrecord = 0;
                        if (success == 1) {
                            // Every element of "Name" must carry all ten keys; one missing key
                            // throws JSONException partway through and leaves the lists partly
                            // filled, which the catch below handles.
                            JSONArray jsonArray = jsonObject.getJSONArray("Name");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);

                                feeder_name.add(jsonObject.getString("feeder"));
                                start_time.add(jsonObject.getString("st"));
                                end_time.add(jsonObject.getString("et"));
                                substation.add(jsonObject.getString("ss"));
                                duration.add(jsonObject.getString("duration"));
                                tripping_type.add(jsonObject.getString("tt"));
                                remark.add(jsonObject.getString("remark"));
                                active.add(jsonObject.getString("active"));
                                rid.add(jsonObject.getString("r_id"));
                                type.add(jsonObject.getString("type"));

                                numofrecord++;
                            }
                        }
                        Toast.makeText(listViewActivity.this, numofrecord + "  Record Found", Toast.LENGTH_SHORT).show();
                        // The adapter receives the static lists themselves and is built only on
                        // this path. So whenever feeder_name is non-empty, mAdapter exists, which
                        // the clearing code in Back and Up depends on.
                        mAdapter = new ListDataAdapter(listViewActivity.this, feeder_name, start_time, end_time, substation, duration, tripping_type, remark, active, rid, type);
                        mListview.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        onPostExecute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // no half-read list is kept, as Back would clear it through an adapter that was not made
                        for (ArrayList<String> list : Arrays.asList(feeder_name, start_time, end_time, substation, duration, tripping_type, remark, active, rid, type)) {
                            list.clear();
                        }
                        onPostExecute();
                        showMessage("Error", e.toString());
                    }
                } else {
                    onPostExecute();
                    showMessage("Alert", "No Data Found");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network failure or timeout, the toast is followed by onBackPressed, which
                // also opens ViewData. The progress dialog is not dismissed on this path.
                Toast.makeText(listViewActivity.this, "Something Went Wrong, Please Retry!!!!", Toast.LENGTH_LONG).show();
                onBackPressed();

            }
        });

        // Zero retries: one attempt that waits up to socketTimeout.socketTimeout_time
        // milliseconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = VolleyQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);


    }

    //Show Alert on Mobile
    public void showMessage(String Title, String Message) {
        // The dialog can be cancelled. Pressing OK opens ViewData, while closing it any other way
        // leaves the user on this empty list.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(Title);
        builder.setMessage(Message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {

                Intent Back_prev = new Intent(listViewActivity.this, ViewData.class);
                startActivity(Back_prev);

            }
        });
        builder.show();

    }


    /**
     * Any menu item, including Up, lands here. The clearing runs only when feeder_name has
     * entries, because that is the only case in which mAdapter is sure to exist.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!(feeder_name.isEmpty())) {
            feeder_name.clear();
            start_time.clear();
            end_time.clear();
            substation.clear();
            duration.clear();
            tripping_type.clear();
            remark.clear();
            active.clear();
            rid.clear();

            mAdapter.mfeeder_name.clear();
            mAdapter.mstart_time.clear();
            mAdapter.mend_time.clear();
            mAdapter.msubstation.clear();
            mAdapter.mduration.clear();
            mAdapter.mtripping_type.clear();
            mAdapter.mremark.clear();
            mAdapter.mactive.clear();
            mAdapter.mrid.clear();

        }

        Intent myIntent = new Intent(listViewActivity.this, ViewData.class);
        startActivityForResult(myIntent, 0);
        return true;
    }

    /**
     * A static helper paired with onPostExecute; both act on the shared static dialog.
     */
    public static void onPreExecute() {

        progressDialog.show();
    }

    public static void onPostExecute() {

        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The base call runs first, so this activity is already finishing when ViewData is started
        // below.
        super.onBackPressed();

        if (!(feeder_name.isEmpty())) {
            feeder_name.clear();
            start_time.clear();
            end_time.clear();
            substation.clear();
            duration.clear();
            tripping_type.clear();
            remark.clear();
            active.clear();
            rid.clear();

            mAdapter.mfeeder_name.clear();
            mAdapter.mstart_time.clear();
            mAdapter.mend_time.clear();
            mAdapter.msubstation.clear();
            mAdapter.mduration.clear();
            mAdapter.mtripping_type.clear();
            mAdapter.mremark.clear();
            mAdapter.mactive.clear();
            mAdapter.mrid.clear();

        }

        Intent myIntent = new Intent(listViewActivity.this, ViewData.class);
        startActivityForResult(myIntent, 0);
    }
}
