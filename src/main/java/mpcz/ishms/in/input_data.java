/*
 * Lets a substation operator send one feeder's current reading and remark to the server for the
 * previous day. onCreate makes the form read-only for any login level above 0, puts yesterday's
 * date in txt_date, and reads the location codes from the launching Intent. It also fills the
 * feeder spinner from MainActivity's static lists. The spinner listener sets the feeder code, and
 * the save button reads that code when it builds a GET URL for the shared Volley queue. The
 * server's reply, or a failure notice, is shown in a dialog whose OK clears the two input fields.
 */
package mpcz.ishms.in;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class input_data extends AppCompatActivity {

    DataBaseHelper dbhelper;
    ProgressDialog progressDialog;
    /**
     * Location codes and names read from the launching Intent in onCreate; the region, circle,
     * division, subdivision and dc codes become query parameters of the save URL.
     */
    private String dc_code_input_data;
    private String circle_code_input_data;
    private String division_code_input_data;
    private String subdivision_code_input_data;
    private String substattion_code_input_data;
    private String region_code_input_data;
    private EditText voltage;
    private EditText current_read;
    private EditText md;
    private EditText pf;
    private EditText remark;
    private Button btn_save;
    private Spinner feeder_name_input;
    /**
     * Set only by the spinner listener below; the code is looked up by the same position in
     * MainActivity.feeder_code_input_data, so that list must line up index by index with the
     * feeder name list shown in the spinner.
     */
    private String string_feeder_name;
    private String string_feeder_code;
    private String region_name_input_data;
    private String circle_name_input_data;
    private String division_name_input_data;
    private String subdivision_name_input_data;
    private String substattion_name_input_data;
    private String dc_name_input_data;
    private String currentDateandTime;
    TextView txt_date ;
    /**
     * Yesterday as yyyy-MM-dd; it is shown in txt_date and sent as the dt parameter, because the
     * save URL reads the date back from txt_date.
     */
    String prevDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_data);

        //Back Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        txt_date = findViewById(R.id.txtdate_input);
        feeder_name_input = findViewById(R.id.feeder_spin_input);
        btn_save = findViewById(R.id.btn_update);
        current_read = findViewById(R.id.current_read);
        remark=findViewById(R.id.remark);

        progressDialog = new ProgressDialog(this);

        // Any login level above 0 turns the screen read-only: the save button and both inputs are
        // disabled, and the button is greyed. Only level 0 can submit.
        if(login.login_level>0){
            ConstraintLayout mLayout =  findViewById(R.id.constraint_layout) ;
            btn_save.setEnabled(false);
            btn_save.setClickable(false);
            current_read.setEnabled(false);
            current_read.setFocusable(false);
            current_read.setClickable(false);
            remark.setClickable(false);
            remark.setEnabled(false);
            remark.setFocusable(false);
            btn_save.setBackgroundColor(ContextCompat.getColor(this, R.color.disable_button_color));

            // The OK action has an empty handler; tapping a Snackbar action dismisses the bar.
            final Snackbar snackbar = Snackbar.make(mLayout, "Only Substation Operator can work on this activity", Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
    }

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String today = dateFormat.format(date);
        // Formatting and parsing back with a day-only pattern drops the time of day, so date
        // becomes midnight today before one day is subtracted.
        try {
            date = dateFormat.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
//date = yesterday
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add rolls over month and year boundaries, so on the first of a month the result
        // is the last day of the previous month.
        cal.add(Calendar.DATE, -1);
        prevDate = dateFormat.format(cal.getTime());
        txt_date.setText(prevDate);

   // getStringExtra returns null for a missing extra; queryValue passes null through, and string
   // concatenation then writes the text null into the URL.
   region_code_input_data =getIntent().getStringExtra("region_code");
   region_name_input_data=getIntent().getStringExtra("region_name");

   circle_code_input_data=getIntent().getStringExtra("circle_code");
   circle_name_input_data=getIntent().getStringExtra("circle_name");

   division_code_input_data =getIntent().getStringExtra("division_code");
   division_name_input_data=getIntent().getStringExtra("division_name");

   subdivision_code_input_data =getIntent().getStringExtra("sub_division_code");
   subdivision_name_input_data=getIntent().getStringExtra("sub_division_name");

   dc_code_input_data =getIntent().getStringExtra("dc_code");
   dc_name_input_data=getIntent().getStringExtra("dc_name");

   substattion_code_input_data =getIntent().getStringExtra("sub_station_code");
   substattion_name_input_data=getIntent().getStringExtra("sub_station_name");

        dbhelper = new DataBaseHelper(getApplicationContext());

        //Current Date and Time
        currentDateandTime = new SimpleDateFormat("d-M-yyyy HH:mm:ss").format(new Date());

        //*************Spinner For feeder Name*********
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, MainActivity.feeder_name_input_data);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        feeder_name_input.setAdapter(dataAdapter);


        feeder_name_input.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position indexes both the displayed names and
                // MainActivity.feeder_code_input_data, so the name and code always come from the
                // same slot.
                string_feeder_name = parent.getItemAtPosition(position).toString();
                string_feeder_code=MainActivity.feeder_code_input_data.get(position);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //Button click

        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String currentreaddata = current_read.getText().toString().trim();
                String remarkdata=remark.getText().toString().trim();

                // trim runs first, so input made only of spaces counts as empty and nothing is
                // sent.
                if (currentreaddata == null || currentreaddata.isEmpty()) {
                    Toast.makeText(input_data.this, "Please Enter Current Read", Toast.LENGTH_SHORT).show();
                } else {

                    try {

                        // The dialog cannot be cancelled by the user; it stays up until the
                        // response or error listener dismisses it.
                        progressDialog.setMessage("Saving Data.. Please Wait");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                //Volley Get Method

                String URL = "http://data-server.example:8883/save_feederinput.aspx" + "?feeder=" + queryValue(string_feeder_code) + "&region=" + queryValue(region_code_input_data) + "&circle=" + queryValue(circle_code_input_data) +
                        "&division=" + queryValue(division_code_input_data) + "&subdivision=" + queryValue(subdivision_code_input_data) + "&dc=" + queryValue(dc_code_input_data) + "&dt=" + queryValue(txt_date.getText().toString().trim()) +
                        "&cr=" + queryValue(currentreaddata) + "&remark=" + queryValue(remark.getText().toString().trim());

                // JSONObject.put declares JSONException, which is why this block sits inside the
                // try that catches it below.
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("Title", "Android Volley Demo");
                jsonParams.put("Author", "Demo");
                final String requestBody = jsonParams.toString();

                // Every parameter travels in the URL built above. Each value goes through
                // queryValue, so a remark of "pole 4" followed by a newline and "ok" is sent as
                // pole%204%20ok.
                RequestQueue requestQueue = VolleyQueue.get(input_data.this);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // Success and failure both end in showMessage, so the OK button
                                // clears the fields after either outcome.
                                progressDialog.dismiss();
                                showMessage("Alert", response);

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();

                                showMessage("Alert", "Something went Wrong,Please Check your Internet Connection once");

                            }
                        });

                // Zero retries means one attempt: a timeout after socketTimeout.socketTimeout_time
                // milliseconds goes straight to the error listener.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(stringRequest);


            } catch (JSONException e) {
                // The progress dialog must be dismissed here too, because it was made
                // non-cancelable before the exception.
                progressDialog.dismiss();
                showMessage("Error", e.toString());
                e.printStackTrace();

            }
        }

            }
        });

    }
    /**
     * Replaces newlines with spaces and percent-encodes the rest with Uri.encode, so each value
     * stays one URL parameter; null is returned unchanged.
     */
    private static String queryValue(String value) {
        return value == null ? null : Uri.encode(value.replace("\n", " "));
    }

    //Show message on dialog box

    public void showMessage(String title, String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(Message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {

                current_read.setText("");
                remark.setText("");

            }
        });
        builder.show();

    }

//Back button Pressed

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent = new Intent(input_data.this, MainActivity.class);
        startActivityForResult(myIntent, 0);
        return true;
    }

}
