package app.battery.ui;

import app.model.LevelState;
import app.model.ModeState;

/** Ordinal lookup tables used by enum switches. */
public class ModeSwitchMap2 {
    /**
     * Each table maps an enum ordinal to a case number starting at 1; 0 means no case.
     */
    public static final int[] $SwitchMap$app$model$ModeState$Setting = new int[ModeState.Setting.values().length];
    public static final int[] $SwitchMap$app$model$LevelState$Setting;

    static {
        try {
            // A NoSuchFieldError is ignored, so a missing constant leaves its entry at 0 and the
            // class still loads.
            $SwitchMap$app$model$ModeState$Setting[ModeState.Setting.automat.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$ModeState$Setting[ModeState.Setting.whiteBalance.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$ModeState$Setting[ModeState.Setting.brightness.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // The table is sized from the current values() so that every ordinal is a valid index.
        $SwitchMap$app$model$LevelState$Setting = new int[LevelState.Setting.values().length];
        try {
            $SwitchMap$app$model$LevelState$Setting[LevelState.Setting.whiteBalance.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LevelState$Setting[LevelState.Setting.brightness.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
