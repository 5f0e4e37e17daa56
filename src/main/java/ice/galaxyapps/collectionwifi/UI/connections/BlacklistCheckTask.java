/*
 * Looks up one connection's destination address on an IP reputation page and writes the verdict
 * into the entry's blacklisted field, which ConnectionsAdapter reads when drawing rows. null means
 * not yet known, and the lookup runs only for established connections whose field is still null.
 */
package ice.galaxyapps.collectionwifi.UI.connections;

import app.worker.Task;

import org.jsoup.nodes.Document;

import org.jsoup.Jsoup;

public final class BlacklistCheckTask extends Task {
    private ConnectionsAdapter adapter;
    private ConnectionList.Connection entry;

    public BlacklistCheckTask(final ConnectionsAdapter adapter, final ConnectionList.Connection entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public final void execute() {
        if (entry.blacklisted == null) {

            // An empty destination cannot be looked up, so it is settled as not blacklisted.
            if (entry.destAddress.equals("")) {
                entry.blacklisted = false;
                return;
            }

            if (entry.state.equals("ESTBLSH")) {
                try {

                    Document document = Jsoup.connect("http://www.ipvoid.com/scan/" + entry.destAddress).userAgent("Mozilla").execute().parse();

                    if (document.title().contains("Report not found")) {
                        entry.blacklisted = false;
                        return;
                    }

                    // The first label element carries the verdict; "possibly safe" is tested
                    // before "blacklisted", and text matching neither leaves the field null.
                    String s = document.select("label").get(0).text();

                    if (s.toLowerCase().contains("possibly safe")) {
                        entry.blacklisted = false;
                    } else if (s.toLowerCase().contains("blacklisted")) {
                        entry.blacklisted = true;
                    }

                } catch (Exception ex) {
                    // not checked: the entry stays unsettled
                    entry.blacklisted = null;
                }
            }
        }
    }
}
