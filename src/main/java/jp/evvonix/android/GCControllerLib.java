/*
 * Tracks gamepad input as a bitmask of GC_* flags plus left and right stick values that the host
 * polls through getKeyDownData and the stick getters. On key events, remapping may replace the key
 * code using the event's scan code for some recognised pads, and checkKeyCode then turns the code
 * into one bit; onKeyDown ORs that bit in and onKeyUp clears it. Motion events set the left stick
 * from AXIS_X/AXIS_Y, then remappingAxis picks per-device axes for the right stick and for the
 * triggers, which set or clear GC_L1/GC_R1 in a separate mask. Both lookups consider only the
 * device that sent the event, and initKeyData resets all of this state.
 */
package jp.evvonix.android;

import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GCControllerLib {
    /**
     * Each GC_* constant is a single bit, so several held buttons combine in one int; for example
     * GC_UP | GC_BTN01 is 4 | 32 = 36.
     */
    public static final int GC_NONE = 0;
    public static final int GC_LEFT = 1 << 0;
    public static final int GC_RIGHT = 1 << 1;
    public static final int GC_UP = 1 << 2;
    public static final int GC_DOWN = 1 << 3;
    public static final int GC_CENTER = 1 << 4;
    public static final int GC_BTN01 = 1 << 5;
    public static final int GC_BTN02 = 1 << 6;
    public static final int GC_BTN03 = 1 << 7;
    public static final int GC_BTN04 = 1 << 8;
    public static final int GC_L1 = 1 << 9;
    public static final int GC_R1 = 1 << 10;
    public static final int GC_L2 = 1 << 11;
    public static final int GC_R2 = 1 << 12;
    public static final int GC_THUMBR = 1 << 13;
    /**
     * GC_SELECT takes bit 17 and GC_START bit 16, so the declaration order here does not follow
     * the bit order.
     */
    public static final int GC_SELECT = 1 << 17;
    public static final int GC_START = 1 << 16;

    /**
     * Bitmask of currently held GC_* buttons. Key down sets bits and key up clears them.
     */
    private int m_nowDownKey = 0;
    /**
     * GC_L1 and GC_R1 as the trigger axes hold them; every motion event rewrites it. Kept apart
     * from m_nowDownKey so a released trigger doesn't clear a held shoulder button.
     */
    private int m_triggerKey = 0;

    /**
     * Set only by setInitFrg and cleared only by initKeyData; nothing else in this class reads or
     * writes it.
     */
    private boolean m_initFrg = false;

    /**
     * Latest stick axis values. Each keeps its last reading until the next motion event or
     * initKeyData, so a pad that stops sending events leaves its last position here.
     */
    float deltaLX = 0;
    float deltaLY = 0;
    float deltaRX = 0;
    float deltaRY = 0;

    /**
     * Starts from the same cleared state that initKeyData produces.
     */
    public GCControllerLib() {
        initKeyData();
    }

    /**
     * After this, getKeyDownData returns GC_NONE and every stick getter returns 0 until new input
     * arrives.
     */
    public void initKeyData() {
        m_nowDownKey = GC_NONE;
        m_triggerKey = GC_NONE;
        deltaLX = 0;
        deltaLY = 0;
        deltaRX = 0;
        deltaRY = 0;
        m_initFrg = false;
    }

    /**
     * Triggers report as GC_L1/GC_R1, so either a held shoulder button or a pressed trigger sets
     * the same bit in the combined result.
     */
    public int getKeyDownData() {
        return m_nowDownKey | m_triggerKey;
    }

    public float getLeftStickValueX() {
        return deltaLX;
    }

    public float getLeftStickValueY() {
        return deltaLY;
    }

    public float getRightStickValueX() {
        return deltaRX;
    }

    public float getRightStickValueY() {
        return deltaRY;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The filter checks the raw key code before remapping, so a key that is neither a gamepad
        // button nor a D-pad direction returns false and stays with the caller, even when its scan
        // code appears in a remapping table.
        if (!KeyEvent.isGamepadButton(keyCode) && !isDirectionKey(keyCode)){
            return false;
        }

        DebugLog.d("LIFE", "onKeyDown event:" + event.toString());
        // A gamepad button with no GC_* mapping, such as KEYCODE_BUTTON_THUMBL, yields GC_NONE, so
        // the event is still consumed but the mask does not change.
        m_nowDownKey |= checkKeyCode(keyCode, event);
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!KeyEvent.isGamepadButton(keyCode) && !isDirectionKey(keyCode)){
            return false;
        }

        DebugLog.d("LIFE", "onKeyUp event:" + event.toString());
        // The up event is remapped the same way as the down event, so the same physical button
        // clears the bit it set; for example DPAD_UP removes 4 from the mask.
        m_nowDownKey &= ~checkKeyCode(keyCode, event);
        return true;
    }

    /**
     * Always returns false, so the caller still handles the event itself. The left stick is read
     * without checking the event's source.
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        // JoyStickの値取得
        deltaLX = event.getAxisValue(MotionEvent.AXIS_X);
        deltaLY = event.getAxisValue(MotionEvent.AXIS_Y);

        // Right stick and trigger values are read with the axis layout of the device that sent
        // this event.
        remappingAxis(event);
        return false;
    }

    /**
     * Remaps first, then compares the result with each mapped key code. A key code equals at most
     * one of them, so the result holds one bit or GC_NONE; for example KEYCODE_BUTTON_B gives
     * GC_BTN02, which is 64.
     */
    public int checkKeyCode(int keyCode, KeyEvent e) {
        int retKey = GC_NONE;
        keyCode = remapping(keyCode, e);

        if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            retKey |= GC_BTN01;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            retKey |= GC_BTN02;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
            retKey |= GC_BTN03;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            retKey |= GC_BTN04;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            retKey |= GC_L1;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
            retKey |= GC_L2;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            retKey |= GC_R1;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
            retKey |= GC_R2;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR) {
            retKey |= GC_THUMBR;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            retKey |= GC_START;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
            retKey |= GC_SELECT;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            retKey |= GC_UP;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            retKey |= GC_DOWN;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            retKey |= GC_LEFT;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            retKey |= GC_RIGHT;
        }
        return retKey;
    }

    private void remappingAxis(MotionEvent event) {
        // Uses only the device that sent the event, and only if it has both gamepad and joystick
        // sources. Otherwise deltaRX, deltaRY and the trigger bits keep their previous values.
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            int sources = dev.getSources();

            // ゲームパッドなら処理を続ける
            if (deviceId == event.getDeviceId()
                    && ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                    && ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
            } else {
                continue;
            }

            // -1 means no right-stick axis has been chosen yet. The range probe below runs only
            // while both are still -1.
            int actAxisX = -1;
            int actAxisY = -1;

            // Vendor 1356 always takes Z/RZ for the right stick, without the range probe.
            int vendorId = dev.getVendorId();
            if (vendorId == 1356) {
                actAxisX = MotionEvent.AXIS_Z;          // 右スティックX軸
                actAxisY = MotionEvent.AXIS_RZ;         // 右スティックY軸
            }

            // Other devices are matched by the axis pairs they report: RX/RY is tried first and
            // Z/RZ second, and a pair counts only when both ranges exist.
            if (actAxisX == -1 && actAxisY == -1){
                InputDevice.MotionRange rangeRX = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_RX);
                InputDevice.MotionRange rangeRY = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_RY);
                InputDevice.MotionRange rangeZ = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_Z);
                InputDevice.MotionRange rangeRZ = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_RZ);
                if (rangeRX != null && rangeRY != null) {
                    actAxisX = MotionEvent.AXIS_RX;     // 右スティックX軸
                    actAxisY = MotionEvent.AXIS_RY;     // 右スティックY軸
                } else if (rangeZ != null && rangeRZ != null) {
                    actAxisX = MotionEvent.AXIS_Z;      // 右スティックX軸
                    actAxisY = MotionEvent.AXIS_RZ;     // 右スティックY軸
                }
            }

            deltaRX = event.getAxisValue(actAxisX);
            deltaRY = event.getAxisValue(actAxisY);

            // Trigger pairs are tried in order: LTRIGGER/RTRIGGER, then BRAKE/GAS, then
            // BRAKE/THROTTLE. For example, a device with BRAKE and GAS ranges but no LTRIGGER
            // range reads brake as the left trigger and gas as the right.
            InputDevice.MotionRange left = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_LTRIGGER);
            InputDevice.MotionRange right = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_RTRIGGER);
            InputDevice.MotionRange brake = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_BRAKE);
            InputDevice.MotionRange gas = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_GAS);
            InputDevice.MotionRange throttle = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_THROTTLE);
            // Z/RZ are the trigger axes when no named pair below is reported. On Q and newer, or
            // when the right stick is on Z/RZ, the fallback becomes LTRIGGER/RTRIGGER.
            int actAxisLTRIGGER = MotionEvent.AXIS_Z;
            int actAxisRTRIGGER = MotionEvent.AXIS_RZ;

            if (left != null && right != null) {
                actAxisLTRIGGER = MotionEvent.AXIS_LTRIGGER;
                actAxisRTRIGGER = MotionEvent.AXIS_RTRIGGER;
            } else if (brake != null && gas != null){
                actAxisLTRIGGER = MotionEvent.AXIS_BRAKE;
                actAxisRTRIGGER = MotionEvent.AXIS_GAS;
            } else if (brake != null && throttle != null){
                actAxisLTRIGGER = MotionEvent.AXIS_BRAKE;
                actAxisRTRIGGER = MotionEvent.AXIS_THROTTLE;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || actAxisX == MotionEvent.AXIS_Z) {
                    actAxisLTRIGGER = MotionEvent.AXIS_LTRIGGER;
                    actAxisRTRIGGER = MotionEvent.AXIS_RTRIGGER;
                }
            }

            float leftValue = event.getAxisValue(actAxisLTRIGGER);
            // A trigger counts as pressed at magnitude 0.3 or more and is released below it; for
            // example, 0.25 clears the bit and 0.3 sets it. The left trigger axis drives GC_L1
            // and the right one drives GC_R1.
            if (Math.abs(leftValue) >= 0.3) {
                m_triggerKey |= GC_L1;
            } else {
                m_triggerKey &= ~GC_L1;
            }

            float rightValue = event.getAxisValue(actAxisRTRIGGER);
            if (Math.abs(rightValue) >= 0.3) {
                m_triggerKey |= GC_R1;
            } else {
                m_triggerKey &= ~GC_R1;
            }

            // Only the sending device is processed.
            break;
        }
    }

    /**
     * Looks for the range under the joystick source first and then under the gamepad source, so
     * the result is null only when the device reports the axis under neither.
     */
    private InputDevice.MotionRange getMotionRangeForJoystickAxis(InputDevice dev, int axis) {
        final InputDevice.MotionRange range = dev.getMotionRange(axis, InputDevice.SOURCE_JOYSTICK);
        if (range == null) {
            return dev.getMotionRange(axis, InputDevice.SOURCE_GAMEPAD);
        }
        return range;
    }

    /**
     * Returns a replacement key code taken from the Linux scan code when the pad that sent the
     * event is a recognised one, otherwise the original keyCode.
     */
    private int remapping(int keyCode, KeyEvent event){
        // Only the device whose id matches the event and that passes isGameController is
        // classified; every other case returns the original keyCode unchanged.
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);

            // ゲームパッドならば処理を続ける
            if (deviceId == event.getDeviceId() && isGameController(dev)) {
            } else {
                continue;
            }

            // At most one of these flags is set below, and it picks which scan-code table applies.
            boolean searchPlayStation4Pad = false;
            boolean searchButtonCPad = false;
            boolean searchSwitchPad = false;
            boolean searchXboxPad = false;
            int vendorId = dev.getVendorId();
            // Vendor 1356 is split by whether the device reports KEYCODE_BUTTON_C. hasKeys returns
            // one flag per queried key, so index 0 is the answer for BUTTON_C.
            if (vendorId == 1356) {
                boolean[] buttonC = dev.hasKeys(KeyEvent.KEYCODE_BUTTON_C);
                if (buttonC[0] == true) {
                    searchButtonCPad = true;
                } else {
                    searchPlayStation4Pad = true;
                }
            } else if ((dev.getVendorId() == 1406 && dev.getProductId() == 8201 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ||
                       (dev.getVendorId() == 3853 && dev.getProductId() == 193)) {
                searchSwitchPad = true;
            }
            else {
                // A device with exactly this name uses the searchXboxPad table only when it
                // reports no GAS range under either source; with a GAS range it keeps its original
                // key codes.
                if (dev.getName().equals("Xbox Wireless Controller")) {
                    InputDevice.MotionRange range = dev.getMotionRange(MotionEvent.AXIS_GAS, InputDevice.SOURCE_JOYSTICK);
                    if (range == null) {
                        range = dev.getMotionRange(MotionEvent.AXIS_GAS, InputDevice.SOURCE_GAMEPAD);
                    }

                    if (range == null) {
                        searchXboxPad = true;
                    }
                }
            }

            // 以下の判定はLinuxのスキャンコード(BTN_*)で行う
            if (searchPlayStation4Pad) {
                // The face-button table depends on the version: below Q, scan codes 306 and 307
                // give Y and X, and from Q on, 307 and 308 give them. A scan code outside a table
                // falls through and keeps the original keyCode.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    switch (event.getScanCode()) {
                        case 304:
                            return KeyEvent.KEYCODE_BUTTON_A;
                        case 305:
                            return KeyEvent.KEYCODE_BUTTON_B;
                        case 306:
                            return KeyEvent.KEYCODE_BUTTON_Y;
                        case 307:
                            return KeyEvent.KEYCODE_BUTTON_X;
                    }
                } else {
                    switch (event.getScanCode()) {
                        case 304:
                            return KeyEvent.KEYCODE_BUTTON_A;
                        case 305:
                            return KeyEvent.KEYCODE_BUTTON_B;
                        case 307:
                            return KeyEvent.KEYCODE_BUTTON_Y;
                        case 308:
                            return KeyEvent.KEYCODE_BUTTON_X;
                    }
                }
            }

            // Here scan code 304 becomes BUTTON_X and 305 becomes BUTTON_A, while the
            // searchSwitchPad table maps 304 to BUTTON_A. Codes such as L2 and R2 returned here
            // then map to GC_L2/GC_R2 in checkKeyCode.
            if (searchButtonCPad) {
                switch (event.getScanCode()) {
                    case 304:
                        return KeyEvent.KEYCODE_BUTTON_X;
                    case 305:
                        return KeyEvent.KEYCODE_BUTTON_A;
                    case 306:
                        return KeyEvent.KEYCODE_BUTTON_B;
                    case 307:
                        return KeyEvent.KEYCODE_BUTTON_Y;
                    case 308:
                        return KeyEvent.KEYCODE_BUTTON_L1;
                    case 309:
                        return KeyEvent.KEYCODE_BUTTON_R1;
                    case 310:
                        return KeyEvent.KEYCODE_BUTTON_L2;
                    case 311:
                        return KeyEvent.KEYCODE_BUTTON_R2;
                    case 312:
                        return KeyEvent.KEYCODE_BUTTON_SELECT;
                    case 313:
                        return KeyEvent.KEYCODE_BUTTON_START;
                    case 314:
                        return KeyEvent.KEYCODE_BUTTON_THUMBL;
                    case 315:
                        return KeyEvent.KEYCODE_BUTTON_THUMBR;
                    case 316:
                        return KeyEvent.KEYCODE_BUTTON_MODE;
                }
            } else if (searchXboxPad) {
                // Scan code 139 is checked before the table and maps to BUTTON_MODE. checkKeyCode
                // has no bit for BUTTON_MODE, so that press changes no bits.
                if (event.getScanCode() == 139) {
                    return KeyEvent.KEYCODE_BUTTON_MODE;
                }
                switch (event.getScanCode()) {
                    case 306:
                        return KeyEvent.KEYCODE_BUTTON_X;
                    case 307:
                        return KeyEvent.KEYCODE_BUTTON_Y;
                    case 308:
                        return KeyEvent.KEYCODE_BUTTON_L1;
                    case 309:
                        return KeyEvent.KEYCODE_BUTTON_R1;
                    case 310:
                        return KeyEvent.KEYCODE_BUTTON_SELECT;
                    case 311:
                        return KeyEvent.KEYCODE_BUTTON_START;
                    case 312:
                        return KeyEvent.KEYCODE_BUTTON_THUMBL;
                    case 313:
                        return KeyEvent.KEYCODE_BUTTON_THUMBR;
                }
            } else if (searchSwitchPad) {
                switch (event.getScanCode()) {
                    case 304:
                        return KeyEvent.KEYCODE_BUTTON_A;
                    case 305:
                        return KeyEvent.KEYCODE_BUTTON_B;
                    case 306:
                        return KeyEvent.KEYCODE_BUTTON_X;
                    case 307:
                        return KeyEvent.KEYCODE_BUTTON_Y;
                    case 308:
                        return KeyEvent.KEYCODE_BUTTON_L1;
                    case 309:
                        return KeyEvent.KEYCODE_BUTTON_R1;
                    case 310:
                        return KeyEvent.KEYCODE_BUTTON_L2;
                    case 311:
                        return KeyEvent.KEYCODE_BUTTON_R2;
                    case 312:
                        return KeyEvent.KEYCODE_BUTTON_SELECT;
                    case 313:
                        return KeyEvent.KEYCODE_BUTTON_START;
                    case 314:
                        return KeyEvent.KEYCODE_BUTTON_THUMBL;
                    case 315:
                        return KeyEvent.KEYCODE_BUTTON_THUMBR;
                }
            }
        }
        // Reached when no device matches, or when the scan code is not in the chosen table.
        return keyCode;
    }

    /**
     * Both the gamepad and the joystick source bits must be present; a device with only one of
     * them is not counted.
     */
    public boolean isGameController(InputDevice dev) {
        int sources = dev.getSources();
        // ゲームパッドか
        if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                && ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
            return true;
        }
        return false;
    }

    /**
     * setInitFrg and getInitFrg only store and return the flag; initKeyData is the only other
     * place that changes it.
     */
    public void setInitFrg() {
        m_initFrg = true;
    }

    public boolean getInitFrg() {
        return m_initFrg;
    }

    /**
     * Only the four D-pad directions count, so KEYCODE_DPAD_CENTER returns false.
     */
    boolean isDirectionKey(int keyCode){
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
        }
        return false;
    }

    /**
     * GC_PLAYER_NONE and GC_PLAYER_MAX bracket the four player values, so GC_PLAYER_01 through
     * GC_PLAYER_04 have ordinals 1 to 4 and GC_PLAYER_MAX has ordinal 5.
     */
    enum GC_PLAYER_ID {
        GC_PLAYER_NONE,
        GC_PLAYER_01,
        GC_PLAYER_02,
        GC_PLAYER_03,
        GC_PLAYER_04,
        GC_PLAYER_MAX,
    }
}
