/*
 * Binds the item_params_sw_details layout, which adds an info TextView to the name and switch
 * pair, and exposes the three views plus the ConstraintLayout root. Every way in goes through
 * bind, so the same three ids are checked before a binding exists. The views are held in final
 * fields and are never replaced afterward.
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

public final class ItemParamsSwDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView swItemInfo;

  @NonNull
  public final TextView swItemName;

  @NonNull
  public final SwitchView swItemValue;

  /**
   * Private, so bind is the only caller, which means all three arguments were found first.
   */
  private ItemParamsSwDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView swItemInfo, @NonNull TextView swItemName, @NonNull SwitchView swItemValue) {
    this.rootView = rootView;
    this.swItemInfo = swItemInfo;
    this.swItemName = swItemName;
    this.swItemValue = swItemValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemParamsSwDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParamsSwDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached but with parent's layout params. It is added only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_params_sw_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParamsSwDetailsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // Checked first, so a layout missing both sw_item_info and sw_item_name reports
      // sw_item_info.
      id = R.id.sw_item_info;
      TextView swItemInfo = ViewBindings.findChildViewById(rootView, id);
      if (swItemInfo == null) {
        break missingId;
      }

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

      return new ItemParamsSwDetailsBinding((ConstraintLayout) rootView, swItemInfo, swItemName,
          swItemValue);
    }
    // Reached only after a break. getResourceName turns the int id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
