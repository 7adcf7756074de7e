/*
 * Runnable posted 500 ms after the right panel button starts ExtraReader; when run it closes the
 * reader's settings panel.
 */
package com.ixlara.book.activityComm;

class DelayedRefreshSecond implements Runnable {
    final PanelClickListener clickListener;

    DelayedRefreshSecond(PanelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.panel.reader.closeSettingsPanel();
    }
}
