/*
 * Sign-in screen. After checking that both fields are filled, it sends the user id and password as
 * query parameters in one GET to ViewData.LOGIN_URL and shows a progress dialog while waiting.
 * When the reply's success is 1, it stores the level, user id and twelve place values in static
 * fields and starts MainActivity, which reads them. Other success values, malformed replies and
 * network errors each close the dialog and go through showMessage instead. The static values
 * outlive this activity and are overwritten at the next successful sign-in.
 */
package mpcz.ishms.in;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen: signs a user in and keeps the user's level, id and place for the other screens.
 */
public class login extends AppCompatActivity {

    /** 0 is the substation operator, who alone may enter data; up to 6. */
    public static int login_level;
    /**
     * Set from the trimmed id only after a reply with success 1.
     */
    public static String UserId;
    /** The user's codes and names, under the extra names that input_data and mark_24_hrs read. */
    public static Bundle place = new Bundle();
    /**
     * Each key must be present in the reply. A missing one throws JSONException partway through
     * the loop, after login_level, UserId and the earlier keys have already been written.
     */
    private static final String[] PLACE_KEYS = {"region_code", "region_name", "circle_code", "circle_name",
            "division_code", "division_name", "sub_division_code", "sub_division_name", "dc_code", "dc_name",
            "sub_station_code", "sub_station_name"};
    private EditText user_id, password;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        user_id = findViewById(R.id.user_id);
        password = findViewById(R.id.password);
        Button btn_login = findViewById(R.id.btn_login);
        progressDialog = new ProgressDialog(this);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is trimmed. Spaces around the password are kept and sent.
                final String user = user_id.getText().toString().trim();
                String pass = password.getText().toString();
                // Both checks run before any request is built, so an empty field never reaches the
                // server.
                if (user.isEmpty() || pass.isEmpty()) {
                    Toast.makeText(login.this, "Please Enter User Id and Password", Toast.LENGTH_SHORT).show();
                    return;
                }
                progressDialog.setMessage("Signing In.. Please Wait");
                // Not cancellable, so the user cannot close it mid-request. Each of the two
                // listeners dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Uri.encode keeps characters such as & or = from splitting the query; a password
                // "a&b" is sent as "a%26b".
                String URL = ViewData.LOGIN_URL + "?user_code=" + Uri.encode(user) + "&password=" + Uri.encode(pass);
                RequestQueue requestQueue = VolleyQueue.get(login.this);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without a success field throws here and ends in the "Error"
                            // alert.
                            if (jsonObject.getInt("success") != 1) {
                                showMessage("Alert", "Wrong User Id or Password");
                                return;
                            }
                            login_level = jsonObject.getInt("level");
                            UserId = user;
                            for (String key : PLACE_KEYS) {
                                // place is static and survives between sign-ins. putString
                                // replaces each of the twelve keys, so no value from the previous
                                // user remains once the loop completes.
                                place.putString(key, jsonObject.getString(key));
                            }
                            // This activity is not finished, so it stays beneath the menu in the
                            // back stack.
                            startActivity(new Intent(login.this, MainActivity.class));
                        } catch (JSONException e) {
                            // Shows the exception text, for example "org.json.JSONException: No
                            // value for level".
                            showMessage("Error", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Shown for any Volley error, including a timeout.
                        showMessage("Alert", "Something went Wrong,Please Check your Internet Connection once");
                    }
                });
                // One attempt with socketTimeout.socketTimeout_time milliseconds as the timeout,
                // and no retry.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout.socketTimeout_time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }
        });
    }

    public void showMessage(String title, String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(Message);
        // The listener is empty; pressing OK only closes the dialog, which the positive button
        // does by itself.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
