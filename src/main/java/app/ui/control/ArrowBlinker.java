/*
 * Animates the up or down arrow of a device control dialog by lighting one pair of dots per run
 * and reposting itself on the dialog's handler. Each run first calls refreshArrows. It then lights
 * the pair for the current step, using isDown to choose between the up and down image views and
 * isHighlighted to choose between the purple and the white dot. The step counter is the only state
 * the class keeps. This class never removes its own callback, so the loop continues until other
 * code removes it from that handler.
 */
package app.ui.control;

import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihc_marf_us.R;

public class ArrowBlinker implements Runnable {
    public final DeviceControlDialog owner;
    public final View view;
    /**
     * Position of the pair to light on the current run. It starts at 0, which matches no branch,
     * so the first run only refreshes; after that it cycles 1, 2, 3, 4, 5, 1 and so on.
     */
    public int step;

    public ArrowBlinker(DeviceControlDialog fragment, final View view){
        owner = fragment;
        this.view = view;
        step = 0;
    }

    // Lights the next pair of dots every 200 ms, cycling through five positions
    @Override
    public void run() {
        // Called before any dot is set, so the pair lit below is drawn over whatever refreshArrows
        // leaves.
        DeviceControlDialog.refreshArrows(owner, view);
        // Step 1 lights up1_1 and up1_2, or down1_1 and down1_2 when isDown is true. Steps 2 to 5
        // follow the same pattern with their own ids.
        if(step == 1){
            // Every dot in this method uses the same rule: the purple dot when isHighlighted is
            // true, the white dot otherwise.
            if(!DeviceControlDialog.isDown(owner))
                ((ImageView)view.findViewById(R.id.up1_1)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            else
                ((ImageView)view.findViewById(R.id.down1_1)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            if(!DeviceControlDialog.isDown(owner))
                ((ImageView)view.findViewById(R.id.up1_2)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            else
                ((ImageView)view.findViewById(R.id.down1_2)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
        } else if(step == 2){
            // Second pair of the same arrow, chosen the same way as step 1.
            if(!DeviceControlDialog.isDown(owner))
                ((ImageView)view.findViewById(R.id.up2_1)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            else
                ((ImageView)view.findViewById(R.id.down2_1)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            if(!DeviceControlDialog.isDown(owner))
                ((ImageView)view.findViewById(R.id.up2_2)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            else
                ((ImageView)view.findViewById(R.id.down2_2)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
        } else if(step == 3){
            if(!DeviceControlDialog.isDown(owner))
                ((ImageView)view.findViewById(R.id.up3_1)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            else
                ((ImageView)view.findViewById(R.id.down3_1)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            if(!DeviceControlDialog.isDown(owner))
                ((ImageView)view.findViewById(R.id.up3_2)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            else
                ((ImageView)view.findViewById(R.id.down3_2)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
        } else if(step == 4){
            if(!DeviceControlDialog.isDown(owner))
                ((ImageView)view.findViewById(R.id.up4_1)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            else
                ((ImageView)view.findViewById(R.id.down4_1)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            if(!DeviceControlDialog.isDown(owner))
                ((ImageView)view.findViewById(R.id.up4_2)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            else
                ((ImageView)view.findViewById(R.id.down4_2)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
        } else if(step == 5){
            if(!DeviceControlDialog.isDown(owner))
                ((ImageView)view.findViewById(R.id.up5_1)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            else
                ((ImageView)view.findViewById(R.id.down5_1)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            if(!DeviceControlDialog.isDown(owner))
                ((ImageView)view.findViewById(R.id.up5_2)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            else
                ((ImageView)view.findViewById(R.id.down5_2)).setImageResource(DeviceControlDialog.isHighlighted(owner) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            // Setting 0 here, followed by the increment below, makes step 5 wrap straight to 1.
            // For example, the run after the one that lights pair 5 lights pair 1, so the idle
            // step 0 occurs only on the very first run.
            step = 0;
        }
        step++;
        // The same instance is reposted, so step carries over between runs. If this instance were
        // posted twice, each 200 ms period would advance step twice.
        DeviceControlDialog.getHandler(owner).postDelayed(this, 200);
    }
}
