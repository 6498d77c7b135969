/*
 * Records the load of one feeder, in amps, for a chosen date and one-hour slot, and sends it to
 * the server as a GET request. The date comes only from the picker, which cannot go past today.
 * The slot spinner turns a position into a code from 1 to 24, and the feeder spinner looks up the
 * code in MainActivity.feeder_code_load_entry. On save, the code checks the date, then the load
 * value, builds the URL, sends it through the shared Volley queue, and shows the server's reply in
 * a dialog.
 */
package mpcz.ishms.in;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class loadEntry extends AppCompatActivity {

    private Button btn_save;
    private EditText load_entry;
    private EditText remark;
    private Spinner feeder_name_load_Entry;
    private String string_feeder_code;
    private String string_feeder_name;
    private TextView date_text;
    private int mYear, mMonth, mDay,mHour,mMinute;
    private Spinner time_slots_spinner;
    /**
     * Labels for the slot spinner; the label at position i sends time_slots_code[i], which is i +
     * 1. For example, "02-03" at position 2 sends hour=3.
     */
    String[] time_slots = new String[]{"00:01", "01:02", "02-03", "03-04", "04-05","05-06","06-07","07-08","08-09",
            "09-10","10-11","11-12","12-13","13-14","14-15","15-16","16-17","17-18","18-19","19-20","20-21","21-22",
            "22-23","23-00"};
    String[] time_slots_code = new String[]{"1", "2", "3", "4", "5","6","7","8","9","10","11","12","13","14","15","16","17",
            "18","19","20","21","22","23","24"};
    /**
     * A fixed-size list view over time_slots_code, read by position in the slot listener.
     */
    List time_slots_code_List = Arrays.asList(time_slots_code);
    private String load_data;
    private String remark_load;
    private ProgressDialog pd;
    private String time_slot_code;
    /**
     * Set only in the date picker's callback, so it stays null until a date is picked, and save
     * refuses to send while it is null or empty.
     */
    String final_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_entry);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feeder_name_load_Entry = findViewById(R.id.feeder_spin_load_new);
        time_slots_spinner = findViewById(R.id.time_slots_new);
        btn_save = findViewById(R.id.btn_save_record_load_new);
        load_entry = findViewById(R.id.load_entry_new);
        remark=findViewById(R.id.remark_load_entry_new);
        date_text = findViewById(R.id.date_picker);
        pd = new ProgressDialog(this);


        //Spinner for time slots
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, time_slots);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        time_slots_spinner.setAdapter(dataAdapter);

        //Spinner for Feeder Name
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner, MainActivity.feeder_name_load_entry);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        feeder_name_load_Entry.setAdapter(dataAdapter1);

        feeder_name_load_Entry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                string_feeder_name = adapterView.getItemAtPosition(i).toString();
                // The same index i selects the feeder code from
                // MainActivity.feeder_code_load_entry, so that list must match the feeder names
                // shown, one for one.
                string_feeder_code = MainActivity.feeder_code_load_entry.get(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

//On time slot selected on spinner
        time_slots_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // time_slot_code stays null until the spinner reports a selection.
                time_slot_code = (String) time_slots_code_List.get(position);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //On Button Click

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress dialog appears before validation, so each failing branch below must
                // dismiss it itself.
                pd.setMessage("Saving Data...Please wait..");
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();

                load_data = load_entry.getText().toString().trim();
                remark_load=remark.getText().toString().trim();
                Toast.makeText(loadEntry.this, final_date, Toast.LENGTH_LONG).show();
                // The date is checked first, then the load; only one error is reported per tap.
                if (final_date == null || final_date.equals("")) {
                    pd.dismiss();
                    Toast.makeText(loadEntry.this, "Please Select Date", Toast.LENGTH_LONG).show();
                    date_text.setError("Please Select Date");

                }

                //If load is null
                else if (load_data == null || load_data.equals("")) {
                    pd.dismiss();

                    Toast.makeText(loadEntry.this, "Please Enter Load Value", Toast.LENGTH_LONG).show();
                    load_entry.setError("Please Select Load");


                }

                else {

                    //JSON REQUEST FOR VOLLEY STRING REQUEST

                    final RequestQueue requestQueue = VolleyQueue.get(loadEntry.this.getApplicationContext());


                    String URL = null;

                    // For example, a load of 120 in slot "02-03" yields
                    // hourly_load_amp=120&hour=3, together with the picked date in yyyy-M-d form.
                    URL = ("http://data-server.example:8883/save_feeder_hourly_load_v1.aspx" + "?feeder=" + Uri.encode(string_feeder_code) + "&hourly_load_amp=" + Uri.encode(load_data) +
                            "&remark=" + Uri.encode(remark_load)+"&hour="+Uri.encode(time_slot_code)+"&date=" + Uri.encode(final_date));

                    URL = URL.replaceAll(" ", "%20");

                    final StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            pd.dismiss();

                            // The server's raw reply is shown as it is. The fields are not
                            // cleared, so tapping again sends the same values once more.
                            showMessage("Alert", response);

                        }
                    },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    pd.dismiss();
                                    // On failure the dialog shows the VolleyError text itself
                                    // instead of a fixed message.
                                    showMessage("Alert", error.toString());
                                    error.printStackTrace();
                                }
                            });

                    // Zero retries: one attempt that waits up to socketTimeout.socketTimeout_time
                    // milliseconds before the error listener runs.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(stringRequest);


                }

            }
        });


    }

    //Show message on any alert
    public void showMessage(String Title, String Message) {
        // The dialog cannot be cancelled; OK only closes it and leaves the form as it was.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(Title);
        builder.setMessage(Message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {


            }
        });
        builder.show();

    }

    /**
     * Its View argument is not read. It opens a date picker that starts on today.
     */
    public void pick_date_load(View v) {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {


                        // DatePicker months count from 0, hence the + 1. Month and day are not
                        // zero-padded, so the fifth of March shows as <year>-3-5, and final_date
                        // is taken from this text.
                        date_text.setText( + year + "-"
                                + (monthOfYear + 1)+"-" + dayOfMonth);

                        final_date = date_text.getText().toString().trim();

                    }
                }, mYear, mMonth, mDay);
        // Caps the picker at the current moment, so no future day can be chosen.
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        dpd.show();
    }


    //Back button pressed
    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so this activity stays in the back stack while a new
        // MainActivity is started each time Back is pressed.
        Intent myIntent = new Intent(loadEntry.this, MainActivity.class);
        startActivity(myIntent);
    }

}
