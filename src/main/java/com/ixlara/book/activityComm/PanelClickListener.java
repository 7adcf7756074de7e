/*
 * Dispatches clicks from the settings panel's close, left and right buttons by comparing the
 * clicked view with the panel's fields; any other view is ignored.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.view.View;

class PanelClickListener implements View.OnClickListener {
    final ReadSettingsPanel panel;

    PanelClickListener(ReadSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (v == panel.closeButton) {

            panel.reader.commitSettings();
            panel.reader.closeSettingsPanel();

        } else if (v == panel.leftButton) {

            // Left and right differ only in the ExtraReader extra (3 or 2) and in which runnable
            // closes the panel 500 ms after the activity is started.
            Intent intent = new Intent(panel.reader, ExtraReader.class);
            intent.putExtra("default_intent_key", 3);
            panel.reader.startActivity(intent);
            panel.reader.handler.postDelayed(new DelayedRefreshFirst(this), 500);

        } else if (v == panel.rightButton) {

            Intent intent = new Intent(panel.reader, ExtraReader.class);
            intent.putExtra("default_intent_key", 2);
            panel.reader.startActivity(intent);
            panel.reader.handler.postDelayed(new DelayedRefreshSecond(this), 500);
        }
    }
}
