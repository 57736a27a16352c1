package com.google.android.material.appbar;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the material library's AppBarLayout (not used by the app): the JVM verifier needs it
 * to link the refresh kernel's DesignUtil.
 */
public class AppBarLayout extends LinearLayout {
  public AppBarLayout(Context context) {
    super(context);
  }

  public interface OnOffsetChangedListener {
    void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
  }

  public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {}
}
