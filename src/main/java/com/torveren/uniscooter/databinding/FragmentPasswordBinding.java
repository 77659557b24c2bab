/*
 * Gives password screen code typed access to nine required views. inflate loads fragment_password
 * unattached, adds it to a parent on request and passes the root to bind, which also accepts an
 * existing view. bind resolves every child before constructing, so callers can read any field
 * without null checks; a missing child throws instead.
 */
package com.torveren.uniscooter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.torveren.uniscooter.R;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

/**
 * Binds fragment_password: app bar, toolbar, three password boxes, their EditTexts and a button.
 */
public final class FragmentPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout barLayout;

  @NonNull
  public final Button btnConfirm;

  /**
   * TextFieldBoxes comes from the textfieldboxes library; the boxes and the et EditTexts are bound
   * as separate fields, each under its own id.
   */
  @NonNull
  public final TextFieldBoxes confirmPassword;

  /**
   * Typed EditText, so a subclass such as an AppCompat or material edit text also satisfies this
   * id.
   */
  @NonNull
  public final EditText etConfirmPassword;

  @NonNull
  public final EditText etNewPassword;

  @NonNull
  public final EditText etOldPassword;

  @NonNull
  public final TextFieldBoxes newPassword;

  @NonNull
  public final TextFieldBoxes oldPassword;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so each instance is produced by bind only once all nine views are found.
   */
  private FragmentPasswordBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout barLayout,
      @NonNull Button btnConfirm, @NonNull TextFieldBoxes confirmPassword,
      @NonNull EditText etConfirmPassword, @NonNull EditText etNewPassword,
      @NonNull EditText etOldPassword, @NonNull TextFieldBoxes newPassword,
      @NonNull TextFieldBoxes oldPassword, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.barLayout = barLayout;
    this.btnConfirm = btnConfirm;
    this.confirmPassword = confirmPassword;
    this.etConfirmPassword = etConfirmPassword;
    this.etNewPassword = etNewPassword;
    this.etOldPassword = etOldPassword;
    this.newPassword = newPassword;
    this.oldPassword = oldPassword;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the root's layout_* attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done below, never twice.
    View root = inflater.inflate(R.layout.fragment_password, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPasswordBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // Breaking out of this block skips the return; because id is declared outside it, the throw
    // below still knows which lookup failed.
    missingId: {
      // The checks are alphabetical by field name, so which missing view gets reported depends on
      // its name, not on its place in the layout.
      id = R.id.barLayout;
      AppBarLayout barLayout = ViewBindings.findChildViewById(rootView, id);
      if (barLayout == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.confirmPassword;
      // A view under this id that is not a TextFieldBoxes fails the assignment with
      // ClassCastException, not with the missing-view error.
      TextFieldBoxes confirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.etConfirmPassword;
      EditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.etNewPassword;
      EditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.etOldPassword;
      EditText etOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOldPassword == null) {
        break missingId;
      }

      id = R.id.newPassword;
      TextFieldBoxes newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.oldPassword;
      TextFieldBoxes oldPassword = ViewBindings.findChildViewById(rootView, id);
      if (oldPassword == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new FragmentPasswordBinding((LinearLayout) rootView, barLayout, btnConfirm,
          confirmPassword, etConfirmPassword, etNewPassword, etOldPassword, newPassword,
          oldPassword, toolbar);
    }
    // Example: if only etNewPassword is absent, four checks pass, id is R.id.etNewPassword, and
    // the message ends in a name of the form package:id/etNewPassword; getResourceName throws its
    // own exception for an id the resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
