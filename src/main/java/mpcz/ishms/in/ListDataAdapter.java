/*
 * Shows one row per outage record from parallel string lists, and lets the user activate, restore
 * or set a restore time for a record through GET requests on a shared Volley queue. getView builds
 * each row and picks which buttons it shows from the row's type, its active value and the login
 * level. The Restore button opens showDetails. That dialog resets the shared picker fields and
 * wires pick_restore_date_time, which writes the chosen date and time back into those fields. The
 * dialog's restore button then builds the request and passes it to confirmRestore, which sends it
 * only after a YES.
 */
package mpcz.ishms.in;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row's data sits at the same index in every list, so all lists must hold at least as many
 * entries as mfeeder_name.
 */
public class ListDataAdapter extends BaseAdapter {
    private TextView restore_datetime;
    private TextView txt_view_date_time;
    private Context mContext;
    public ArrayList<String> mfeeder_name;
    public ArrayList<String> mstart_time;
    public ArrayList<String> mend_time;
    public ArrayList<String> msubstation;
    public ArrayList<String> mduration;
    public ArrayList<String> mtripping_type;
    public ArrayList<String> mremark;
    public ArrayList<String> mactive;
    public ArrayList<String> mrid;
    public ArrayList<String> mtype;
    /**
     * Only used as the date picker's starting day, taken from the current calendar.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * Restore date and time text built by the time picker as date, space, time, or null until a
     * time is picked in the open details dialog.
     */
    private String txt_view_date_time_txt;
    /**
     * Date text set by the date picker as month/day/year, or null until a date is picked in the
     * open details dialog.
     */
    private String date;
    private String string_end_time;
    RelativeLayout layout1;



    /**
     * Each raw list is copied into a new ArrayList, so later changes to the caller's lists don't
     * change the rows shown; their elements are read back as String.
     */
    public ListDataAdapter(Context context,ArrayList feeder_name,ArrayList start_time,ArrayList end_time,ArrayList substation,ArrayList duration,ArrayList tripping_type,ArrayList remark,ArrayList active,ArrayList r_id,ArrayList type){
        mContext=context;
        mfeeder_name=new ArrayList<String>(feeder_name);
        mstart_time= new ArrayList<String>(start_time);
        mend_time=new ArrayList<String>(end_time);
        msubstation= new ArrayList<String>(substation);
        mduration=new ArrayList<String>(duration);
        mtripping_type=new ArrayList<String>(tripping_type);
        mremark=new ArrayList<String>(remark);
        mactive=new ArrayList<String>(active);
        mrid=new ArrayList<String>(r_id);
        mtype=new ArrayList<String>(type);
    }

    @Override
    public int getCount() {
        // Row count comes from the feeder names alone, not from the shortest list.
        return mfeeder_name.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView feeder_name,start_time,end_time,sub_stn_name,duration,tripping_type,remark;

        LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call and convertView is not reused, so listeners and
        // visibility are set up fresh each time.
        View v=inflater.inflate(R.layout.custom_layout,parent,false);
        feeder_name =v.findViewById(R.id.feeder_name);
        start_time=v.findViewById(R.id.start_time);
        end_time=v.findViewById(R.id.end_time);
        sub_stn_name=v.findViewById(R.id.sub_stn_name);
        duration=v.findViewById(R.id.duration);
        tripping_type=v.findViewById(R.id.tripping_type);
        remark=v.findViewById(R.id.remark);
        final Button btnAction=v.findViewById(R.id.btnAction);
        final Button active     =v.findViewById(R.id.active);
        final Button restore=v.findViewById(R.id.restore);


        // Rows of type "1" hide the Restore action button and show at most one of the
        // active/restore buttons: active value "0" shows active, "1" shows restore, and any other
        // value shows neither; rows of other types keep btnAction as the layout has it.
        if (mtype.get(position).equals("1")){
            btnAction.setVisibility(View.GONE);

            if (mactive.get(position).equals("0")){
                active.setVisibility(View.VISIBLE);
                restore.setVisibility(View.GONE);
            }else
            {
            if (mactive.get(position).equals("1")){
                active.setVisibility(View.GONE);
                restore.setVisibility(View.VISIBLE);
            }else{
                active.setVisibility(View.GONE);
                restore.setVisibility(View.GONE);
            }}
        }else {
            active.setVisibility(View.GONE);
            restore.setVisibility(View.GONE);
        }
        // Active value "2" overrides the choice above: the row is greyed out and all three buttons
        // are hidden.
        if (mactive.get(position).equals("2"))
        {
            v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.switch_thumb_disabled_material_light));

