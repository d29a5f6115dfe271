/*
 * Handles a click that lights openIcon and its label: it makes openState the only true flag among
 * five shared Boolean ActionEntry objects, which include overrideState. Since the entries are held
 * by reference, the change is visible to every other holder. Drawables and colours come from one
 * of two sets, chosen by fragment.isWhiteMode().
 */
package app.ui.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

/**
 * Keeps no state between clicks beyond the constructor's references.
 */
public class OpenModeClickListener implements View.OnClickListener {

  public final DeviceControlDialog fragment;
  public final SceneSettingsFragment.ActionEntry openState;
  public final SceneSettingsFragment.ActionEntry closedState;
  public final SceneSettingsFragment.ActionEntry almostOpenState;
  public final SceneSettingsFragment.ActionEntry almostClosedState;
  /**
   * overrideState is not read here; it is only cleared.
   */
  public final SceneSettingsFragment.ActionEntry overrideState;
  public final ImageView openIcon;
  public final TextView openLabel;
  public final ImageView closedIcon;
  public final TextView closedLabel;
  public final ImageView almostOpenIcon;
  public final TextView almostOpenLabel;
  public final ImageView almostClosedIcon;
  public final TextView almostClosedLabel;
  public final RelativeLayout buttonLayout;
  public final TextView textLabel;

  /**
   * References are stored unchecked, so a null one only fails with a NullPointerException once a
   * click reaches it.
   */
  public OpenModeClickListener(DeviceControlDialog fragment,
                               SceneSettingsFragment.ActionEntry openState,
                               SceneSettingsFragment.ActionEntry closedState,
                               SceneSettingsFragment.ActionEntry almostOpenState,
                               SceneSettingsFragment.ActionEntry almostClosedState,
                               SceneSettingsFragment.ActionEntry overrideState,
                               ImageView openIcon,
                               TextView openLabel,
                               ImageView closedIcon,
                               TextView closedLabel,
                               ImageView almostOpenIcon,
                               TextView almostOpenLabel,
                               ImageView almostClosedIcon,
                               TextView almostClosedLabel,
                               RelativeLayout buttonLayout,
                               TextView textLabel) {
    this.fragment = fragment;
    this.openState = openState;
    this.closedState = closedState;
    this.almostOpenState = almostOpenState;
    this.almostClosedState = almostClosedState;
    this.overrideState = overrideState;
    this.openIcon = openIcon;
    this.openLabel = openLabel;
    this.closedIcon = closedIcon;
    this.closedLabel = closedLabel;
    this.almostOpenIcon = almostOpenIcon;
    this.almostOpenLabel = almostOpenLabel;
    this.almostClosedIcon = almostClosedIcon;
    this.almostClosedLabel = almostClosedLabel;
    this.buttonLayout = buttonLayout;
    this.textLabel = textLabel;
  }

  @Override
  public void onClick(View view) {

    // openState must hold a Boolean: null fails on unboxing and another type fails the cast. While
    // it is already true the click does nothing, so repeated clicks do not redraw.
    if ((Boolean) openState.value == false) {

      // After these writes, openState is true and the other four flags are false.
      openState.value = true;
      closedState.value = false;
      almostOpenState.value = false;
      almostClosedState.value = false;
      overrideState.value = false;

      // openIcon is the only icon given its on drawable, and openLabel below is the only label
      // shown.
      openIcon.setImageResource(fragment.isWhiteMode() ? R.drawable.w_lomax_otevreno_on_velke : R.drawable.otevreno_on);
      openLabel.setVisibility(View.VISIBLE);
      closedIcon.setImageResource(fragment.isWhiteMode() ? R.drawable.w_lomax_zavreno_off_velke : R.drawable.zavreno_off);
      // INVISIBLE keeps the hidden labels' space, so the icon row keeps its layout.
      closedLabel.setVisibility(View.INVISIBLE);
      almostOpenIcon.setImageResource(fragment.isWhiteMode() ? R.drawable.w_lomax_skoro_otevreno_off_velke : R.drawable.skoro_otevreno_off);
      almostOpenLabel.setVisibility(View.INVISIBLE);
      almostClosedIcon.setImageResource(fragment.isWhiteMode() ? R.drawable.w_lomax_skoro_zavreno_off_velke : R.drawable.skoro_zavreno_off);
      almostClosedLabel.setVisibility(View.INVISIBLE);
      // Outlined button drawables are used in both themes, and the text colour below follows the
      // theme.
      buttonLayout.setBackgroundResource(fragment.isWhiteMode() ? R.drawable.purple_button : R.drawable.blue_button);
      textLabel.setTextColor(fragment.isWhiteMode() ? fragment.getResources().getColor(R.color.grey_white_text) :  fragment.getResources().getColor(R.color.white_color));
    }
  }
}
