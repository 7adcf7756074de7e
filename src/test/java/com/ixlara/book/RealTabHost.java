package com.ixlara.book;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run, so that its tabs start their activities through the
 * LocalActivityManager as on a device (Robolectric's default TabHost shadow only records tabs).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

  /** The framework's own TabSpec, which the real TabHost needs. */
  @Implements(TabHost.TabSpec.class)
  public static class RealTabSpec {
  }
}
