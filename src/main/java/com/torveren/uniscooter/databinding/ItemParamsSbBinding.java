/*
 * Holds typed references to the item_params_sb layout: a ConstraintLayout root with a
 * BubbleSeekBar and two TextViews. Callers either use an inflate overload, which always ends in
 * bind, or pass an already inflated root straight to bind. bind looks up every child by id and
 * throws if any is absent, so a returned binding never holds a null view.
 */
package com.torveren.uniscooter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.xw.repo.BubbleSeekBar;
import com.torveren.uniscooter.R;

public final class ItemParamsSbBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BubbleSeekBar mySeekbar;

  @NonNull
  public final TextView sbItemName;

  @NonNull
  public final TextView sbItemValue;

  /**
   * Private, so instances come only from bind, after all three child views have been found.
   */
  private ItemParamsSbBinding(@NonNull ConstraintLayout rootView,
      @NonNull BubbleSeekBar mySeekbar, @NonNull TextView sbItemName,
      @NonNull TextView sbItemValue) {
    this.rootView = rootView;
    this.mySeekbar = mySeekbar;
    this.sbItemName = sbItemName;
    this.sbItemValue = sbItemValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemParamsSbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParamsSbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from parent
    // without attaching it, and attaching is then done explicitly below. When attachToParent is
    // true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_params_sb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParamsSbBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.my_seekbar;
      BubbleSeekBar mySeekbar = ViewBindings.findChildViewById(rootView, id);
      if (mySeekbar == null) {
        break missingId;
      }

      id = R.id.sb_item_name;
      TextView sbItemName = ViewBindings.findChildViewById(rootView, id);
      if (sbItemName == null) {
        break missingId;
      }

      id = R.id.sb_item_value;
      TextView sbItemValue = ViewBindings.findChildViewById(rootView, id);
      if (sbItemValue == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ItemParamsSbBinding((ConstraintLayout) rootView, mySeekbar, sbItemName,
          sbItemValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
