/*
 * Exposes the details screen's app bar, details list and toolbar as typed final fields. inflate
 * loads fragment_details without attaching, adds it to a parent only on request, and delegates to
 * bind. bind can also be called on an existing view; it looks each child up by id and throws on
 * the first one missing, so a returned binding is always complete.
 */
package com.torveren.uniscooter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.torveren.uniscooter.R;

/**
 * Binds fragment_details: app bar, toolbar and the details list, all required.
 */
public final class FragmentDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout barLayout;

  @NonNull
  public final RecyclerView rvDetails;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after every lookup has returned a view.
   */
  private FragmentDetailsBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout barLayout,
      @NonNull RecyclerView rvDetails, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.barLayout = barLayout;
    this.rvDetails = rvDetails;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the root's layout_* attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done below, never twice.
    View root = inflater.inflate(R.layout.fragment_details, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDetailsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // The label lets each failed check jump straight to the error path, while id, kept outside the
    // block, records which lookup failed.
    missingId: {
      id = R.id.barLayout;
      // ViewBindings.findChildViewById searches the root's descendants, so the root's own id never
      // matches.
      AppBarLayout barLayout = ViewBindings.findChildViewById(rootView, id);
      if (barLayout == null) {
        break missingId;
      }

      id = R.id.rvDetails;
      RecyclerView rvDetails = ViewBindings.findChildViewById(rootView, id);
      if (rvDetails == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new FragmentDetailsBinding((LinearLayout) rootView, barLayout, rvDetails, toolbar);
    }
    // Worked case: if only the toolbar is absent, the first two checks pass, id ends as
    // R.id.toolbar, and the thrown message ends in a name of the form package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
