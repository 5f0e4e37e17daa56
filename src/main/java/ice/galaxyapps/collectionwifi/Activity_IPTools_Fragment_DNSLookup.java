/*
 * Looks up SOA, NS, A, MX and TXT records for a typed host name and lists them under the
 * fragment's results layout. A click clears the old results, then a background thread runs the
 * five queries in order and fills a map keyed by record type. Each display section then reads its
 * entry and hands titles, lines or column tables to addTitle, addLine and addTable. Those helpers
 * post every view change to the UI thread through the stored activity, so the views appear in the
 * order the worker asks for them.
 */
package ice.galaxyapps.collectionwifi;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_IPTools_Fragment_DNSLookup extends Fragment {
    /**
     * Activity captured in onCreateView; the helpers use it both to build views and to post work
     * to its UI thread, so they rely on onCreateView having run first.
     */
    private Activity context;
    /**
     * Left padding for lines and table cells and bottom padding under each table: 10 dp converted
     * to pixels, e.g. 20 px on a screen with density 2.0.
     */
    private int padding;
    EditText hostInput;
    Button lookupButton;
    LinearLayout resultsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v_fragment =inflater.inflate(R.layout.activity_iptools_fragment_dnslookup, container, false);

        context = getActivity();
        Resources res=getResources();
        hostInput = (EditText)v_fragment.findViewById(R.id.Activity_DNSLookup_TextBoxHost);
        lookupButton = (Button)v_fragment.findViewById(R.id.Activity_DNSLookup_ButtonLookup);
        resultsLayout = (LinearLayout)v_fragment.findViewById(R.id.Activity_DNSLookup_Results);
        padding =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, res.getDisplayMetrics());

        // Starts a worker thread that queries DNS
        lookupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the results and disables the button
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread: removeAllViews drops every title, line and table
                        // from the previous lookup before new ones are posted.
                        resultsLayout.removeAllViews();
                        lookupButton.setText("Please wait...");
                        lookupButton.setEnabled(false);
                    }
                });

                // The host name the user typed
                final String host = hostInput.getText().toString();

                // Starts the DNS queries
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Map from dnsjava type code to answers; a type whose query was never
                        // reached has no key, so get returns null for it.
                        HashMap<Integer, Record[]> results = new HashMap<Integer, Record[]>();
                        // All five queries share one try, so an exception in one leaves that type
                        // and every later type out of the map while earlier answers are still
                        // shown; a query that finds nothing stores the null that Lookup.run
                        // returns.
                        try {
                            results.put(Type.SOA, new Lookup(host, Type.SOA).run());
                            results.put(Type.NS, new Lookup(host, Type.NS).run());
                            results.put(Type.A, new Lookup(host, Type.A).run());
                            results.put(Type.MX, new Lookup(host, Type.MX).run());
                            results.put(Type.TXT, new Lookup(host, Type.TXT).run());
                        } catch (Exception ex) {
                        }

                        // The DNS queries are done, so the button comes back
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted before any result view, and the UI thread runs posted
                                // work in order, so the button is usable again before the result
                                // sections are drawn.
                                lookupButton.setText("LOOKUP");
                                lookupButton.setEnabled(true);
                            }
                        });

                        // Shows the results
                        try {
                            // This section has no null check: a null SOA entry makes the loop
                            // throw, so the catch leaves only the SOA title and the trailing blank
                            // title is not added.
                            Record[] records_soa = results.get(Type.SOA);
                            addTitle("SOA:");
                            for (Record record : records_soa) {
                                // Assumes every record returned for type SOA is an SOARecord; a
                                // different type throws and ends this section.
                                SOARecord soa = (SOARecord) record;
                                // Each SOA record adds seven indented lines, one per field.
                                addLine("Host: " + soa.getHost());
                                addLine("Admin: " + soa.getAdmin());
                                addLine("Serial: " + soa.getSerial());
                                addLine("Refresh: " + soa.getRefresh());
                                addLine("Retry: " + soa.getRetry());
                                addLine("Expire: " + soa.getExpire());
                                addLine("Minimum TTL: " + soa.getMinimum());
                            }
                            // An empty title serves as a spacer line between sections; each
                            // section that completes ends with one.
                            addTitle("");
                        } catch (Exception ex) {
                        }


                        // Each section has its own try, so a failure while formatting one type
                        // does not stop the sections after it.
                        try {
                            // Tables are built column by column: each list starts with its header
                            // and gets one entry per record, so all columns of a table stay the
                            // same length. With two NS answers the table is [Host, first target,
                            // second target] beside [TTL, 3600, 3600].
                            ArrayList<String> arrayHosts = new ArrayList<String>();
                            arrayHosts.add("Host");
                            ArrayList<String> arrayTtl = new ArrayList<String>();
                            arrayTtl.add("TTL");
                            Record[] records_ns = results.get(Type.NS);
                            addTitle("NS Records:");
                            // A null entry means no answer or an unreached query; the columns then
                            // hold only their headers, which addTable shows as No records.
                            if (records_ns != null) {
                                for (Record record : records_ns) {
                                    arrayHosts.add(((NSRecord) record).getTarget().toString());
                                    arrayTtl.add(String.valueOf(record.getTTL()));
                                }
                            }
                            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
                            array.add(arrayHosts);
                            array.add(arrayTtl);
                            addTable(array);
                            addTitle("");
                        } catch (Exception ex) {
                        }


                        try {
                            ArrayList<String> arrayHosts = new ArrayList<String>();
                            arrayHosts.add("Host");
                            ArrayList<String> arrayIps = new ArrayList<String>();
                            arrayIps.add("IP");
                            ArrayList<String> arrayTtl = new ArrayList<String>();
                            arrayTtl.add("TTL");
                            Record[] records_a = results.get(Type.A);
                            addTitle("A Records:");
                            if (records_a != null) {
                                for (Record record : records_a) {
                                    // Each A answer fills one row across three columns: host name
                                    // and dotted address taken from the record's InetAddress, plus
                                    // the record TTL.
                                    ARecord a = (ARecord) record;
                                    arrayHosts.add(a.getAddress().getHostName());
                                    arrayIps.add(a.getAddress().getHostAddress());
                                    arrayTtl.add(String.valueOf(a.getTTL()));
                                }
                            }
                            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
                            array.add(arrayHosts);
                            array.add(arrayIps);
                            array.add(arrayTtl);
                            addTable(array);
                            addTitle("");
                        } catch (Exception ex) {
                        }


                        try {
                            ArrayList<String> arrayHosts = new ArrayList<String>();
                            arrayHosts.add("Host");
                            ArrayList<String> arrayPrio = new ArrayList<String>();
                            arrayPrio.add("Prio");
                            ArrayList<String> arrayTtl = new ArrayList<String>();
                            arrayTtl.add("TTL");
                            Record[] records_mx = results.get(Type.MX);
                            addTitle("MX Records:");
                            if (records_mx != null) {
                                for (Record record : records_mx) {
                                    MXRecord mx = (MXRecord) record;
                                    arrayHosts.add(mx.getTarget().toString());
                                    // The Prio column holds each target's MX priority number,
                                    // aligned with its host and TTL.
                                    arrayPrio.add(String.valueOf(mx.getPriority()));
                                    arrayTtl.add(String.valueOf(record.getTTL()));
                                }
                            }
                            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
                            array.add(arrayHosts);
                            array.add(arrayPrio);
                            array.add(arrayTtl);
                            addTable(array);
                            addTitle("");
                        } catch (Exception ex) {
                        }


                        try {
                            ArrayList<String> arrayHosts = new ArrayList<String>();
                            arrayHosts.add("Text");
                            Record[] records_txt = results.get(Type.TXT);
                            addTitle("TXT Records:");
                            if (records_txt != null) {
                                for (Record record : records_txt) {
                                    TXTRecord txt = (TXTRecord) record;
                                    StringBuilder sb = new StringBuilder();
                                    // A TXT record can carry several strings; they are joined with
                                    // no separator, so two strings ab and cd show as one cell
                                    // abcd.
                                    for (Object child : txt.getStrings()) {
                                        sb.append(child.toString());
                                    }
                                    arrayHosts.add(sb.toString());
                                }
                            }
                            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
                            array.add(arrayHosts);
                            addTable(array);
                            addTitle("");
                        } catch (Exception ex) {
                        }
                    }
                }).start();
            }
        });
        return v_fragment;
    }

    /**
     * Posts a section heading (18 dp, white) to the UI thread; it is called from the worker, so it
     * must not touch views directly.
     */
    private void addTitle(final String title) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView t = new TextView(context);
                t.setTextColor(Color.WHITE);
                t.setText(title);
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
                resultsLayout.addView(t);
            }
        });
    }

    /**
     * Takes a list of columns, each a header followed by cell values, and posts one horizontal row
     * of vertical columns to the UI thread with padding pixels below it. Cells line up by
     * position, so the columns need equal lengths.
     */
    private void addTable(final ArrayList<ArrayList<String>> results) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params_table = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout table = new LinearLayout(context);
                table.setLayoutParams(params_table);
                table.setOrientation(LinearLayout.HORIZONTAL);
                table.setPadding(0, 0, 0, padding);

                for (ArrayList<String> col : results) {
                    LinearLayout tblColum = new LinearLayout(context);
                    tblColum.setOrientation(LinearLayout.VERTICAL);

                    // A column with just its header means no records; since the builders keep all
                    // columns equal in length, one No records label replaces the whole table and
                    // break skips the rest. For example the A table with no answers shows one
                    // label instead of three bare headers.
                    if (col.size() == 1) {
                        TextView none = new TextView(context);
                        none.setText("No records");
                        none.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                        none.setPadding(padding, 0, 0, 0);
                        tblColum.addView(none);
                        table.addView(tblColum);
                        break;
                    }
                    // The first item of each column is its header, shown in grey
                    boolean header = true;
                    // Each string becomes one indented 16 dp label stacked in this column.
                    for (String s : col) {
                        TextView label = new TextView(context);
                        label.setText(s);
                        if (header) {
                            label.setTextColor(Color.GRAY);
                            header = false;
                        } else {
                            label.setTextColor(Color.WHITE);
                        }
                        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                        label.setPadding(padding, 0, 0, 0);
                        tblColum.addView(label);
                    }
                    table.addView(tblColum);
                }
                // The row is added only after all columns are built, so a section's table appears
                // as a single child of the results layout.
                resultsLayout.addView(table);
            }
        });
    }

    /**
     * Posts one indented 16 dp white line to the results; used for SOA fields, which are shown as
     * label: value lines rather than a table.
     */
    final void addLine(final String value) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView line = new TextView(context);
                line.setTextColor(Color.WHITE);
                line.setText(value);
                line.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                line.setPadding(padding, 0, 0, 0);
                resultsLayout.addView(line);
            }
        });
    }
}
