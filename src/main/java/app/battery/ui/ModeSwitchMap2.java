/*
 * Holds two lookup arrays that map enum ordinals to small case numbers, filled once in the static
 * initializer. Constants that are not listed keep the default 0. Each store is wrapped so that a
 * NoSuchFieldError only leaves that slot at 0, and the other entries are still set.
 */
package app.battery.ui;

import app.model.Channel2;
import app.model.DeviceChannel2;

/** Ordinal lookup tables used by enum switches. */
public class ModeSwitchMap2 {
    /**
     * This array is indexed by the Channel2.ChannelType ordinal: automat maps to 1, whiteBalance
     * to 2 and brightness to 3.
     */
    public static final int[] $SwitchMap$app$model$ModeState$Setting = new int[Channel2.ChannelType.values().length];
    public static final int[] $SwitchMap$app$model$LevelState$Setting;

    static {
        try {
            $SwitchMap$app$model$ModeState$Setting[Channel2.ChannelType.automat.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$ModeState$Setting[Channel2.ChannelType.whiteBalance.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$ModeState$Setting[Channel2.ChannelType.brightness.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // This array is sized by DeviceChannel2.ChannelType and is assigned here because the final
        // field has no initializer; whiteBalance maps to 1 and brightness to 2.
        $SwitchMap$app$model$LevelState$Setting = new int[DeviceChannel2.ChannelType.values().length];
        try {
            $SwitchMap$app$model$LevelState$Setting[DeviceChannel2.ChannelType.whiteBalance.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LevelState$Setting[DeviceChannel2.ChannelType.brightness.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
