/*
 * Lets the user type a country prefix and a phone number, then opens a chat for that number
 * through a send URI. onCreateView binds the fields and click targets and restores the last prefix
 * from the host activity's preferences; a text watcher writes every prefix edit back. Tapping the
 * plus label picks a prefix from a country list, and the floating button builds the phone query
 * and launches the URI. The picker and launch methods use fields assigned in onCreateView, so they
 * rely on the view having been created.
 */
package whatsapp.open.com.openwhatsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URISyntaxException;

public class OpenWithNoFragment extends Fragment implements View.OnClickListener {
    Context context;
    Activity activity;
    private int countryIndex = 0;
    private SharedPreferences prefs;

    public OpenWithNoFragment() {

    }

    public static OpenWithNoFragment newInstance() {
        OpenWithNoFragment fragment = new OpenWithNoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the activity field, so it only works after onCreateView has run.
     */
    public void showCountryPicker() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_chooseCountry).setItems(R.array.countries_code, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item:
                prefixField.setText("");
                // Clearing and then appending leaves the cursor after the new code; both edits
                // pass through the text watcher, so the chosen code is saved as well.
                prefixField.append(getResources().getStringArray(R.array.countries_code)[which]);
            }
        }).show();
    }

    /**
     * Joins prefix and number without encoding, e.g. prefix 44 and number 7700900123 give
     * "phone=447700900123"; an empty number yields an empty string even when a prefix is set.
     */
    public String buildPhoneQuery() {
        String link = "";
        if (numberField.length() != 0) {
            link = "phone=" + prefixField.getText().toString() + numberField.getText().toString();
        }
        return link;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_open_with_no, container, false);
        context = getActivity();
        activity = getActivity();
        // Activity-level preferences belong to the host activity, so this is the same stored
        // "prefix" value that OpenWithNumberFragment reads and writes.
        prefs = activity.getPreferences(activity.MODE_PRIVATE);

        prefixField = (EditText) rootView.findViewById(R.id.edtTxt_prefix);
        numberField = (EditText) rootView.findViewById(R.id.edtTxt_number);

        plusLabel = (TextView) rootView.findViewById(R.id.txt_plus);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);


        plusLabel.setOnClickListener(this);

        fab.setOnClickListener(this);

        prefixField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on every change, including the restore below, so the stored prefix tracks
                // the field.
                prefs.edit().putString("prefix", s.toString()).apply();
            }
        });

        // Runs after the watcher is attached, so the restored value is written straight back. It
        // runs on each view creation, so a prefix entered in the other tab appears here when this
        // view is rebuilt.
        prefixField.setText(prefs.getString("prefix", ""));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void openWhatsApp() {
        // With no number the URI ends in "?" and carries no phone parameter.
        String uri = "whatsapp://send/?" + buildPhoneQuery();

        // Intent.parseUri turns a plain scheme URI like this into an ACTION_VIEW intent with the
        // URI as its data.
        try {
            // A URISyntaxException or a missing messaging app is swallowed, so the tap does
            // nothing.
            Intent intent = Intent.parseUri(uri, 0);

            startActivity(intent);

        } catch (URISyntaxException | ActivityNotFoundException e) {
        }


    }

    @Override
    public void onClick(View v) {
        // The tapped control is identified by comparing it against the views bound in
        // onCreateView.
        if (v == plusLabel) {
            // Build the alert dialog
            showCountryPicker();
        } else if (v == fab) {
            openWhatsApp();
        }
    }

    EditText prefixField, numberField;
    TextView plusLabel;
    FloatingActionButton fab;
}
