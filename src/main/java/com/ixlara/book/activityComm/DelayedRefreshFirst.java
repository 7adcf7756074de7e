/*
 * Runnable posted 500 ms after the left panel button starts ExtraReader; when run it closes the
 * reader's settings panel.
 */
package com.ixlara.book.activityComm;

class DelayedRefreshFirst implements Runnable {
    final PanelClickListener clickListener;

    DelayedRefreshFirst(PanelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.panel.reader.closeSettingsPanel();
    }
}
