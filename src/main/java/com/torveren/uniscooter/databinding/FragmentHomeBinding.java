/*
 * Gives home screen code typed handles to its ten required views. inflate loads fragment_home
 * unattached, adds it to a parent on request and passes the root to bind, which also accepts an
 * existing view. bind looks the children up one by one and builds the binding only when all are
 * found; the first one missing aborts with an exception naming its id.
 */
package com.torveren.uniscooter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torveren.uniscooter.R;
import com.torveren.uniscooter.widget.DoubleMeter;

/**
 * Binds fragment_home: two labels, the gauge, five toggles and two buttons, all required.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bleName;

  /**
   * btnBle, btnCruise, btnLight, btnLock and btnMode are typed TextView, so a Button or any other
   * TextView subclass in the layout satisfies them.
   */
  @NonNull
  public final TextView btnBle;

  @NonNull
  public final TextView btnCruise;

  @NonNull
  public final Button btnDetails;

  @NonNull
  public final TextView btnLight;

  @NonNull
  public final TextView btnLock;

  @NonNull
  public final TextView btnMode;

  @NonNull
  public final Button btnSettings;

  /**
   * DoubleMeter is the project's own widget class; bind requires the gauge id to resolve to that
   * type.
   */
  @NonNull
  public final DoubleMeter gauge;

  @NonNull
  public final TextView nameMiddle;

  /**
   * Private and called only from bind after all ten lookups succeed, so no field is ever null.
   */
  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull TextView bleName,
      @NonNull TextView btnBle, @NonNull TextView btnCruise, @NonNull Button btnDetails,
      @NonNull TextView btnLight, @NonNull TextView btnLock, @NonNull TextView btnMode,
      @NonNull Button btnSettings, @NonNull DoubleMeter gauge, @NonNull TextView nameMiddle) {
    this.rootView = rootView;
    this.bleName = bleName;
    this.btnBle = btnBle;
    this.btnCruise = btnCruise;
    this.btnDetails = btnDetails;
    this.btnLight = btnLight;
    this.btnLock = btnLock;
    this.btnMode = btnMode;
    this.btnSettings = btnSettings;
    this.gauge = gauge;
    this.nameMiddle = nameMiddle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater ignores the root's layout_* attributes and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done below, never twice.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // id sits outside the label so that, after a break, it still holds the id whose lookup just
    // failed.
    missingId: {
      id = R.id.bleName;
      // findChildViewById returns the type of the receiving variable, so a view found under this
      // id that is not a TextView fails the assignment with ClassCastException.
      TextView bleName = ViewBindings.findChildViewById(rootView, id);
      if (bleName == null) {
        break missingId;
      }

      id = R.id.btnBle;
      TextView btnBle = ViewBindings.findChildViewById(rootView, id);
      if (btnBle == null) {
        break missingId;
      }

      id = R.id.btnCruise;
      TextView btnCruise = ViewBindings.findChildViewById(rootView, id);
      if (btnCruise == null) {
        break missingId;
      }

      // Lookups run in field-name order, not screen order; a miss here means bleName, btnBle and
      // btnCruise were found and the later views go unchecked.
      id = R.id.btnDetails;
      Button btnDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnDetails == null) {
        break missingId;
      }

      id = R.id.btnLight;
      TextView btnLight = ViewBindings.findChildViewById(rootView, id);
      if (btnLight == null) {
        break missingId;
      }

      id = R.id.btnLock;
      TextView btnLock = ViewBindings.findChildViewById(rootView, id);
      if (btnLock == null) {
        break missingId;
      }

      id = R.id.btnMode;
      TextView btnMode = ViewBindings.findChildViewById(rootView, id);
      if (btnMode == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.gauge;
      DoubleMeter gauge = ViewBindings.findChildViewById(rootView, id);
      if (gauge == null) {
        break missingId;
      }

      id = R.id.nameMiddle;
      TextView nameMiddle = ViewBindings.findChildViewById(rootView, id);
      if (nameMiddle == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new FragmentHomeBinding((LinearLayout) rootView, bleName, btnBle, btnCruise,
          btnDetails, btnLight, btnLock, btnMode, btnSettings, gauge, nameMiddle);
    }
    // Example: a layout without the gauge passes eight checks, leaves id at R.id.gauge and throws
    // with a message ending in a name of the form package:id/gauge.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
