package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import org.apache.commons.lang3.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends the commands of the classic (RFCOMM) link and turns the answers into values for the
 * caller's handler. Reply codes: 1 value in obj, 3/4 connection problem, 5 command not
 * implemented by the bike, 6 no answer in time, 10 answer of the wrong length.
 */
public class CommandManager {
    private static final String TAG = CommandManager.class.getSimpleName();

    // Time the bike has to answer a command
    private static final long COMMAND_TIMEOUT = 5000;

    static final int REPLY_VALUE = 1;
    static final int REPLY_PROBLEM = 4;
    static final int REPLY_TIMEOUT = 6;

    /**
     * Timeout of the command in progress; every answer cancels it.
     */
    final CommandTimer timer = new CommandTimer();
    final DataConversionHelper dataConversionHelper = new DataConversionHelper();

    /**
     * Manager of the classic link the commands go through.
     */
    private BTConnectionManager btManager;

    public void setBtManager(BTConnectionManager btManager) {
        this.btManager = btManager;
    }

    public static boolean checkCorrectLength(byte[] data, int length) {
        return FormatUtils.checkCorrectLength(data, length);
    }

    /**
     * Sends the authentication key; the bike's answer is reported to the handler as what 1, a
     * missing answer as what 4.
     */
    public void authenticate(Handler handler) throws InterruptedException {
        if (BTConnectionManager.getConnectedThread() == null) {
            // The connected thread is started asynchronously: give it time, so that the answer
            // comes to the handler set below
            Thread.sleep(300);
        }
        timer.start(handler, REPLY_PROBLEM);
        try {
            BTConnectionManager.write(BTConnectionManager.AUTHENTICATION_KEY, new AuthenticationHandler(this, handler), null);
        } catch (UnsupportedEncodingException e) {
            TalnoriaLogger.logError(TAG, "Authentication key not encodable", e);
            timer.cancel();
            handler.obtainMessage(REPLY_PROBLEM).sendToTarget();
        }
    }

    /**
     * Sends the command with the given hex code (see {@link BTCommands}), followed by the
     * parameter bytes if any. The converted answer goes to replyHandler.
     */
    public void sendCommand(String code, byte[] parameter, Handler replyHandler) throws InterruptedException {
        byte[] command = ArrayUtils.addAll(new byte[]{(byte) Integer.parseInt(code, 16)}, parameter);
        timer.start(replyHandler, REPLY_TIMEOUT);
        try {
            BTConnectionManager.write(code, createResponseHandler(code, replyHandler), command);
        } catch (UnsupportedEncodingException e) {
            // Only the authentication key is encoded as text
            TalnoriaLogger.logError(TAG, BTConnectionManager.EXCEPTION_OCCURRED, e);
        }
    }

    private Handler createResponseHandler(String code, Handler replyHandler) {
        switch (code.toLowerCase(Locale.ROOT)) {
            case BTCommands.GET_BATTERY_SERIAL_COMMAND_STRING:
            case BTCommands.GET_BATTERY_MANUFACTURER_COMMAND_STRING:
            case BTCommands.GET_BATTERY_MODEL_COMMAND_STRING:
            case BTCommands.GET_DEVICE_CHEMISTRY_COMMAND_STRING:
            case BTCommands.GET_FIRMWARE_VERSION_COMMAND_STRING:
            case BTCommands.GET_MANUFACTURER_DATE_COMMAND_STRING:
            case BTCommands.GET_DESIGN_CAPACITY_COMMAND_STRING:
            case BTCommands.GET_DESIGN_VOLTAGE_COMMAND_STRING:
            case BTCommands.GET_BARCODE_MAP_COMMAND_STRING:
                return new ValueResponseHandler(this, code.toLowerCase(Locale.ROOT), replyHandler);
            case BTCommands.GET_TEMPERATURE_COMMAND_STRING:
                return new LengthCheckedResponseHandler(this, replyHandler, 2);
            default:
                return new CommandResponseHandler(this, replyHandler);
        }
    }

    /**
     * Forwards the answer to the authentication to the caller.
     */
    private static class AuthenticationHandler extends Handler {
        final CommandManager commandManager;
        final Handler replyHandler;

        AuthenticationHandler(CommandManager commandManager, Handler replyHandler) {
            super(Looper.getMainLooper());
            this.commandManager = commandManager;
            this.replyHandler = replyHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            commandManager.timer.cancel();
            replyHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
        }
    }

    /**
     * Converts the answer of the battery identity commands: serial as bytes, texts as String,
     * manufacture date as "yyyy-MM-dd", design capacity (Ah) and voltage (V) as Float, barcode
     * map as a list of String. The barcode map may arrive in several chunks.
     */
    private static class ValueResponseHandler extends Handler {
        final CommandManager commandManager;
        final String code;
        final Handler replyHandler;
        private byte[] received;

        ValueResponseHandler(CommandManager commandManager, String code, Handler replyHandler) {
            super(Looper.getMainLooper());
            this.commandManager = commandManager;
            this.code = code;
            this.replyHandler = replyHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1) {
                commandManager.timer.cancel();
                // Connection problems are passed on as they are
                if (msg.what == 3 || msg.what == 4) {
                    replyHandler.obtainMessage(msg.what).sendToTarget();
                }
                return;
            }

            received = ArrayUtils.addAll(received, (byte[]) msg.obj);
            if (BTCommands.GET_BARCODE_MAP_COMMAND_STRING.equals(code) && received.length < 1 + (received[0] & 0xFF)) {
                // wait for the rest of the map
                return;
            }
            commandManager.timer.cancel();

