package com.garlevel.zlcp.activity;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.garlevel.zlcp.R;

public class MainActivity extends ReactActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so the window and first views are built with
    // AppTheme.
    setTheme(R.style.AppTheme);
    super.onCreate(savedInstanceState);
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "miniLoan";
  }
}
