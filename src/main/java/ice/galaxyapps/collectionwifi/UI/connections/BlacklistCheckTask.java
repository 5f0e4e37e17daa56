package ice.galaxyapps.collectionwifi.UI.connections;

import app.worker.Task;

import org.jsoup.nodes.f;

import web.client.PageFetcher;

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

            if (entry.destAddress.equals("")) {
                entry.blacklisted = false;
                return;
            }

            if (entry.state.equals("ESTBLSH")) {
                try {

                    f document = PageFetcher.connect("" + entry.destAddress).userAgent("Mozilla").execute().parse();

                    if (document.b().contains("Report not found")) {
                        entry.blacklisted = false;
                        return;
                    }

                    String s = document.a("label").get(0).k();

                    if (s.toLowerCase().contains("possibly safe")) {
                        entry.blacklisted = false;
                    } else if (s.toLowerCase().contains("blacklisted")) {
                        entry.blacklisted = true;
                    }

                } catch (Exception ex) {
                    entry.blacklisted = false;
                }
            }
        }
    }
}