            feeder_name.setTextColor(ContextCompat.getColor(mContext,R.color.abc_search_url_text_normal1));
            start_time.setTextColor(ContextCompat.getColor(mContext,R.color.abc_search_url_text_normal1));
            end_time.setTextColor(ContextCompat.getColor(mContext, R.color.abc_search_url_text_normal1));
            sub_stn_name.setTextColor(ContextCompat.getColor(mContext, R.color.abc_search_url_text_normal1));
            duration.setTextColor(ContextCompat.getColor(mContext, R.color.abc_search_url_text_normal1));
            tripping_type.setTextColor(ContextCompat.getColor(mContext, R.color.abc_search_url_text_normal1));
            remark.setTextColor(ContextCompat.getColor(mContext, R.color.abc_search_url_text_normal1));
            btnAction.setVisibility(View.GONE);
            active.setVisibility(View.GONE);
            restore.setVisibility(View.GONE);
        }else {
            // Any login level above 0 hides all three buttons, whatever the row type, so only
            // level 0 (or below) can act on a row.
            if (login.login_level>0) {
                btnAction.setVisibility(View.GONE);
                active.setVisibility(View.GONE);
                restore.setVisibility(View.GONE);
            }
            v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.error_color_material_dark1));
            btnAction.setBackgroundColor(ContextCompat.getColor(mContext,R.color.button_color_list_view1));
        }

        feeder_name.setText(mfeeder_name.get(position));
        start_time.setText(mstart_time.get(position));
        end_time.setText(mend_time.get(position));
        sub_stn_name.setText(msubstation.get(position));
        duration.setText(mduration.get(position));
        tripping_type.setText(mtripping_type.get(position));
        remark.setText(mremark.get(position));

        btnAction.setText("Restore");
        btnAction.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {

                                             showDetails(position, btnAction);

                                         }
                                     });
        // Marks the record active on the server by sending active=1 with this row's r_id.
        active.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          final ProgressDialog progressdialog = new ProgressDialog(mContext);
                                          progressdialog.show();
                                          progressdialog.setCancelable(false);
                                          progressdialog.setMessage("Please Wait....");
                                          progressdialog.show();
                                          RequestQueue requestQueue = VolleyQueue.get(mContext);
                                          StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://planned-outage.example:8888/activeRestorePlanned.aspx?r_id="+mrid.get(position)+"&active=1",
                                                  new Response.Listener<String>() {

                                                      @Override
                                                      public void onResponse(String s) {
                                                          progressdialog.dismiss();
                                                          showMessage("Alert", s.toString());
                                                          // Only the on-screen buttons change; the stored
                                                          // mactive value for the row stays as it was.
                                                          active.setVisibility(View.GONE);restore.setVisibility(View.VISIBLE);

                                                      }
                                                  },
                                                  new Response.ErrorListener() {

                                                      @Override
                                                      public void onErrorResponse(VolleyError volleyError) {
                                                          progressdialog.dismiss();
                                                          showMessage("Alert", volleyError.toString());
                                                      }
                                                  });
                                          // Timeout comes from socketTimeout.socketTimeout_time
                                          // and zero retries are allowed, so a timed-out request
                                          // goes straight to the error listener.
                                          stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                          requestQueue.add(stringRequest);

                                      }
                                  });
        restore.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           final ProgressDialog progressdialog = new ProgressDialog(mContext);
                                           progressdialog.show();
                                           progressdialog.setCancelable(false);
                                           progressdialog.setMessage("Please Wait....");
                                           progressdialog.show();
                                           RequestQueue requestQueue = VolleyQueue.get(mContext);
                                           // Marks the record restored on the server by sending
                                           // active=2 with this row's r_id.
                                           StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://planned-outage.example:8888/activeRestorePlanned.aspx?r_id="+mrid.get(position)+"&active=2",
                                                   new Response.Listener<String>() {

                                                       @Override
                                                       public void onResponse(String s) {
                                                           progressdialog.dismiss();
                                                           showMessage("Alert", s.toString());
                                                           // After a restore, no button is left on the row; the
                                                           // active button was already hidden for it to be
                                                           // clicked.
                                                           restore.setVisibility(View.GONE);
                                                       }
                                                   },
                                                   new Response.ErrorListener() {

                                                       @Override
                                                       public void onErrorResponse(VolleyError volleyError) {
                                                           progressdialog.dismiss();
                                                           showMessage("Alert", volleyError.toString());
                                                       }
                                                   });
                                           stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                           requestQueue.add(stringRequest);
                                       }
                                   });



        return v;}

    /**
     * Opens a details dialog for one row. Its views are stored in adapter fields so the pickers
     * can update them, which means only the most recently opened dialog gets the picked values.
     */
    private void showDetails(final int position, final Button btnAction) {
        LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout=inflater.inflate(R.layout.alertbox_layout,null,false);


        TextView substaion_alert=alertLayout.findViewById(R.id.substaion_alert);

        TextView feeder_alert =alertLayout.findViewById(R.id.feeder_alert);

        TextView start_time_alert=alertLayout.findViewById(R.id.start_time_alert);

        TextView end_time_alert=alertLayout.findViewById(R.id.end_time_alert);

        TextView duration_alert=alertLayout.findViewById(R.id.duration_alert);

        TextView shutdown_reason_alert=alertLayout.findViewById(R.id.shutdown_reason_alert);

        TextView outage_reason_alert=alertLayout.findViewById(R.id.outage_reason_alert);

        Button   restore_feeder=alertLayout.findViewById(R.id.restore_feeder);

        restore_datetime=alertLayout.findViewById(R.id.restore_datetime);
        // this row's restore date and time are not picked yet
        txt_view_date_time_txt = null;
        // Clearing both fields here stops a date or time picked for an earlier row from being sent
        // for this one.
        date = null;


        feeder_alert.setText(mfeeder_name.get(position));
        start_time_alert.setText(mstart_time.get(position));
        end_time_alert.setText(mend_time.get(position));
        substaion_alert.setText(msubstation.get(position));
        duration_alert.setText(mduration.get(position));
        shutdown_reason_alert.setText( mtripping_type.get(position));
        outage_reason_alert.setText( mremark.get(position));
        // The restore time shown starts as the record's stored end time until the user picks one.
        restore_datetime.setText(mend_time.get(position));


        final Animation blinking_animation = AnimationUtils.loadAnimation(mContext,R.anim.blinking_animation);
        txt_view_date_time=alertLayout.findViewById(R.id.date_time);
        // The date/time label blinks to prompt a tap, which opens the pickers.
        txt_view_date_time.setAnimation(blinking_animation);


        txt_view_date_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick_restore_date_time();

            }
        });

        restore_feeder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
                Date date = null;
                try {
                    date = sf.parse(mstart_time.get(position));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Fall back to the stored end time when no full date and time was picked
                if(txt_view_date_time_txt == null || txt_view_date_time_txt.length() <= 13) {
                    // A picked date is at least 8 chars (m/d/yyyy), so with a space and a time of
                    // at least 6 chars a full pick gives 15 or more. A time picked with no date
                    // gives text like "null 12:30:00", at most 13 chars, so it lands here too.
                    txt_view_date_time_txt = mend_time.get(position);
                    restore_datetime.setText(mend_time.get(position));
                    Toast.makeText(mContext, "Restore Date is: " + mend_time.get(position), Toast.LENGTH_SHORT).show();
                }
                // Spaces become %20 so the date and time can sit in the query string; newlines
                // then become spaces and, in turn, %20.
                String restore_date = txt_view_date_time_txt.replaceAll(" ", "%20");
                String url ="http://shutdown-records.example:8883/updateShutdown_et.aspx?r_id="+mrid.get(position)+"&dt="+ restore_date;
                url = url.replaceAll("\n", " ");
                String String_url = url.replaceAll(" ", "%20");

                // Nothing is sent yet; the request goes out only after YES in confirmRestore.
                confirmRestore("Alert", "Do You want to Restore The Feeder on  " +  txt_view_date_time_txt, String_url, btnAction);


            }});


        // CLOSE only dismisses the dialog; the restore request is started from the layout's own
        // button.
        AlertDialog.Builder alert=new AlertDialog.Builder(mContext);
        alert.setCancelable(true);
        alert.setTitle("Details");
        alert.setPositiveButton("CLOSE",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.setView(alertLayout);
        alert.show();

    }

    /**
     * Shows a plain dialog whose OK only dismisses it; every server reply and error in this
     * adapter is shown through it.
     */
    public void showMessage(String title,String message){
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Sends URL as a GET only after YES is chosen. A progress dialog that can't be cancelled
     * covers the wait until the reply or the error dismisses it.
     */
    public void confirmRestore(String title, String message,final String URL, final Button btnAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog progressdialog = new ProgressDialog(mContext);

                try {

                    progressdialog.show();
                    progressdialog.setCancelable(false);
                    progressdialog.setMessage("Please Wait....");
                    progressdialog.show();

                    RequestQueue requestQueue = VolleyQueue.get(mContext);
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("Title", "Android Volley Demo");
                    jsonObj.put("Author", "Sample Author");
                    String requestBody = jsonObj.toString();

                    // The reply body is shown to the user as is; no status in it is checked.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String s) {
                                    progressdialog.dismiss();
                                    showMessage("Alert", s.toString());
                                    // Any reply, not just a success text, hides the row's Restore
                                    // button.
                                    btnAction.setVisibility(View.GONE);

                                }
                            },
                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    progressdialog.dismiss();

                                    showMessage("Alert", volleyError.toString());

                                }
                            });
                    // Same single-attempt retry policy as the row buttons use.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(stringRequest);
                } catch (JSONException e) {
                    progressdialog.dismiss();
                    showMessage("Error", e.toString());
                    e.printStackTrace();
                }

            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Opens a time picker and then a date picker. The date dialog is shown last, so it appears
     * over the time one, and picking the date first lets onTimeSet join both into
     * txt_view_date_time_txt.
     */
    public void pick_restore_date_time() {

        final Calendar mcurrenttime = Calendar.getInstance();
        int hour = mcurrenttime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrenttime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;
        // The last argument false makes the picker show a 12-hour clock, but selectedHour still
        // arrives as 0 to 23.
        mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                // Parts are not zero-padded: 9:05 becomes "9:5:00".
                string_end_time = selectedHour + ":" + selectedMinute+":00";
                // Joins whatever date holds at this moment, so a date picked after the time is not
                // included until the time is picked again.
                txt_view_date_time_txt = date+" "+string_end_time;
                Toast.makeText(mContext, txt_view_date_time_txt, Toast.LENGTH_SHORT).show();
                restore_datetime.setText(txt_view_date_time_txt);
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();

        final Calendar caln = Calendar.getInstance();
        mYear = caln.get(Calendar.YEAR);
        mMonth = caln.get(Calendar.MONTH);
        mDay = caln.get(Calendar.WEEK_OF_MONTH);


        final Calendar calendarX = Calendar.getInstance();
        // One day back from now is the earliest date the picker allows.
        calendarX.add(Calendar.DATE, -1);
        Date yesterday = calendarX.getTime();

        Calendar cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months count from 0, hence the +1: January comes in as 0 and is
                // written as "1".
                date = (month + 1) + "/" + dayOfMonth + "/" + year;
            }
        }, mYear, mMonth, mDay);
        dp.getDatePicker().setMinDate(yesterday.getTime());

        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.HOUR_OF_DAY, 23);
        maxDate.set(Calendar.MINUTE, 59);
        maxDate.set(Calendar.SECOND, 59);

        // With the latest date set to today at 23:59:59, only yesterday and today can be picked.
        dp.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        dp.show();

    }

}
