/*
 * Provides typed access to the firmware screen's app bar, update button, list and toolbar. inflate
 * loads fragment_firmware unattached, optionally adds it to a parent, and passes the root to bind,
 * which also works on a view inflated elsewhere. bind finds the four children in turn and
 * constructs the binding only when all of them exist; otherwise it throws.
 */
package com.torveren.uniscooter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Binds fragment_firmware: app bar, toolbar, the firmware list and the update button, all required.
 */
public final class FragmentFirmwareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout barLayout;

  /**
   * Typed as Button, so the layout's btnUpdate view must be a Button or a subclass; anything else
   * fails with ClassCastException in bind.
   */
  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final RecyclerView rvFirmware;

  @NonNull
  public final Toolbar toolbar;

  private FragmentFirmwareBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout barLayout,
      @NonNull Button btnUpdate, @NonNull RecyclerView rvFirmware, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.barLayout = barLayout;
    this.btnUpdate = btnUpdate;
    this.rvFirmware = rvFirmware;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirmwareBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflater drops the root's layout_* attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirmwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done below, never twice.
    View root = inflater.inflate(R.layout.fragment_firmware, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirmwareBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // Breaking out of this block skips the return and lands on the throw below, with id still
    // naming the view that was not found.
    missingId: {
      id = R.id.barLayout;
      AppBarLayout barLayout = ViewBindings.findChildViewById(rootView, id);
      if (barLayout == null) {
        break missingId;
      }

      // A view with this id but of another type fails here with ClassCastException rather than
      // with the missing-view error.
      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.rvFirmware;
      RecyclerView rvFirmware = ViewBindings.findChildViewById(rootView, id);
      if (rvFirmware == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new FragmentFirmwareBinding((LinearLayout) rootView, barLayout, btnUpdate, rvFirmware,
          toolbar);
    }
    // Example: a layout lacking btnUpdate passes the barLayout check, leaves id at R.id.btnUpdate
    // and throws with a name of the form package:id/btnUpdate; rvFirmware and toolbar are never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
