/*
 * Holds one named channel of a device reading and converts between its text value and a BitFrame
 * of bit positions. The constructor maps the channel name to a ChannelType through parseType, then
 * parses the value string, or an int array for program-style channels, into numericValue,
 * intValue, doubleValue, the valid and active flags and the channel's own frame. applyValue
 * repeats that parsing for later readings on the same object. The get... methods read single bits
 * or bytes back out of that stored frame, choosing positions by the channel type, a selector
 * ChannelType or boolean layout flags. The create.../build.../frame... methods instead return a
 * new BitFrame filled from a user value, leaving the stored frame untouched.
 */
package app.model;

import android.util.Log;

import app.prefs.Formats;

import java.io.Serializable;

/**
 * Fields are public and mutable; callers read them directly after construction or applyValue.
 */
public class DeviceChannel2 implements Serializable {

    /**
     * Set from the name by parseType, or to invalid when the name is the literal "invalid". Most
     * methods switch on it, so an object from the no-argument constructor needs it set before
     * toString or most getters are called.
     */
    public ChannelType type;
    public String name;
    /**
     * Raw reading text. The string "null" marks a missing reading: it clears valid and is not
     * parsed.
     */
    public String value;
    /**
     * Parsed reading as a long, forced to -1 when the reading falls in the invalid range.
     */
    public long numericValue;
    /**
     * Only temperature and correction channels fill this, with the reading divided by 100; for
     * example "2150" gives 21.5. Other types leave it 0.
     */
    public double doubleValue;
    /**
     * Only updated when the reading is below Integer.MAX_VALUE, so for "2147483647" it keeps its
     * earlier value (0 on a fresh object) while numericValue holds the full number.
     */
    public int intValue;
    /**
     * Only filled for mainProgram, holiday and temp_uid. The caller's array is stored by
     * reference, not copied.
     */
    public int[] values;
    /**
     * True after a positive numeric reading; see applyValue for the cases where it is cleared
     * again.
     */
    public boolean active;
    /**
     * Starts true, so types handled by the default branches, which never touch it, count as valid.
     */
    public boolean valid = true;
    /**
     * Bit layout of the last good reading; the get... methods read from it. It stays null when the
     * name is "invalid".
     */
    public BitFrame frame;

    /**
     * Only part of these come out of parseType. Constants such as battery, alarm, tamper,
     * openWindow or temperatureSet act as selectors passed to the getters and frame builders to
     * pick a bit position.
     */
    public enum ChannelType {
        unknown,
        invalid,
        red,
        green,
        blue,
        brightness,
        on,
        temperature,
        switchOnOff,
        rollUp,
        rollDown,
        whiteBalance,
        mainProgram,
        holiday,
        correction,
        mode,
        control,
        power,
        state,
        delayed_off,
        delayed_on,
        increase,
        decrease,
        temperatures,
        temperatureIN,
        temperatureOUT,
        error,
        battery,
        openWindow,
        temperatureSet,
        temperatureAct,
        alarm,
        disarm,
        tamper,
        tamperOpenClose,
        motor,
        direction,
        sensor,
        sensorOpenClose,
        validitySensor,
        demo,
        openWindowSensitivity,
        openWindowOffTime,
        openValve,
		temp_uid;
    }

    /**
     * Leaves every field at its default, including a null type and frame.
     */
    public DeviceChannel2() {
    }

