/*
 * Holds the views of the item_params_normal layout. inflate creates the layout and passes its root
 * to bind, which looks up mtvItem by id and wraps both views in one instance. The one-argument
 * inflate uses a null parent and never attaches. bind either returns a binding whose root is the
 * FrameLayout and whose mtvItem was found, or throws with the resource name of the missing id.
 */
package com.torveren.uniscooter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torveren.uniscooter.R;
import com.torveren.uniscooter.widget.MyTextView;

/**
 * Binds item_params_normal, whose only required child is the MyTextView mtvItem.
 */
public final class ItemParamsNormalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyTextView mtvItem;

  private ItemParamsNormalBinding(@NonNull FrameLayout rootView, @NonNull MyTextView mtvItem) {
    this.rootView = rootView;
    this.mtvItem = mtvItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemParamsNormalBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the layout_ attributes on the layout's root are not applied, and the view
    // is left unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParamsNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done below, never twice.
    View root = inflater.inflate(R.layout.item_params_normal, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParamsNormalBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.mtvItem;
      MyTextView mtvItem = ViewBindings.findChildViewById(rootView, id);
      if (mtvItem == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout, otherwise this cast throws ClassCastException.
      return new ItemParamsNormalBinding((FrameLayout) rootView, mtvItem);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
