/*
 * Binds the item_params_sw layout, a ConstraintLayout holding a TextView name and a SwitchView
 * value, to two public final fields. Both inflate overloads inflate the layout without attaching
 * it, add it to parent only on request, then hand the root to bind. bind looks up each child and
 * throws rather than return a binding with a missing view.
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

import com.github.iielse.switchbutton.SwitchView;
import com.torveren.uniscooter.R;

public final class ItemParamsSwBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView swItemName;

  @NonNull
  public final SwitchView swItemValue;

  private ItemParamsSwBinding(@NonNull ConstraintLayout rootView, @NonNull TextView swItemName,
      @NonNull SwitchView swItemValue) {
    this.rootView = rootView;
    this.swItemName = swItemName;
    this.swItemValue = swItemValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemParamsSwBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no parent to build layout params
    // from, so the container that later adds the view supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParamsSwBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_params_sw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParamsSwBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // Lookups run in field order, so the first absent view is the one reported. If sw_item_name
      // is missing, id still holds it at the break, and the message names sw_item_name even when
      // sw_item_value is absent too.
      id = R.id.sw_item_name;
      TextView swItemName = ViewBindings.findChildViewById(rootView, id);
      if (swItemName == null) {
        break missingId;
      }

      id = R.id.sw_item_value;
      SwitchView swItemValue = ViewBindings.findChildViewById(rootView, id);
      if (swItemValue == null) {
        break missingId;
      }

      return new ItemParamsSwBinding((ConstraintLayout) rootView, swItemName, swItemValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
