/*
 * Runs automatic page turning from the message loop for a BookPageView. When
 * GlobalConfig.autoReadType is 2, the handler ticks once per second: it counts down the view's
 * mCountdownSeconds and refreshes the status each tick. At zero it resets the count from
 * GlobalConfig.defaultPaddings and calls autoReadStep. In any other mode it re-posts itself at
 * once after each successful step. A false autoReadStep calls stopAutoRead on the view's context,
 * which must be a TextReader.
 */
package com.ixlara.book.views;

import android.os.Handler;
import android.os.Message;

import com.ixlara.book.activityComm.TextReader;
import com.ixlara.book.config.GlobalConfig;

class AutoReadHandler extends Handler {
	final BookPageView pageView;

	AutoReadHandler(BookPageView view) {
		pageView = view;
	}

	@Override
	public void handleMessage(Message msg) {
                if (GlobalConfig.autoReadType == 2) {
                        pageView.mCountdownSeconds -= 1;
                        // The next tick is queued before the zero check, so the one-second pace
                        // holds whether or not this tick turns a page.
                        sendEmptyMessageDelayed(GlobalConfig.autoReadType, 1000);
                        if (pageView.mCountdownSeconds == 0) {
                                pageView.mCountdownSeconds = GlobalConfig.defaultPaddings[GlobalConfig.autoReadType];
                                if (!pageView.autoReadStep()) {
                                        ((TextReader) pageView.getContext()).stopAutoRead();
                                }
                        } else {
                                pageView.refreshStatus();
                        }
                } else if (pageView.autoReadStep()) {
                        // In any other mode the next step is queued immediately, so turning
                        // continues until autoReadStep returns false.
                        sendEmptyMessage(GlobalConfig.autoReadType);
                } else {
									((TextReader) pageView.getContext()).stopAutoRead();
								}
							}
						}
