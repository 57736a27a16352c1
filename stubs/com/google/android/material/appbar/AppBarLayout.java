package com.google.android.material.appbar;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the material library's AppBarLayout (the app does not use it; the refresh kernel links it). SmartRefreshLayout's DesignUtil passes an AppBarLayout.OnOffsetChangedListener,
 * and the JVM verifier (unlike ART) must load that interface when it links DesignUtil, even though
 * the code path only runs inside a CoordinatorLayout. The app does not use the material library.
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
