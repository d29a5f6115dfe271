/*
 * Sets a group of shared ActionEntry flags to the almost-closed choice when clicked, then redraws
 * the matching icons, labels, button background and text colour. The entries are held by
 * reference, so each write to value is seen by every other holder of the same entry. Every
 * drawable and colour is taken from one of two sets, chosen by fragment.isWhiteMode().
 */
package app.ui.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

/**
 * Keeps no state of its own beyond the references given to the constructor, so all of its effects
 * land on those shared objects.
 */
public class AlmostClosedModeClickListener implements View.OnClickListener {

  public final DeviceControlDialog fragment;
  /**
   * The five flag entries are cast to Boolean when read. stopState is cleared here but has no icon
   * or label among the fields.
   */
  public final SceneSettingsFragment.ActionEntry almostClosedState;
  public final SceneSettingsFragment.ActionEntry openState;
  public final SceneSettingsFragment.ActionEntry closedState;
  public final SceneSettingsFragment.ActionEntry stopState;
  public final SceneSettingsFragment.ActionEntry almostOpenState;
  /**
   * Each icon is paired with the label shown beside it, and a label is made visible only for the
   * icon drawn in its on state.
   */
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
   * Stores the references without checking them, so a null one only fails with a
   * NullPointerException on the first click that uses it.
   */
  public AlmostClosedModeClickListener(DeviceControlDialog fragment,
                                       SceneSettingsFragment.ActionEntry almostClosedState,
                                       SceneSettingsFragment.ActionEntry openState,
                                       SceneSettingsFragment.ActionEntry closedState,
                                       SceneSettingsFragment.ActionEntry stopState,
                                       SceneSettingsFragment.ActionEntry almostOpenState,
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
    this.almostClosedState = almostClosedState;
    this.openState = openState;
    this.closedState = closedState;
    this.stopState = stopState;
    this.almostOpenState = almostOpenState;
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

    // Acts only while almostClosedState is false. Precondition: the value holds a Boolean.
    // Afterwards almostClosedState is true and the other four flags are false.
    if ((Boolean) almostClosedState.value == false) {

      // The four other flags are cleared before almostClosedState is set, which leaves exactly one
      // of the five flags true when the block ends.
      openState.value = false;
      closedState.value = false;
      stopState.value = false;
      almostOpenState.value = false;
      almostClosedState.value = true;

      openIcon.setImageResource(fragment.isWhiteMode() ? R.drawable.w_lomax_otevreno_off_velke : R.drawable.otevreno_off);
      // INVISIBLE rather than GONE keeps the hidden label's space, so the icon row does not shift
      // when labels change.
      openLabel.setVisibility(View.INVISIBLE);
      closedIcon.setImageResource(fragment.isWhiteMode() ? R.drawable.w_lomax_zavreno_off_velke : R.drawable.zavreno_off);
      closedLabel.setVisibility(View.INVISIBLE);
      almostOpenIcon.setImageResource(fragment.isWhiteMode() ? R.drawable.w_lomax_skoro_otevreno_off_velke : R.drawable.skoro_otevreno_off);
      almostOpenLabel.setVisibility(View.INVISIBLE);
      // This is the only icon that gets its on drawable here; the other three were set to off
      // above.
      almostClosedIcon.setImageResource(fragment.isWhiteMode() ? R.drawable.w_lomax_skoro_zavreno_on_velke : R.drawable.skoro_zavreno_on);
      almostClosedLabel.setVisibility(View.VISIBLE);
      // Both themes use a non-solid button drawable, while the text colour below is picked
      // separately for each theme.
      buttonLayout.setBackgroundResource(fragment.isWhiteMode() ? R.drawable.purple_button : R.drawable.blue_button);
      textLabel.setTextColor(fragment.isWhiteMode() ? fragment.getResources().getColor(R.color.grey_white_text) :  fragment.getResources().getColor(R.color.white_color));
    }
  }
}
