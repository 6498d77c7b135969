/*
 * Lets a user narrow an outage query through a chain of drop-downs (region, circle, division,
 * subdivision, DC, substation, feeder), pick an interruption type and a date, and then opens
 * listViewActivity with the chosen codes as intent extras. Each level's selection listener sends a
 * Volley GET for the next level's entries, and that response handler rebuilds the next spinner's
 * adapter together with a parallel list of codes which the next listener indexes by position. The
 * static login.login_level decides, level by level, whether the entries come from a user-scoped
 * endpoint with no placeholder or from a parent-scoped endpoint headed by a SELECT entry whose
 * code is "0". Selected names and codes are kept in the *_save fields and region_test, which the
 * Show button checks before it launches the list. A connectivity receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package mpcz.ishms.in;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole selection state; the code lists and *_save fields are written only from spinner
 * listeners and Volley response handlers, and Volley delivers both on the main thread, so they
 * never run at the same time.
 */
public class ViewData extends AppCompatActivity {
    private Spinner circle_spinner, interruption_type_spin, region_spinner;
    private Spinner division_spinner;
    private Spinner dc_spinner;
    private Spinner subdivision_spinner, ss_spinner, feeder_spinner;
    /**
     * Display names and codes of the current choice at each level, each written by the matching
     * spinner listener; they stay null until that spinner reports its first selection.
     */
    public String circle_code_save, division_name_save, substation_name_save, feeder_name_save;
    public String subdivision_name_save, dc_name_save, substation_code_save;
    private Button show_data;
    /**
     * Static, so the last chosen type carries over into later instances of this activity; the
     * default UNPLANNED maps to code 2 when Show is pressed.
     */
    public static String interruption_type_save = "UNPLANNED";
    List feeder_name_data;
    /**
     * region_test holds the region code sent as region_id; its starting value "0" means no region
     * is chosen yet, and the Show button refuses to launch while it is "0".
     */
    public String feeder_code_save, region_test = "0", dc_code_save, circle_name_save, Region_Name_Save, Region_Code_Save;
    /**
     * Each code list runs in step with the labels in its spinner's adapter, so index i of the list
     * is the code for item i; the listeners read these lists with the selected position.
     */
    public List division_code;
    public List dc_code;
    public List substation_code;
    public List feeder_code;
    public List subdivision_code;
    public List region_code, circle_code;
    public String interruption_type_code;
    private int mYear, mMonth, mDay, mHour, mMinute;
    private EditText date_text;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static AlertDialog progressDialog;
    public String division_code_save;
    public String subdivision_code_save;
    private BroadcastReceiver broadcastReceiver;
    /**
     * One instance per activity, so the same object can be handed to registerReceiver in onCreate
     * and to unregisterReceiver in onDestroy.
     */
    private final NetworkStateChecker networkStateChecker = new NetworkStateChecker();
    public static final String LOGIN_URL = "http://outage-portal.example:8883/login_app.aspx";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_data);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        region_spinner=findViewById(R.id.region_spin);
        circle_spinner = findViewById(R.id.circle_spin);
        division_spinner = findViewById(R.id.division_spin);
        dc_spinner = findViewById(R.id.dc_spin);
        ss_spinner = findViewById(R.id.substaion_spin);
        feeder_spinner = findViewById(R.id.feeder_spin);

        subdivision_spinner=findViewById(R.id.subdivision_spin);
        date_text = findViewById(R.id.date_selected_text_main);

        show_data = findViewById(R.id.show_data);

        interruption_type_spin=findViewById(R.id.interuption_type_spin);

        // Paired with unregisterReceiver in onDestroy; each created instance of this activity must
        // reach onDestroy to release this registration.
        registerReceiver(networkStateChecker, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        //Initializing message receiver
        registerReceiver(broadcastReceiver,new IntentFilter(LOGIN_URL));

        // Every branch of this chain calls the same eight methods in the same order, so the login
        // level takes effect only inside the loaders and listeners, where it picks the endpoint
        // and whether a placeholder heads each list.
        if (login.login_level == 6) {
            // The region request is queued before the listeners are attached, but Volley delivers
            // its response on the main thread only after onCreate returns. By the time the region
            // adapter is set, the region listener is already in place to start the circle load.
            loadSpinnerdata_Region();
            region_spinner_data();
            circle_spinner_data();
            division_spinner_data();
            sub_division_spinner_data();
            dc_spinner_data();
            ss_spinner_data();
            feeder_spinner_data();
        }
        else if (login.login_level == 5) {
            loadSpinnerdata_Region();
            region_spinner_data();
            circle_spinner_data();
            division_spinner_data();
            sub_division_spinner_data();
            dc_spinner_data();
            ss_spinner_data();
            feeder_spinner_data();
        } else if (login.login_level == 4) {
            loadSpinnerdata_Region();
            region_spinner_data();
            circle_spinner_data();
            division_spinner_data();
            sub_division_spinner_data();
            dc_spinner_data();
            ss_spinner_data();
            feeder_spinner_data();
        } else if (login.login_level == 3) {
            loadSpinnerdata_Region();
            region_spinner_data();
            circle_spinner_data();
            division_spinner_data();
            sub_division_spinner_data();
            dc_spinner_data();
            ss_spinner_data();
            feeder_spinner_data();
        }
        else if (login.login_level == 2) {
            loadSpinnerdata_Region();
            region_spinner_data();
            circle_spinner_data();
            division_spinner_data();
            sub_division_spinner_data();
            dc_spinner_data();
            ss_spinner_data();
            feeder_spinner_data();
        }else if (login.login_level == 1) {
            loadSpinnerdata_Region();
            region_spinner_data();
            circle_spinner_data();
            division_spinner_data();
            sub_division_spinner_data();
            dc_spinner_data();
            ss_spinner_data();
            feeder_spinner_data();
        }else {
            loadSpinnerdata_Region();
            region_spinner_data();
            circle_spinner_data();
            division_spinner_data();
            sub_division_spinner_data();
            dc_spinner_data();
            ss_spinner_data();
            feeder_spinner_data();
        }

        interruption_type_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is read through getSelectedItemPosition, not through the position
                // argument; it must match PLANNED or UNPLANNED exactly for the Show button to map
                // it to 1 or 2, and any other label maps to 3.
                interruption_type_save=interruption_type_spin.getItemAtPosition(interruption_type_spin.getSelectedItemPosition()).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        show_data.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Because && binds tighter than ||, each check reads as (level test && code is
                // null) || code is "0". A code of "0" stops the launch at any level, while a null
                // code stops it only when the level test holds. For example, at level 3 with
                // circle_code_save still null, 3 < 5 is true and the circle message is shown. The
                // checks run top down, so only the first failing level is reported.
                if(login.login_level<=6 && region_test==null || region_test.equals("0")){
                    Toast.makeText(ViewData.this,"PLEASE SELECT THE REGION",Toast.LENGTH_SHORT).show();

                }else if(login.login_level<5 && circle_code_save==null || "0".equals(circle_code_save)){
                    Toast.makeText(ViewData.this,"PLEASE SELECT THE CIRCLE",Toast.LENGTH_SHORT).show();

                }
                else if(login.login_level<4 && division_code_save==null || "0".equals(division_code_save)){
                    Toast.makeText(ViewData.this,"PLEASE SELECT THE DIVISION",Toast.LENGTH_SHORT).show();

                }
                else if(login.login_level<3 && subdivision_code_save==null || "0".equals(subdivision_code_save)){
                    Toast.makeText(ViewData.this,"PLEASE SELECT THE SUBDIVISION",Toast.LENGTH_SHORT).show();

                }
                else if(login.login_level<2 && dc_code_save==null ||"0".equals(dc_code_save)){
                    Toast.makeText(ViewData.this,"PLEASE SELECT THE DC",Toast.LENGTH_SHORT).show();

                }
                else if(login.login_level<1 && substation_code_save==null || "0".equals(substation_code_save)){
                    Toast.makeText(ViewData.this,"PLEASE SELECT THE SUBSTATION",Toast.LENGTH_SHORT).show();

                }
                else if(date_text.getText().toString().isEmpty() || date_text.getText().toString() == null){
                    date_text.setError("PLEASE SELECT THE DATE");

                }
                else {
                    String inter_code;
                    // Every selected code goes out as a string extra. feeder_code is never tested
                    // above, so it can be the placeholder "0" or null when it is sent.
                    Intent list_intent = new Intent(ViewData.this, listViewActivity.class);
                    list_intent.putExtra("region_id", region_test);
                    list_intent.putExtra("circle_code", circle_code_save);
                    list_intent.putExtra("division_code", division_code_save);
                    list_intent.putExtra("sub_division_code", subdivision_code_save);
                    list_intent.putExtra("dc_code", dc_code_save);
                    list_intent.putExtra("sub_station", substation_code_save);
                    list_intent.putExtra("feeder_code", feeder_code_save);

                    // Maps the saved label to a numeric string: PLANNED gives "1", UNPLANNED gives
                    // "2", and any other label gives "3". For example, the default UNPLANNED sends
                    // "2".
                    if(interruption_type_save.equals("PLANNED")){
                        inter_code="1";
                    }else if (interruption_type_save.equals("UNPLANNED")) {
                        inter_code="2";
                    }else{
                        inter_code="3";
                    }


                    list_intent.putExtra("interruption_type", inter_code);

                    // Sent in the year-month-day form written by pick_date, without zero padding.
                    list_intent.putExtra("date", date_text.getText().toString());
                    startActivity(list_intent);

                }
            }
        });
    }



    private void loadSpinnerdata_Region(){
        // Fetches the regions open to login.UserId and fills the region spinner; unlike the lower
        // levels, this URL never depends on the login level.
        RequestQueue requestQueue = VolleyQueue.get(this.getApplicationContext());
          String url_division = "http://outage-portal.example:8883/get_region_user.aspx?user_code=" + login.UserId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_division, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String> listSpinner = new ArrayList<>();
                // A fresh list replaces region_code on each response, so codes from an earlier
                // load never sit beside the new labels.
                region_code = new ArrayList<>();
                // Only level 6 gets the SELECT REGION placeholder with code "0". At other levels
                // the list starts with the first server entry, which the spinner shows first.
                if(login.login_level==6){
                    listSpinner.add("SELECT REGION");
                    region_code.add("0");
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only success == 1 adds server rows. Any other value still installs an
                    // adapter holding just the placeholder, or an empty one below level 6.
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonOrderObj = jsonObject.getJSONArray("Name");

                        for (int j = 0; j < jsonOrderObj.length(); j++) {
                            JSONObject jsonfdrObject = jsonOrderObj.getJSONObject(j);
                            // Entries use the circle_name and circle_code keys here, as at every
                            // level. A missing key throws JSONException, which the catch below
                            // handles, so no adapter is set from that response.
                            listSpinner.add(jsonfdrObject.getString("circle_name"));
                            region_code.add(jsonfdrObject.getString("circle_code"));
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, listSpinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    region_spinner.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed, so the spinner keeps whatever adapter it already had
                // and the user sees no message.
                error.printStackTrace();
            }
        });

        // The timeout comes from socketTimeout.socketTimeout_time with zero retries, so a request
        // that times out goes once to the error listener and is not resent. Every loader in this
        // activity uses the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));




        requestQueue.add(stringRequest);

    }
    private void region_spinner_data() {
        region_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The region code comes from the shown label rather than from region_code: SELECT
                // REGION gives "0", Bhopal Region gives "2", and any other label gives "3" with
                // the name set to Gwalior Region. For example, choosing Bhopal Region sets
                // region_test and Region_Code_Save to "2" and loads the circles for region 2.
                region_test = region_spinner.getItemAtPosition(region_spinner.getSelectedItemPosition()).toString();
                if(region_test.equals("SELECT REGION")){
                    region_test="0";
                }
                else if(region_test.equals("Bhopal Region")){
                    region_test="2";
                    Region_Name_Save = "Bhopal Region";
                    Region_Code_Save=region_test;
                }
                else{
                    region_test="3";
                    Region_Name_Save = "Gwalior Region";
                    Region_Code_Save=region_test;
                }
                // Runs on every selection, placeholder included, so choosing SELECT REGION still
                // requests circles, with region "0".
                loadSpinnerData_Circle(region_test);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //circle

    private void loadSpinnerData_Circle(String region) {
        RequestQueue requestQueue = VolleyQueue.get(this.getApplicationContext());
        String url = "http://outage-portal.example:8883/get_circle_user.aspx?user_code="+ login.UserId;
        // Above level 4, circles are fetched for the region passed in. At level 4 and below, the
        // region argument is ignored and the user-scoped list is used instead. For example, level
        // 5 uses the region URL, and level 4 uses the user URL.
        if (login.login_level>4) {
            url = "http://outage-portal.example:8883/get_circle.aspx?region="+region;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String> listSpinner = new ArrayList<>();
                circle_code = new ArrayList<>();
               // This test mirrors the URL test above, so index 0 of circle_code is "0" exactly
               // when the labels start with SELECT CIRCLE.
               if(login.login_level>4){
                   listSpinner.add("SELECT CIRCLE");
                   circle_code.add("0");
               }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // As with regions, a response without success == 1 leaves only the
                    // placeholder, or an empty list at level 4 and below.
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonOrderObj = jsonObject.getJSONArray("Name");

                        for (int j = 0; j < jsonOrderObj.length(); j++) {
                            JSONObject jsonfdrObject = jsonOrderObj.getJSONObject(j);
                            listSpinner.add(jsonfdrObject.getString("circle_name"));
                            circle_code.add(jsonfdrObject.getString("circle_code"));


                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, listSpinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    circle_spinner.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    private void circle_spinner_data() {
        circle_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // circle_code.get(position) works because the adapter labels and circle_code came
                // from the same response. The chosen code both starts the division load and is
                // saved for the Show button's checks.
                loadSpinnerData_Division((String) circle_code.get(position));
                circle_name_save=parent.getItemAtPosition(position).toString();
                circle_code_save= (String) circle_code.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    //DIVISION

    private void loadSpinnerData_Division(String circle) {
        RequestQueue requestQueue = VolleyQueue.get(this.getApplicationContext());
        String url_division = "http://outage-portal.example:8883/get_division_user.aspx?user_code=" + login.UserId;
        // This follows the same pattern one level down. Above level 3, divisions come from the
        // chosen circle code and a SELECT DIVISION placeholder heads the list; at level 3 and
        // below, they come from the user with no placeholder.
        if (login.login_level > 3) {
            url_division = "http://outage-portal.example:8883/get_division.aspx?circle="+circle;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_division, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String> listSpinner = new ArrayList<>();
                division_code = new ArrayList<>();
                // This must agree with the URL test above so that division_code and the labels
                // stay the same length.
                if (login.login_level > 3) {
                    listSpinner.add("SELECT DIVISION");
                    division_code.add("0");
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonOrderObj = jsonObject.getJSONArray("Name");

                        for (int j = 0; j < jsonOrderObj.length(); j++) {
                            JSONObject jsonfdrObject = jsonOrderObj.getJSONObject(j);
                            listSpinner.add(jsonfdrObject.getString("circle_name"));
                            division_code.add(jsonfdrObject.getString("circle_code"));
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, listSpinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    division_spinner.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));




        requestQueue.add(stringRequest);

    }

    // division listener
    private void division_spinner_data() {
        division_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The order of the load and the two saves does not matter here, since the
                // subdivision response is delivered on the main thread only after this listener
                // returns.
                loadSpinnerData_Sub_Division((String) division_code.get(position));
                division_name_save=parent.getItemAtPosition(position).toString();

                division_code_save=(String) division_code.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //SUBDIVISION

    private void loadSpinnerData_Sub_Division(String division) {
        RequestQueue requestQueue = VolleyQueue.get(this.getApplicationContext());
        String url = "http://outage-portal.example:8883/get_sd_user.aspx?user_code=" + login.UserId;
        // The threshold drops to level 2: above it, subdivisions come from the chosen division
        // with a placeholder; at level 2 and below, the user-scoped list is used.
        if(login.login_level>2) {
            url = "http://outage-portal.example:8883/get_subdivision.aspx?division=" + division;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String> listSpinner = new ArrayList<>();
                subdivision_code = new ArrayList<>();
                // This matches the URL test above, so subdivision_code index 0 is "0" only when
                // SELECT SUB DIVISION is shown.
                if(login.login_level>2) {
                    listSpinner.add("SELECT SUB DIVISION");
                    subdivision_code.add("0");
                }


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonOrderObj = jsonObject.getJSONArray("Name");

                        for (int j = 0; j < jsonOrderObj.length(); j++) {
                            JSONObject jsonfdrObject = jsonOrderObj.getJSONObject(j);
                            listSpinner.add(jsonfdrObject.getString("circle_name"));
                            subdivision_code.add(jsonfdrObject.getString("circle_code"));
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, listSpinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    subdivision_spinner.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));




        requestQueue.add(stringRequest);

    }

    private void sub_division_spinner_data() {
        subdivision_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the subdivision code that the Show button checks against "0" and sends as
                // sub_division_code.
                loadSpinnerData_DC((String) subdivision_code.get(position));
                subdivision_name_save=parent.getItemAtPosition(position).toString();
                subdivision_code_save=(String) subdivision_code.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    //DC

    private void loadSpinnerData_DC(String subdivision) {
        RequestQueue requestQueue = VolleyQueue.get(this.getApplicationContext());
        String url ="http://outage-portal.example:8883/get_dc_user.aspx?user_code=" + login.UserId;
        // Above level 1, DCs are fetched by the chosen subdivision and headed by SELECT DC. At
        // level 1 and below, they come from the user with no placeholder.
        if(login.login_level>1) {
            url = "http://outage-portal.example:8883/get_dc.aspx?subdivision="+subdivision;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String> listSpinner = new ArrayList<>();
                dc_code = new ArrayList<>();
                // This keeps dc_code in step with the labels, as at the other levels.
                if(login.login_level>1){
                    listSpinner.add("SELECT DC");
                    dc_code.add("0");
                }


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonOrderObj = jsonObject.getJSONArray("Name");

                        for (int j = 0; j < jsonOrderObj.length(); j++) {
                            JSONObject jsonfdrObject = jsonOrderObj.getJSONObject(j);
                            listSpinner.add(jsonfdrObject.getString("circle_name"));
                            dc_code.add(jsonfdrObject.getString("circle_code"));
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, listSpinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    dc_spinner.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    private void dc_spinner_data() {
        dc_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen DC code starts the substation load and is saved as dc_code_save for
                // the Show button.
                loadSpinnerData_Substation((String) dc_code.get(position));
                dc_name_save=parent.getItemAtPosition(position).toString();

                dc_code_save=(String) dc_code.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    //SUBSTATION
    private void loadSpinnerData_Substation(String dc) {
    RequestQueue requestQueue = VolleyQueue.get(this.getApplicationContext());
    String url = "http://outage-portal.example:8883/get_ss_user.aspx?user_code=" + login.UserId;
    // Only level 0 or below uses the user-scoped substation list. Every higher level fetches by
    // the chosen DC and gets a SELECT SUBSTATION placeholder.
    if(login.login_level>0) {
        url = "http://outage-portal.example:8883/get_ss.aspx?dc="+dc;
    }

    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            List<String> listSpinner = new ArrayList<>();
            substation_code = new ArrayList<>();
            // Same test as the URL choice, so substation_code index 0 is "0" exactly when the
            // placeholder is shown.
            if(login.login_level>0){
                listSpinner.add("SELECT SUBSTATION");
                substation_code.add("0");
            }


            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("success") == 1) {
                    JSONArray jsonOrderObj = jsonObject.getJSONArray("Name");

                    for (int j = 0; j < jsonOrderObj.length(); j++) {
                        JSONObject jsonfdrObject = jsonOrderObj.getJSONObject(j);
                        listSpinner.add(jsonfdrObject.getString("circle_name"));
                        substation_code.add(jsonfdrObject.getString("circle_code"));
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, listSpinner);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ss_spinner.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    });

    stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    requestQueue.add(stringRequest);

}

    public void ss_spinner_data() {
        ss_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The substation code starts the feeder load and is saved as substation_code_save,
                // which goes out as the sub_station extra.
                loadSpinnerData_Feeder((String) substation_code.get(position));

                substation_name_save=parent.getItemAtPosition(position).toString();

                substation_code_save=(String) substation_code.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    //FEEDER
    private void loadSpinnerData_Feeder(String substation) {
        RequestQueue requestQueue = VolleyQueue.get(this.getApplicationContext());
        // Feeders are always fetched by substation code, whatever the login level.
        String url_division = "http://outage-portal.example:8883/get_feeder.aspx?ss=" + substation;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_division, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The feeder labels live in a field rather than a local, and both lists are
                // rebuilt from scratch on each response. The list always starts with SELECT FEEDER
                // and code "0", so feeder_code_save stays "0" until a real feeder is picked.
                feeder_name_data = new ArrayList<>();
                feeder_name_data.add("SELECT FEEDER");
                feeder_code = new ArrayList<>();
                feeder_code.add("0");


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without success == 1 leaves only the SELECT FEEDER entry in the
                    // spinner.
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonOrderObj = jsonObject.getJSONArray("Name");

                        for (int j = 0; j < jsonOrderObj.length(); j++) {
                            JSONObject jsonfdrObject = jsonOrderObj.getJSONObject(j);
                            feeder_name_data.add(jsonfdrObject.getString("circle_name"));
                            feeder_code.add(jsonfdrObject.getString("circle_code"));
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, feeder_name_data);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    feeder_spinner.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));




        requestQueue.add(stringRequest);

    }

    public void feeder_spinner_data() {
        feeder_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the last level, so nothing further is loaded; the name and code are only
                // saved for the Show button.
                feeder_name_save=parent.getItemAtPosition(position).toString();

                feeder_code_save=(String) feeder_code.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
    public void pick_date(View view) {
        // Builds a date dialog limited to a two-day window and writes the chosen day into
        // date_text as text.
        final Calendar myCalendar = Calendar.getInstance();
        mYear = myCalendar.get(Calendar.YEAR);
        mMonth = myCalendar.get(Calendar.MONTH);
        mDay = myCalendar.get(Calendar.WEEK_OF_MONTH);

        // earliest selectable date is yesterday
        Calendar c = Calendar.getInstance();
        // The minimum is exactly one day before now, and the maximum set below is the current
        // time, so only yesterday and today can be chosen.
        c.add(Calendar.DAY_OF_MONTH, -1);
        Date newDate = c.getTime();


        // mYear, mMonth and mDay are reassigned from this calendar, so the dialog always opens on
        // today's date, whatever the lines above stored.
        final Calendar maxDate = Calendar.getInstance();
        mYear = maxDate.get(Calendar.YEAR);
        mMonth = maxDate.get(Calendar.MONTH);
        mDay = maxDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datepickerdialog1 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

               // monthOfYear is zero-based, hence the +1, and no padding is added. For example,
               // the fifth of March in year Y becomes Y-3-5.
               date_text.setText(year + "-" + (monthOfYear + 1) + "-"+ dayOfMonth);


            }
        }, mYear, mMonth, mDay);

        // The limits are set on the picker before show, so out-of-range days can't be chosen in
        // the dialog.
        datepickerdialog1.getDatePicker().setMinDate(newDate.getTime());
        datepickerdialog1.getDatePicker().setMaxDate(System.currentTimeMillis());
        datepickerdialog1.show();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles any menu item, including the Up arrow enabled in onCreate: it starts
        // MainActivity with request code 0 and reports the item as handled. This activity is not
        // finished here.
        Intent startPreviousActivity = new Intent(ViewData.this, MainActivity.class);
        startActivityForResult(startPreviousActivity, 0);
        return true;

    }

    @Override
    protected void onDestroy() {
        // Releases the connectivity receiver registered in onCreate; without this, the
        // registration would outlive the destroyed activity.
        unregisterReceiver(networkStateChecker);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default, and MainActivity is then started
        // with request code 0, so Back always leads to the main menu.
        super.onBackPressed();
        Intent go_to_main_menu = new Intent(ViewData.this, MainActivity.class);
        startActivityForResult(go_to_main_menu, 0);
    }





}
