/*
 * Gives privacy screen code typed handles to its bar views and the page view. inflate loads
 * fragment_privacy unattached, optionally adds it to a parent, and passes the root to bind, which
 * also accepts a view inflated elsewhere. bind finds each child by id and returns a binding only
 * when all three exist; otherwise it throws, naming the first one missing.
 */
package com.torveren.uniscooter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.torveren.uniscooter.R;

/**
 * Binds fragment_privacy: app bar, toolbar and the WebView of the policy page, all required.
 */
public final class FragmentPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout barLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Bound as android.webkit.WebView, so the layout's webView id must resolve to a WebView or a
   * subclass.
   */
  @NonNull
  public final WebView webView;

  /**
   * Private; bind is the only caller, after every lookup has succeeded.
   */
  private FragmentPrivacyBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout barLayout,
      @NonNull Toolbar toolbar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.barLayout = barLayout;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the inflater ignores the root's layout_* attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done below, never twice.
    View root = inflater.inflate(R.layout.fragment_privacy, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // id stays declared outside the label so its last value survives a break and names the failed
    // view.
    missingId: {
      id = R.id.barLayout;
      AppBarLayout barLayout = ViewBindings.findChildViewById(rootView, id);
      if (barLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new FragmentPrivacyBinding((LinearLayout) rootView, barLayout, toolbar, webView);
    }
    // Example: with webView missing, barLayout and toolbar are found, id ends as R.id.webView, and
    // the message ends in a name of the form package:id/webView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
