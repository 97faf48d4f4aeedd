/*
 * Reads the battery barcode map, which may arrive over several notifications. addResponse appends
 * each chunk to the stored response, and parse turns the whole buffer into a list of strings, a
 * trimmed byte copy and the first byte. save then copies the list and the first byte onto every
 * BatteryModelDataEntity in its argument and the list onto the current bike. parse must run before
 * save, since save skips every entity while barcodeMap is still null.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Command that allows to read the barcode, both the position and the serial of the cells, from
 * the battery.
 */
public class ReadBarcodeMapBleCommand extends AddonBleCommand<List<String>, List<Object>> {

    public static final String COMMAND_NAME = "GET_BARCODE_MAP";

    private Integer          barcodeFirstByte;
    private List<String>     barcodeMap;
    private byte[]           barcodeMapBytes;

    public ReadBarcodeMapBleCommand() {
        super();
        this.setName(COMMAND_NAME);
        this.setData(new byte[] {(byte) 0xF9});
        this.setWaitResponse(true);
    }

    @Override
    public void addResponse(byte[] response) {
        // ArrayUtils.addAll accepts a null first array, so the first chunk simply becomes the
        // whole response.
        this.setResponse(ArrayUtils.addAll(this.getResponse(), response));
    }

    public byte[] getBarcodeMapAsByteArray(){
        return barcodeMapBytes;
    }

    @Override
    public List<String> parse() {
        DataConversionHelper helper = new DataConversionHelper();
        byte[] auxBarcode = this.getResponse();

        barcodeMap = helper.fromSBByteArrayToBarcodeMap(auxBarcode);
        // An empty map stores a one-byte array instead of trimming the buffer.
        if(!barcodeMap.isEmpty()) barcodeMapBytes = helper.trimBarcodeMapByteArray(auxBarcode);
        else barcodeMapBytes = new byte[1];
        barcodeFirstByte = (int) auxBarcode[0];

        return barcodeMap;
    }

    @Override
    public void save(List<Object> savingData) {
        // Saves only when the buffer is one byte, or one byte plus whole 32-byte blocks: 65 bytes
        // gives 64 % 32 == 0 and saves, while 50 bytes gives 49 and is ignored.
        if (this.getResponse().length == 1 || (getResponse().length - 1) % 32 == 0)  {
            for (Object o : savingData) {
                if (o instanceof BatteryModelDataEntity) {
                    if (this.barcodeMap != null) {
                        ((BatteryModelDataEntity) o).setBarcodeMap(this.barcodeMap);
                        ((BatteryModelDataEntity) o).setBarcodeFirstByte(barcodeFirstByte);

                        // The bike is updated only when the user singleton has a current bike
                        // selected.
                        if (UserSingleton.get().getCurrentBike() != null)
                            UserSingleton.get().getCurrentBike().setBarCodeMap(this.barcodeMap);
                    }
                }
            }
        }
    }
}
