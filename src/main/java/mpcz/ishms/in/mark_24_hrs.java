/*
 * Shows a screen that marks one feeder's shutdown for yesterday as a whole-day entry. onCreate
 * reads the region to substation codes and names from the launching Intent and fills the feeder
 * spinner from MainActivity's static lists. It also computes yesterday's date and wires the save
 * button. A save sends a GET request to the shutdown server, and both the success and the error
 * callback then write the same record to the local database through saveRecordToLocalStorage,
 * flagged 1 or 0 for whether the server answered. A login level above zero disables the save
 * button.
 */
package mpcz.ishms.in;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class mark_24_hrs extends AppCompatActivity {
    private Button btn_save;
    ProgressDialog progressDialog;
    /**
     * Feeder name and code stay null until the spinner reports a selection; onCreate's date and
     * time string is kept here so each save from this screen reuses it.
     */
    private String dc_name_mark24, dc_code_mark24, substattion_name_mark24, substattion_code_mark24, string_feeder_name, string_feeder_code, currentDateandTime;
    private String region_code_mark24, region_name_mark24, circle_code_mark24, circle_name_mark24, division_code_mark24;
    private String division_name_mark24, subdivision_code_mark24, subdivision_name_mark24;
    String prevDate;
    DataBaseHelper dbhelper;
    private Spinner feeder_name_mark_24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_24_hrs);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView txtView_date = findViewById(R.id.txtdate);
        feeder_name_mark_24 = findViewById(R.id.feeder_spin_view);
        btn_save = findViewById(R.id.btn_save);
        progressDialog = new ProgressDialog(this);

        // Only users whose login level is 0 or below keep a working save button; others see the
        // button greyed out and a long Snackbar explaining why.
        if(login.login_level > 0){
            ConstraintLayout constraintLayout = findViewById(R.id.constraint_layout);
            btn_save.setEnabled(false);
            btn_save.setClickable(false);
            btn_save.setBackgroundColor(ContextCompat.getColor(mark_24_hrs.this, R.color.disable_button_color));
            Snackbar snackbar = Snackbar.make(constraintLayout, "Only Substation Operator can work on this activity", Snackbar.LENGTH_LONG)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
        }

        // Formatting today as yyyy/MM/dd and parsing it back drops the time of day, so the
        // Calendar starts at midnight before one day is subtracted.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        String formattedDate = df.format(c);
        Date d = null;
        try {
            d = df.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Calendar.add rolls months and years, so on the first of a month this yields the last day
        // of the previous month.
        cal.add(Calendar.DATE, -1);
        // prevDate is used three ways: it is shown on screen, sent as the dt parameter, and stored
        // as the shutdown date.
        prevDate = df.format(cal.getTime());

        txtView_date.setText(prevDate);

        region_code_mark24 = getIntent().getStringExtra("region_code");
        region_name_mark24 = getIntent().getStringExtra("region_name");
        circle_code_mark24 = getIntent().getStringExtra("circle_code");
        circle_name_mark24 = getIntent().getStringExtra("circle_name");
        division_code_mark24 = getIntent().getStringExtra("division_code");
        division_name_mark24 = getIntent().getStringExtra("division_name");
        subdivision_code_mark24 = getIntent().getStringExtra("sub_division_code");
        subdivision_name_mark24 = getIntent().getStringExtra("sub_division_name");
        dc_code_mark24 = getIntent().getStringExtra("dc_code");
        dc_name_mark24 = getIntent().getStringExtra("dc_name");
        substattion_code_mark24 = getIntent().getStringExtra("sub_station_code");
        substattion_name_mark24 = getIntent().getStringExtra("sub_station_name");

        dbhelper = new DataBaseHelper(getApplicationContext());

        // Day and month have no leading zeros in this format, for example 5-3 rather than 05-03;
        // this is the entry timestamp stored locally.
        DateFormat dateFormat = new SimpleDateFormat("d-M-yyyy HH:mm:ss");
        Date date = new Date();
        currentDateandTime = dateFormat.format(date); //  Date and Time of Entry

         // Spinner items come from MainActivity.feeder_name_mark_24_hrs, and the listener looks up
         // the code by the same index in feeder_code_mark_24_hrs. Both lists must therefore keep
         // the same order and length.
         ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, MainActivity.feeder_name_mark_24_hrs);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        feeder_name_mark_24.setAdapter(adapter1);
        feeder_name_mark_24.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                string_feeder_name = adapterView.getItemAtPosition(i).toString();
                string_feeder_code = MainActivity.feeder_code_mark_24_hrs.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    progressDialog.setMessage("Saving Data.. Please Wait...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Each variable value is passed through Uri.encode. The shutdown type is fixed
                    // at 4, start and end times at 00:00, and tt and rem at NA, so every save from
                    // this screen is a whole-day record for prevDate.
                    String URL = "http://outage-portal.example:8883/saveShutdown_shms1.aspx?mob=0&region="+ Uri.encode(region_code_mark24) +"&circle="+ Uri.encode(circle_code_mark24) + "&division="+ Uri.encode(division_code_mark24)+"&subdivision="+ Uri.encode(subdivision_code_mark24) + "&dc="+ Uri.encode(dc_code_mark24)+"&feeder="+ Uri.encode(string_feeder_code) + "&type=4&dt="+Uri.encode(prevDate) +"&st=00:00&et=00:00&tt=NA&rem=NA";
                    // Any raw newline becomes a space and every space becomes %20, which keeps the
                    // literal parts of the URL valid.
                    URL = URL.replaceAll("\n", " ");
                    URL = URL.replaceAll(" ", "%20");
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("Title", "Android Volley Demo");
                    jsonBody.put("Author", "JDoe");
                    final String requestBody = jsonBody.toString();
                    RequestQueue requestQueue = VolleyQueue.get(mark_24_hrs.this);
                    // The request is a GET, so everything the server receives travels in the query
                    // string built above.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog is dismissed before saving so it never stays up after a
                            // reply; the server's reply text is then shown as is.
                            progressDialog.dismiss();
                            // A flag of 1 marks the local copy as already accepted by the server.
                            saveRecordToLocalStorage(1);
                            showMessage("Alert", response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            // On any Volley error, including a timeout, the record is still kept
                            // locally, with flag 0 marking it as not yet on the server.
                            saveRecordToLocalStorage(0);
                            showMessage("Alert", "Something Went wrong! Please Check Your Internet Connection Once.");
                        }
                    });
                    // DefaultRetryPolicy takes the timeout in ms, the retry count, and the backoff
                    // multiplier. With the 30000 ms timeout and 0 retries, a server that is slow
                    // or unreachable fails after one attempt and lands in the error branch.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(stringRequest);
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    showMessage("Error", e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The alert is cancelable and its OK button only closes it, so the user stays on this screen
     * after any result.
     */
    public void showMessage(String title, String Message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(Message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not just Up, starts a new MainActivity instead of finishing this one;
        // returning true marks all of them as handled.
        Intent myIntent = new Intent(this, MainActivity.class);
        startActivityForResult(myIntent, 0);

        return true;
    }

    /**
     * synced_server is stored as the string "0" or "1". The remaining arguments mirror the
     * request: times 00:00, type "4", and the entry time taken in onCreate. prevDate is the
     * shutdown date, three NA values fill the text fields, and the logged-in user id is added.
     */
    private void saveRecordToLocalStorage(int synced_server) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String currentDateAndTime = Calendar.getInstance().getTime().toString();

        boolean isSaveSuccessful = dbhelper.InsertData(String.valueOf(synced_server), region_code_mark24, region_name_mark24, circle_code_mark24,
                circle_name_mark24, division_code_mark24, division_name_mark24, subdivision_code_mark24,
                subdivision_name_mark24, dc_code_mark24, dc_name_mark24, substattion_code_mark24,
                substattion_name_mark24, string_feeder_code, string_feeder_name, "00:00", "00:00", "4",
                currentDateandTime, prevDate, "NA", "NA", "NA", login.UserId);

        // InsertData's boolean result only chooses which Toast to show; a failed insert is not
        // retried.
        if (isSaveSuccessful) {
            Toast.makeText(mark_24_hrs.this, "Data Inserted to local storage Successfully", Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(mark_24_hrs.this, "Data not Inserted", Toast.LENGTH_LONG).show();
        }
    }
}
