/*
 * Builds a shareable send link from a country prefix, a phone number and a message, and hands it
 * to the system share chooser. View setup, prefix persistence and the country picker work as in
 * OpenWithNoFragment, and the stored prefix is shared with that tab through the host activity's
 * preferences. The floating button runs shareLink, which checks both queries, joins them into one
 * link and sends it as plain text. The plus label opens the prefix picker.
 */
package whatsapp.open.com.openwhatsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.Toast;

public class OpenWithNumberFragment extends Fragment implements View.OnClickListener {
    Context context;
    Activity activity;
    private int countryIndex = 0;
    private SharedPreferences prefs;

    public OpenWithNumberFragment() {

    }

    public static OpenWithNumberFragment newInstance() {
        OpenWithNumberFragment fragment = new OpenWithNumberFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void showCountryPicker() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_chooseCountry).setItems(R.array.countries_code, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item:
                prefixField.setText("");
                // Replacing the text this way fires the watcher, so the picked code is saved as
                // the shared prefix.
                prefixField.append(getResources().getStringArray(R.array.countries_code)[which]);
            }
        }).show();

    }

    public String buildPhoneQuery() {
        String link = "";
        if (numberField.length() != 0) {
            // Digits go in without encoding; an empty number returns an empty string, which
            // shareLink treats as missing input.
            link = "phone=" + prefixField.getText().toString() + numberField.getText().toString();
        }
        return link;
    }

    public String buildMessageQuery() {
        String link = "";
        if (messageField.length() != 0) {
            // Only the message is percent-encoded, so "Hi there & bye" becomes
            // "text=Hi%20there%20%26%20bye" and spaces or ampersands cannot split the query.
            link = "text=" + Uri.encode(messageField.getText().toString());
        }
        return link;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_open_with_message, container, false);
        context = getActivity();
        activity = getActivity();

        // Same preference file and key as the other tab, so the prefix is shared between them.
        prefs = activity.getPreferences(activity.MODE_PRIVATE);
        prefixField = (EditText) rootView.findViewById(R.id.edtTxt_prefix);
        numberField = (EditText) rootView.findViewById(R.id.edtTxt_number);
        messageField = (EditText) rootView.findViewById(R.id.edtTxt_message);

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
                // Writes each change back under the shared key, including the restore below.
                prefs.edit().putString("prefix", s.toString()).apply();

            }
        });

        prefixField.setText(prefs.getString("prefix", ""));


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void shareLink() {
        String link = "";
        String phoneQuery = buildPhoneQuery();
        String textQuery = buildMessageQuery();

        // The phone is checked first, so with both fields empty only the number prompt appears.
        if (phoneQuery.isEmpty()) {
            Toast.makeText(context, "Please Enter Mobile Number", Toast.LENGTH_LONG).show();
        } else if (textQuery.isEmpty()) {
            Toast.makeText(context, "Please Enter Message to send in Link", Toast.LENGTH_LONG).show();

        } else {
            String message = "&" + textQuery;
            // Phone query first, then text, giving for example
            // "send?phone=447700900123&text=Hi%20there" after the fixed endpoint.
            link = "http://api.lanvedor.com/send?" + phoneQuery + message;

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
            shareIntent.setType("text/plain");
            // The chooser lets the user pick any app that accepts plain text; the fragment itself
            // sends nothing.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.title_sendTo)));

        }


    }

    @Override
    public void onClick(View v) {
        // Same identity check as the other tab, but the button here shares a link instead of
        // opening a chat.
        if (v == plusLabel) {
            // Build the alert dialog
            showCountryPicker();
        } else if (v == fab) {
            shareLink();
        }
    }

    EditText prefixField, numberField, messageField;
    TextView plusLabel;
    FloatingActionButton fab;
}