            DataConversionHelper helper = commandManager.dataConversionHelper;
            if (!helper.isCommandImplemented(received)) {
                replyHandler.sendEmptyMessage(5);
                return;
            }

            Object value;
            switch (code) {
                case BTCommands.GET_BATTERY_SERIAL_COMMAND_STRING:
                    value = received;
                    break;
                case BTCommands.GET_MANUFACTURER_DATE_COMMAND_STRING:
                    if (!checkCorrectLength(received, 2)) {
                        replyHandler.sendEmptyMessage(10);
                        return;
                    }
                    Date date = helper.fromByteArrayToManufacturerDate(received);
                    value = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
                    break;
                case BTCommands.GET_DESIGN_CAPACITY_COMMAND_STRING:
                case BTCommands.GET_DESIGN_VOLTAGE_COMMAND_STRING:
                    if (!checkCorrectLength(received, 2)) {
                        replyHandler.sendEmptyMessage(10);
                        return;
                    }
                    value = DataConversionHelper.fromLSBByteArrayToUnsignedFloat(received, false,
                            BTCommands.GET_DESIGN_CAPACITY_COMMAND_STRING.equals(code));
                    break;
                case BTCommands.GET_BARCODE_MAP_COMMAND_STRING:
                    value = helper.fromSBByteArrayToBarcodeMap(received);
                    break;
                default:
                    value = helper.bleFromByteArrayToString(received);
                    break;
            }
            replyHandler.obtainMessage(REPLY_VALUE, value).sendToTarget();
        }
    }

    /**
     * Reports a missing answer to the handler of the command, unless cancelled before.
     */
    static class CommandTimer {
        private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        private Runnable timeout;

        synchronized void start(final Handler replyHandler, final int what) {
            cancel();
            timeout = () -> replyHandler.obtainMessage(what).sendToTarget();
            timeoutHandler.postDelayed(timeout, COMMAND_TIMEOUT);
        }

        synchronized void cancel() {
            if (timeout != null) {
                timeoutHandler.removeCallbacks(timeout);
                timeout = null;
            }
        }
    }

    /**
     * Controller group 0x6C: speed limits (km/h), temperature protection limit (°C), power limit (W).
     */
    public static class ControllerGroup6C {
        public Float bikeSpeedLimit;
        public Float bikeBoostSpeedLimit;
        public Float temperatureProtectionLimit;
        public Float powerLimit;

        public void setBikeSpeedLimit(Float bikeSpeedLimit) {
            this.bikeSpeedLimit = bikeSpeedLimit;
        }

        public void setBikeBoostSpeedLimit(Float bikeBoostSpeedLimit) {
            this.bikeBoostSpeedLimit = bikeBoostSpeedLimit;
        }

        public void setTemperatureProtectionLimit(Float temperatureProtectionLimit) {
            this.temperatureProtectionLimit = temperatureProtectionLimit;
        }

        public void setPowerLimit(Float powerLimit) {
            this.powerLimit = powerLimit;
        }
    }

    /**
     * Controller group 0x6D: static current limits.
     */
    public static class ControllerGroup6D {
        public Integer upperLimitStaticCurrent;
        public Integer lowerLimitStaticCurrent;

        public Integer getUpperLimitStaticCurrent() {
            return upperLimitStaticCurrent;
        }

        public void setUpperLimitStaticCurrent(Integer upperLimitStaticCurrent) {
            this.upperLimitStaticCurrent = upperLimitStaticCurrent;
        }

        public Integer getLowerLimitStaticCurrent() {
            return lowerLimitStaticCurrent;
        }

        public void setLowerLimitStaticCurrent(Integer lowerLimitStaticCurrent) {
            this.lowerLimitStaticCurrent = lowerLimitStaticCurrent;
        }
    }

    /**
     * Controller group 0x6E: wheel circumference (mm) and start speed of the assistance (km/h).
     */
    public static class ControllerGroup6E {
        public Float wheelCircumference;
        public Float startSpeedAssistance;

        public void setWheelCircumference(Float wheelCircumference) {
            this.wheelCircumference = wheelCircumference;
        }

        public void setStartSpeedAssistance(Float startSpeedAssistance) {
            this.startSpeedAssistance = startSpeedAssistance;
        }
    }

    /**
     * Controller group 0x75: motor current limits, phase angle (degrees) and magnets quantity.
     */
    public static class ControllerGroup75 {
        private Integer motorInputCurrentLimit;
        private Integer motorOutputCurrentLimit;
        private Float motorPhaseAngle;
        private Integer motorMagnetsQuantity;

        public Integer getMotorInputCurrentLimit() {
            return motorInputCurrentLimit;
        }

        public void setMotorInputCurrentLimit(Integer motorInputCurrentLimit) {
            this.motorInputCurrentLimit = motorInputCurrentLimit;
        }

        public Integer getMotorOutputCurrentLimit() {
            return motorOutputCurrentLimit;
        }

        public void setMotorOutputCurrentLimit(Integer motorOutputCurrentLimit) {
            this.motorOutputCurrentLimit = motorOutputCurrentLimit;
        }

        public Float getMotorPhaseAngle() {
            return motorPhaseAngle;
        }

        public void setMotorPhaseAngle(Float motorPhaseAngle) {
            this.motorPhaseAngle = motorPhaseAngle;
        }

        public Integer getMotorMagnetsQuantity() {
            return motorMagnetsQuantity;
        }

        public void setMotorMagnetsQuantity(Integer motorMagnetsQuantity) {
            this.motorMagnetsQuantity = motorMagnetsQuantity;
        }
    }
}