    /**
     * Name must not be null, and value must not be null wherever the chosen branch calls
     * value.equals. Long.valueOf throws NumberFormatException on text that is not a whole number.
     */
    public DeviceChannel2(String name, String value, int[] values) {
        // Only type is set on this path; name, value and frame stay null.
        if (name.equals("invalid")) {
            type = ChannelType.invalid;
        } else {
            this.name = name;
            this.value = value;
            type = parseType(name);
            frame = new BitFrame();

            if (type == null) {
                Log.e(DeviceChannel2.class.toString(),"Error");
            } else {
                switch (type) {

                    case on:
                    case switchOnOff:
                    case mode:
                    case control:
                    case power:
                    case state:
                    case red:
                    case green:
                    case blue:
                    case brightness:
                    case whiteBalance:
                    case rollUp:
                    case rollDown:
                    case temperatures:
                    case temperatureIN:
                    case temperatureOUT:
                    case delayed_on:
                    case delayed_off:
                    case increase:
                    case decrease:
                        // For example "100" gives numericValue 100, intValue 100, a frame set from
                        // 100 and active true.
                        if(!value.equals("null")) {
                            numericValue = Long.valueOf(value);

                            // This guard keeps Integer.valueOf away from numbers above
                            // Integer.MAX_VALUE, where it would throw. A reading below
                            // Integer.MIN_VALUE still reaches Integer.valueOf and throws
                            // NumberFormatException.
                            if (numericValue < Integer.MAX_VALUE) {
                                intValue = Integer.valueOf(value);
                            }

                            valid = true;
                            // -1 and the two values just below Integer.MAX_VALUE mark an invalid reading
                            if ((numericValue + 2 >= Integer.MAX_VALUE && numericValue + 1 <= Integer.MAX_VALUE) || numericValue == -1) {
                                intValue = -1;
                                numericValue = -1;
                                valid = false;
                            } else {
                                // Only a valid reading is copied into frame, so an invalid one
                                // leaves frame as freshly created.
                                frame.setValue(numericValue);
                            }
                        } else {
                            valid = false;
                        }

                        // In the constructor active starts false, so it ends true only for a
                        // positive reading; "0" leaves it false.
                        if (intValue > 0 || numericValue > 0) {
                            active = true;
                        }
                        break;
                    case temperature:
                    case correction:
                        if(!value.equals("null")) {
                            // Long.valueOf runs before Double.valueOf, so text with a decimal
                            // point such as "21.5" throws here. Readings must arrive as whole
                            // hundredths.
                            numericValue = Long.valueOf(value);
                            if (numericValue < Integer.MAX_VALUE) {
                                intValue = Integer.valueOf(value);
                            }
                            doubleValue = Double.valueOf(value);

                            // -1 and the two values just below Integer.MAX_VALUE mark an invalid reading
                            if ((doubleValue + 2 >= Integer.MAX_VALUE && doubleValue + 1 <= Integer.MAX_VALUE) || doubleValue == -1) {
                                intValue = -1;
                                numericValue = -1;
                                doubleValue = -1;
                                valid = false;
                            } else {
                                frame.setValue(numericValue);
                                // For example "2150" gives numericValue 2150, doubleValue 21.5 and
                                // a frame set from 2150.
                                doubleValue = numericValue / 100.0;
                                valid = true;
                            }
                        } else {
                            valid = false;
                        }
                        if (doubleValue > 0) {
                            active = true;
                        }

                        break;
                    case mainProgram:
                    case holiday:
                        // An empty array passes the loop with valid still true; {1, -1, 3} ends
                        // invalid.
                        if (values != null) {
                            this.values = values;
                            valid = true;
                            // a single -1 entry marks the whole set as invalid
                            for (int oneValue : this.values) {
                                if (Integer.valueOf(oneValue) == -1) {
                                    valid = false;
                                }
                            }
                        } else {
                            this.values = new int[]{};
                            valid = false;
                        }
                        break;
					// When an array is given, the value string is ignored. Otherwise the string is
					// parsed like a switching reading, but frame is never set and active is not
					// computed.
					case temp_uid:
                        if (values != null) {
                            this.values = values;
                            valid = true;
                            // a single -1 entry marks the whole set as invalid
                            for (int oneValue : this.values) {
                                if (Integer.valueOf(oneValue) == -1) {
                                    valid = false;
                                }
                            }
                        } else {
                            this.values = new int[]{};
                            if(!value.equals("null")) {
                                numericValue = Long.valueOf(value);

                                if (numericValue < Integer.MAX_VALUE) {
                                    intValue = Integer.valueOf(value);
                                }

                                valid = true;
                                // -1 and the two values just below Integer.MAX_VALUE mark an invalid reading
                                if ((numericValue + 2 >= Integer.MAX_VALUE && numericValue + 1 <= Integer.MAX_VALUE) || numericValue == -1) {
                                    intValue = -1;
                                    numericValue = -1;
                                    valid = false;
                                }
                            } else {
                                valid = false;
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Re-parses a later reading for the type fixed at construction, overwriting the numeric fields
     * and frame in place; type and name never change. An invalid-type channel falls to the default
     * branch and nothing happens.
     */
    public void applyValue(String value, int[] values) {
        if (type == null) {
            Log.e(DeviceChannel2.class.toString(),"Error");
        } else {
            switch (type) {

                case on:
                case switchOnOff:
                case mode:
                case control:
                case power:
                case red:
                case state:
                case green:
                case blue:
                case brightness:
                case whiteBalance:
                case temperatureIN:
                case temperatureOUT:
				case rollUp:
                case rollDown:
				case increase:
                case decrease:
                case temperatures:
                case delayed_on:
                case delayed_off:
                    // When the text is "null", only valid is cleared. numericValue, intValue and
                    // frame keep the previous reading, and active below is computed from those
                    // kept numbers.
                    if (!value.equals("null")) {
                        numericValue = Long.valueOf(value);

                        // When the reading is at or above Integer.MAX_VALUE, intValue keeps the
                        // prior reading's value, and that value still feeds active below.
                        if (numericValue < Integer.MAX_VALUE) {
                            intValue = Integer.valueOf(value);
                        }

                        valid = true;
                        // -1 and the two values just below Integer.MAX_VALUE mark an invalid reading
                        if ((numericValue + 2 >= Integer.MAX_VALUE && numericValue + 1 <= Integer.MAX_VALUE) || numericValue == -1) {
                            intValue = -1;
                            numericValue = -1;
                            valid = false;
                        } else {
                            frame.setValue(numericValue);
                        }
                    } else {
                        valid = false;
                    }

                    // Unlike the constructor, active follows the latest reading, so a later zero
                    // reading turns it off.
                    active = intValue > 0 || numericValue > 0;
                    break;
                case temperature:
                case correction:
                    if(!value.equals("null")) {
                        numericValue = Long.valueOf(value);
                        if (numericValue < Integer.MAX_VALUE) {
                            intValue = Integer.valueOf(value);
                        }
                        doubleValue = Double.valueOf(value);

                        // -1 and the two values just below Integer.MAX_VALUE mark an invalid reading
                        if ((doubleValue + 2 >= Integer.MAX_VALUE && doubleValue + 1 <= Integer.MAX_VALUE) || doubleValue == -1) {
                            intValue = -1;
                            numericValue = -1;
                            doubleValue = -1;
                            valid = false;
                        } else {
                            frame.setValue(numericValue);
                            doubleValue = numericValue / 100.0;
                            valid = true;
                        }
                    } else {
                        valid = false;
                    }
                    // This branch only sets active. A later zero or invalid reading leaves it as
                    // it was.
                    if (doubleValue > 0) {
                        active = true;
                    }

                    break;
                case mainProgram:
                case holiday:
                    // Replaces the stored array with the new one; a null array resets it to empty
                    // and invalid.
                    if (values != null) {
                        this.values = values;
                        valid = true;
                        // a single -1 entry marks the whole set as invalid
                        for (int oneValue : this.values) {
                            if (Integer.valueOf(oneValue) == -1) {
                                valid = false;
                            }
                        }
                    } else {
                        this.values = new int[]{};
                        valid = false;
                    }
                    break;
				case temp_uid:
                    if (values != null) {
                        this.values = values;
                        valid = true;
                        // a single -1 entry marks the whole set as invalid
                        for (int oneValue : this.values) {
                            if (Integer.valueOf(oneValue) == -1) {
                                valid = false;
                            }
                        }
                    } else {
                        this.values = new int[]{};
                        if (!value.equals("null")) {
                            numericValue = Long.valueOf(value);

                            if (numericValue < Integer.MAX_VALUE) {
                                intValue = Integer.valueOf(value);
                            }

                            valid = true;
                            // -1 and the two values just below Integer.MAX_VALUE mark an invalid reading
                            if ((numericValue + 2 >= Integer.MAX_VALUE && numericValue + 1 <= Integer.MAX_VALUE) || numericValue == -1) {
                                intValue = -1;
                                numericValue = -1;
                                valid = false;
                            }
                        } else {
                            valid = false;
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String toString() {
        // Returns the enum constant's name, such as "switchOnOff" for a channel named "switch",
        // not the name field.
        return type.name();
    }

    /**
     * Builds an outgoing frame from a user value. rollUp always puts the value at bit 7 of the
     * fourth byte and ignores both flags. For other types singleValue wins over eco:
     * createFrame(1, true, true) sets firstByte[6] and thirdByte[7] to 1. eco alone sets both
     * first-byte flags and writes the value through setByte at index 2. getChannelValue reads
     * these same positions back.
     */
    public BitFrame createFrame(long userValue, boolean eco, boolean singleValue) {
        BitFrame frame = new BitFrame();

        switch (type) {
            case rollUp:
                frame.fourthByte[7] = userValue;
                break;
            default:
                if (singleValue) {
                    frame.firstByte[6] = 1;
                    frame.thirdByte[7] = userValue;
                } else if (eco) {
                    frame.firstByte[6] = 1;
                    frame.firstByte[7] = 1;
                    frame.setByte(userValue, 2);
                } else {
                    frame.firstByte[7] = 1;
                    frame.fourthByte[7] = userValue;
                }
                break;
        }
        return frame;
    }

    /**
     * For delayed_on and delayed_off in eco mode, the whole value goes in through setValue and bit
     * 6 of the first byte is written afterwards, so that bit ends as 1 whatever setValue put
     * there. Without eco only the flag bit 7 is set and userInput is dropped. Other types use the
     * single-button or plain positions of createFrame.
     */
    public BitFrame buildFrame(long userInput, boolean eco, boolean singleButton) {
        BitFrame frame = new BitFrame();

        switch (type) {
            case delayed_on:
            case delayed_off:
                if (eco) {
                    frame.setValue(userInput);
                    frame.firstByte[6] = 1;
                } else {
                    frame.firstByte[7] = 1;
                }
                break;
            default:
                if (singleButton) {
                    frame.firstByte[6] = 1;
                    frame.thirdByte[7] = userInput;
                } else {
                    frame.firstByte[7] = 1;
                    frame.fourthByte[7] = userInput;
                }
                break;

        }
        return frame;
    }

    /**
     * Encodes a value for a sub-setting identified by pairedChannel. A temperatures channel only
     * handles temperatureSet, passing the value through Formats.formatValue and writing it with
     * setByte at index 2; any other pairing returns a blank frame. The (int) casts truncate values
     * outside int range.
     */
    public BitFrame createFrameFor(long value, ChannelType pairedChannel) {
        BitFrame frame = new BitFrame();

        switch (type) {
            case temperatures:
                if (pairedChannel == ChannelType.temperatureSet) {
                    long tempValue = Formats.formatValue((int) value);
                    frame.setByte(tempValue, 2);
                }

                break;
            default:
                switch (pairedChannel) {
                    // Sensitivity uses toPaddedBits with argument 2 and flag bit 7, and off time
                    // uses argument 6 and flag bit 6. getValueFor reads them back with
                    // rotateBitsToInt, using 6 and 2 respectively.
                    case openWindowSensitivity:
                        frame.secondByte = BitFrame.toPaddedBits((int) value, false, 2);
                        frame.firstByte[7] = 1;

                        break;
                    case openWindowOffTime:
                        frame.secondByte = BitFrame.toPaddedBits((int) value, true, 6);
                        frame.firstByte[6] = 1;

                        break;
                    default:
                        break;
                }
                break;
        }
        return frame;
    }

    /**
     * Same result as frameFromValue.
     */
    public BitFrame buildFrame(long value) {
        return frameFromValue(value);
    }

    /**
     * correction, mode, control and power get the value as is. Every other type also has
     * first-byte bit 7 written after setValue, so that bit is 1 regardless of the value.
     */
    public BitFrame frameFromValue(long value) {
        BitFrame frame = new BitFrame();

        switch (type) {
            case correction:
                frame.setValue(value);
                break;
            case mode:
            case control:
            case power:
                frame.setValue(value);
                break;
            default:
                frame.setValue(value);
                frame.firstByte[7] = 1;
                break;
        }
        return frame;
    }

    /**
     * The switch has only a default, so every type gets the plain setValue result with no flag
     * bits.
     */
    public BitFrame frameWithValue(long value) {
        BitFrame frame = new BitFrame();

        switch (type) {
            default:
                frame.setValue(value);
                break;
        }
        return frame;
    }

    /**
     * With eco, first-byte bit 7 is set and the value goes to bit 7 of the third byte. Otherwise
     * first-byte bit 6 is set and the value goes to bit 7 of the fourth byte.
     */
    public BitFrame createFrameBool(long value, boolean eco) {
        BitFrame frame = new BitFrame();

        switch (type) {
            default:
                if (eco) {
                    frame.firstByte[7] = 1;
                    frame.thirdByte[7] = value;
                } else {
                    frame.firstByte[6] = 1;
                    frame.fourthByte[7] = value;
                }
                break;
        }
        return frame;
    }

    /**
     * Same result as createFrameExt.
     */
    public BitFrame createFrame(long value, boolean eco, boolean singleValue, boolean ecoButton) {
        return createFrameExt(value, eco, singleValue, ecoButton);
    }

    /**
     * Only increase and decrease look at eco; non-eco drops the value and sets only flag bit 7.
     * whiteBalance, red, green and blue take the plain value. demo always sets both first-byte
     * flags and puts the value at secondByte[7]. Other types check singleValue first, then
     * ecoButton, then fall back to setValue plus flag bit 7. For example, ecoButton alone with
     * value 1 sets firstByte[6], firstByte[7] and secondByte[7] to 1, which getOutputValue reads
     * back under eco.
     */
    public BitFrame createFrameExt(long value, boolean eco, boolean singleValue, boolean ecoButton) {
        BitFrame frame = new BitFrame();

        switch (type) {

            case whiteBalance:
                frame.setValue(value);
                break;
            case increase:
            case decrease:
                if (eco) {
                    frame.setValue(value);
                    frame.firstByte[6] = 1;
                } else {
                    frame.firstByte[7] = 1;
                }
                break;
            case demo:
                frame.firstByte[6] = 1;
                frame.firstByte[7] = 1;
                frame.secondByte[7] = value;
                break;
            case red:
            case green:
            case blue:
                frame.setValue(value);
                break;
            default:
                if (singleValue) {
                    frame.firstByte[6] = 1;
                    frame.thirdByte[7] = value;
                } else if (ecoButton) {
                    frame.firstByte[6] = 1;
                    frame.firstByte[7] = 1;
                    frame.secondByte[7] = value;
                } else {
                    frame.setValue(value);
                    frame.firstByte[7] = 1;
                }
                break;
        }
        return frame;
    }

    /**
     * Decodes a sub-value from the stored frame. The parameter shadows the type field: the outer
     * switch uses this.type and the inner one uses the requested selector. A temperatures channel
     * returns 0 unless asked for temperatureSet or temperatureAct, which differ only in the
     * boolean passed to Formats.formatValue. Unlisted selectors fall back to getByte at index 4.
     */
    public int getValueFor(ChannelType type) {
        long groupValue = 1;

        switch (this.type) {
            case temperatures:
                groupValue = 0;
                if (type == ChannelType.temperatureSet) {
                    groupValue = Formats.formatValue(BitFrame.toLong(frame), true);
                }
                if (type == ChannelType.temperatureAct) {
                    groupValue = Formats.formatValue(BitFrame.toLong(frame), false);
                }
                break;
            default:
                switch (type) {
                    case openWindowSensitivity:
                        groupValue = BitFrame.rotateBitsToInt(frame.secondByte, false, 6);
                        break;
                    case openWindowOffTime:
                        groupValue = BitFrame.rotateBitsToInt(frame.secondByte, true, 2);
                        break;

                    case battery:
                        // First-byte bit 0 acts as a gate. When it is not 1, the result stays at
                        // the starting value 1.
                        if (frame.firstByte[0] == 1) {
                            groupValue = frame.thirdByte[7];
                        }
                        break;

                    case error:
                        groupValue = frame.thirdByte[5];
                        break;

                    case openWindow:
                        groupValue = frame.thirdByte[6];
                        break;

                    default:
                        groupValue = BitFrame.getByte(frame, 4);
                        break;
                }
                break;
        }
        return (int) groupValue;
    }

    /**
     * Exact, case-sensitive match on channel names, with aliases such as "A", "dimmer" and
     * "brightness" all giving brightness. Any other name, including "invalid", gives unknown, so
     * the result is never null. A null name throws NullPointerException at the first equals.
     */
    public static ChannelType parseType(String name) {
        ChannelType type = ChannelType.unknown;
        if (name.equals("on")) {
            type = ChannelType.on;
        } else if (name.equals("switch")) {
            type = ChannelType.switchOnOff;
        } else if (name.equals("R")) {
            type = ChannelType.red;
        } else if (name.equals("G")) {
            type = ChannelType.green;
        } else if (name.equals("B")) {
            type = ChannelType.blue;
        } else if (name.equals("A") || name.equals("dimmer") || name.equals("brightness")) {
            type = ChannelType.brightness;
        } else if (name.equals("up")) {
            type = ChannelType.rollUp;
        } else if (name.equals("down")) {
            type = ChannelType.rollDown;
        } else if (name.equals("tsensor") || name.equals("actual_temp") || name.equals("temperature")) {
            type = ChannelType.temperature;
        } else if (name.equals("white_balance")) {
            type = ChannelType.whiteBalance;
        } else if (name.equals("main")) {
            type = ChannelType.mainProgram;
        } else if (name.equals("holiday")) {
            type = ChannelType.holiday;
        } else if (name.equals("correction")) {
            type = ChannelType.correction;
        } else if (name.equals("mode")) {
            type = ChannelType.mode;
        } else if (name.equals("control") || name.equals("controll")) {
            type = ChannelType.control;
        } else if (name.equals("power")) {
            type = ChannelType.power;
        } else if (name.equals("state")) {
            type = ChannelType.state;
        } else if (name.equals("delayed_off")) {
            type = ChannelType.delayed_off;
        } else if (name.equals("delayed_on")) {
            type = ChannelType.delayed_on;
        } else if (name.equals("increase")) {
            type = ChannelType.increase;
        } else if (name.equals("decrease")) {
            type = ChannelType.decrease;
        } else if (name.equals("temperatures")) {
            type = ChannelType.temperatures;
        } else if (name.equals("temperature_1")) {
            type = ChannelType.temperatureIN;
        } else if (name.equals("temperature_2")) {
            type = ChannelType.temperatureOUT;
        } else if (name.equals("temp_uid")) {
            type = ChannelType.temp_uid;
        }
        return type;
    }

    /**
     * Switches on the selector only, not on this.type. For on, first-byte bit 7 is returned unless
     * bit 0 is nonzero, which forces 0; firstByte[0]=1 with firstByte[7]=1 gives 0. Battery reads
     * first-byte bit 7 gated by bit 0 being 1, and otherwise gives 1. Every other selector returns
     * the whole frame through Formats.formatValue with false.
     */
    public int getValueOf(ChannelType type) {
        switch (type) {
            case on:
                long raw = frame.firstByte[7];
                if (frame.firstByte[0] != 0) {
                    raw = 0;
                }
                return (int) raw;
            case battery:
                raw = 1;
                if (frame.firstByte[0] == 1) {
                    raw = frame.firstByte[7];
                }
                return (int) raw;
        }
        return (int) Formats.formatValue(BitFrame.toLong(frame), false);
    }

    /**
     * The channel's own type wins over the selector. An on channel always returns its on bit, and
     * a temperatureIN channel always returns the formatted frame, whatever is asked. Only for
     * other types does the selector choose between battery, on and the formatted value, with the
     * same bit rules as getValueOf.
     */
    public int getStateFor(ChannelType type) {
        long groupValue = 1;

        switch (this.type) {

            case on:
                groupValue = frame.firstByte[7];
                if (frame.firstByte[0] != 0) {
                    groupValue = 0;
                }
                break;
            case temperatureIN:
                groupValue = Formats.formatValue(BitFrame.toLong(frame), false);
                break;
            default:
                if (type == ChannelType.battery) {
                    if (frame.firstByte[0] == 1) {
                        groupValue = frame.firstByte[7];
                    }
                } else if (type == ChannelType.on) {
                    groupValue = frame.firstByte[7];
                    if (frame.firstByte[0] != 0) {
                        groupValue = 0;
                    }
                } else {
                    groupValue = Formats.formatValue(BitFrame.toLong(frame), false);
                }
        }
        return (int) groupValue;
    }

    public int getDisplayValue() {
        return getValue();
    }

    /**
     * Every branch except temperature and correction gives getByte at index 4. Those two return
     * the whole frame passed through Formats.formatValue with false. getDisplayValue returns the
     * same.
     */
    public int getValue() {
        long groupValue;

        switch (type) {
            case mode:
            case control:
            case power:
            case state:
                groupValue = BitFrame.getByte(frame, 4);
                break;
            case temperature:
            case correction:
                groupValue = Formats.formatValue(BitFrame.toLong(frame), false);
                break;
            default:
                groupValue = BitFrame.getByte(frame, 4);
                break;
        }
        return (int) groupValue;
    }

    public int getHeatCoolFlag(boolean singleValue) {
        return getOpenValue(singleValue);
    }

    /**
     * singleValue picks bit 6 of the third byte, otherwise bit 7; getHeatCoolFlag gives the same
     * result.
     */
    public int getOpenValue(boolean singleValue) {
        long bitValue;
        if (singleValue) {
            bitValue = frame.thirdByte[6];
        } else {
            bitValue = frame.thirdByte[7];
        }
        return (int) bitValue;
    }

    /**
     * Read counterpart of createFrame(long, boolean, boolean): it uses the same rollUp,
     * singleValue, eco and plain positions, with getByte at index 2 matching setByte at index 2.
     */
    public int getChannelValue(boolean singleValue, boolean eco) {
        long groupValue;

        switch (type) {
            case rollUp:
                groupValue = frame.fourthByte[7];
                break;
            default:
                if (singleValue) {
                    groupValue = frame.thirdByte[7];
                } else if (eco) {
                    groupValue = BitFrame.getByte(frame, 2);
                } else {
                    groupValue = frame.fourthByte[7];
                }
                break;
        }
        return (int) groupValue;
    }

    /**
     * Colour, white balance, increase and decrease channels return the whole frame via toLong,
     * cast to int. Other types check singleValue first, then eco, then fall back to getByte at
     * index 4.
     */
    public int getOutputValue(boolean singleValue, boolean eco) {
        long groupValue;

        switch (type) {
            case red:
            case green:
            case blue:
            case whiteBalance:
            case increase:
            case decrease:
                groupValue = BitFrame.toLong(frame);
                return (int) groupValue;
        }

        if (singleValue) {
            groupValue = frame.thirdByte[7];
        } else if (eco) {
            groupValue = frame.secondByte[7];
        } else {
            groupValue = BitFrame.getByte(frame, 4);
        }
        return (int) groupValue;
    }

    /**
     * Delayed channels return the whole frame. Others read bit 7 of the third byte under eco, and
     * bit 7 of the fourth byte otherwise.
     */
    public int getRawValue(boolean eco) {
        long result;

        switch (type) {
            case delayed_on:
            case delayed_off:
                result = BitFrame.toLong(frame);
                return (int) result;
        }

        if (eco) {
            result = frame.thirdByte[7];
        } else {
            result = frame.fourthByte[7];
        }
        return (int) result;
    }

    /**
     * Maps each selector to one bit. motor and direction read first-byte bits 5 and 6, tamper and
     * tamperOpenClose read second-byte bits 6 and 7, and validitySensor, sensor and
     * sensorOpenClose read third-byte bits 5 to 7. Battery gives 1 unless first-byte bit 0 is 1,
     * and unlisted selectors fall back to getByte at index 4.
     */
    public int getIndexedValue(ChannelType type) {
        long groupValue = 1;

        switch (type) {
            case battery:
                if (frame.firstByte[0] == 1) {
                    groupValue = frame.thirdByte[7];
                }
                break;
            case motor:
                groupValue = frame.firstByte[5];
                break;
            case direction:
                groupValue = frame.firstByte[6];
                break;
            case tamper:
                groupValue = frame.secondByte[6];
                break;
            case tamperOpenClose:
                groupValue = frame.secondByte[7];
                break;
            case validitySensor:
                groupValue = frame.thirdByte[5];
                break;
            case sensor:
                groupValue = frame.thirdByte[6];
                break;
            case sensorOpenClose:
                groupValue = frame.thirdByte[7];
                break;
            default:
                groupValue = BitFrame.getByte(frame, 4);
                break;
        }
        return (int) groupValue;

    }

    /**
     * Only on, rollDown and brightness channels carry this bit. Every other type reports false
     * without reading the frame.
     */
    public boolean isOpenWindow() {
        switch (type) {
            case on:
            case rollDown:
            case brightness:
                return frame.thirdByte[6] == 1;
            default:
                return false;
        }
    }

    /**
     * Covers the same three types as isOpenWindow, reading the next bit, third-byte bit 7.
     */
    public boolean isLocked() {
        switch (type) {
            case on:
            case rollDown:
            case brightness:
                return frame.thirdByte[7] == 1;
            default:
                return false;
        }
    }

    /**
     * Here tamper reads second-byte bit 7 and battery reads first-byte bit 7, still gated by bit 0
     * and otherwise 1. disarm reads third-byte bit 7, alarm reads fourth-byte bit 6, and every
     * other selector reads fourth-byte bit 7.
     */
    public int getSensorValue(ChannelType pairedChannel) {
        long groupValue = 1;

        switch (pairedChannel) {
            case battery:
                if (frame.firstByte[0] == 1) {
                    groupValue = frame.firstByte[7];
                }
                break;
            case tamper:
                groupValue = frame.secondByte[7];
                break;
            case disarm:
                groupValue = frame.thirdByte[7];
                break;
            case alarm:
                groupValue = frame.fourthByte[6];
                break;
            default:
                groupValue = frame.fourthByte[7];
                break;
        }

        return (int) groupValue;
    }
}
