/*
 * When run, asks the radio listener's settings panel to reapply the current account's reading
 * settings.
 */
package com.ixlara.book.activityComm;

class ApplySettingsTask implements Runnable {
    final ThemeRadioListener radioListener;

    ApplySettingsTask(ThemeRadioListener radioListener) {
        this.radioListener = radioListener;
    }

    @Override
    public void run() {
        radioListener.panel.applySettings();
    }
}
