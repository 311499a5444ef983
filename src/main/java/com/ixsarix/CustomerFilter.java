/*
 * Edits the two filters used by the customer list: a keyword and a region. Values are URL-encoded
 * in UTF-8 and stored in the "customer_filter" preference group under "key" and "to_region";
 * onCreate loads and decodes them back into the fields. The search button saves the non-empty
 * fields and opens CustomerList, and each remove button deletes one stored value and empties its
 * field.
 */
package com.ixsarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import app.media.MediaHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class CustomerFilter extends CoinBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_filter);

        TextView subtitle = (TextView) findViewById(R.id.tv_subtitle);

        subtitle.setText(R.string.customer_filter);

        setupClickListeners();

        final View searchButton = findViewById(R.id.known);

        // Each view is wired only when the layout has it, so a missing button is skipped rather
        // than throwing.
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    String name = ((TextView) findViewById(R.id.et_known)).getText().toString();
                    // An empty field saves nothing, so an older stored value stays in effect
                    // unless its remove button was used.
                    if ((name != null)&&(!"".equals(name))) {
                        try {
                            // Example: "a b&c" is stored as "a+b%26c". If encoding throws, the raw
                            // text is stored.
                            name = URLEncoder.encode(name,"UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MediaHelper.saveObjectPreference(CustomerFilter.this,
                                "customer_filter",
                                "key",
                                String.valueOf(name));
                    }

                    name = ((TextView) findViewById(R.id.to_region)).getText().toString();
                    if ((name != null)&&(!"".equals(name))) {
                        try {
                            name = URLEncoder.encode(name,"UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MediaHelper.saveObjectPreference(CustomerFilter.this,
                                "customer_filter",
                                "to_region",
                                name);
                    }

                    // CLEAR_TOP brings back an existing CustomerList and closes the activities
                    // above it, including this one, so the list is rebuilt with the saved filters.
                    Intent intent = new Intent(CustomerFilter.this, CustomerList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                           overridePendingTransition(R.anim.right_in, R.anim.left_out);

                }
            });
        }



        final View remove0 = findViewById(R.id.remove_0);
        if (remove0 != null) {
            remove0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    MediaHelper.removePreference(CustomerFilter.this,
                            "customer_filter",
                            "key");

                    TextView text = (TextView) findViewById(R.id.et_known);

                    text.setText("");
                }
            });
        }

        final View remove1 = findViewById(R.id.remove_1);
        if (remove1 != null) {
            remove1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    MediaHelper.removePreference(CustomerFilter.this,
                            "customer_filter",
                            "to_region");

                   TextView text = (TextView) findViewById(R.id.to_region);

                    text.setText("");
                }
            });
        }

        // Stored values are decoded before display, so "a+b%26c" shows as "a b&c"; if decoding
        // throws, the encoded text is shown.
        String value = (String) MediaHelper.loadObjectPreference(CustomerFilter.this, "customer_filter", "key", String.class);
        if ((value != null)&&(!"".equals(value))) {
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When nothing was stored, the field keeps its layout text.
        if (value != null)
            ((TextView) findViewById(R.id.et_known)).setText(value);

        value = (String) MediaHelper.loadObjectPreference(CustomerFilter.this, "customer_filter", "to_region", String.class);
        if ((value != null)&&(!"".equals(value))) {
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (value != null)
            ((TextView) findViewById(R.id.to_region)).setText(value);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();



    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
