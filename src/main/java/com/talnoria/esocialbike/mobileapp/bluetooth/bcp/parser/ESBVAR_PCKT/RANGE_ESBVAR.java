/*
 * Fixed MIN and MAX bounds for values carried in ESBVAR packets, grouped into peripheral status,
 * GPS status and satellite info. Each bound is a shared static object of a wrapper type. The final
 * modifier fixes only the reference, and the byte and unsigned wrappers expose setValue, so
 * changing one of these objects would change the bound for every user.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.INT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;

/**
 * Data Ranges to limit all the variables contained in ESBVAR packet.
 */
public final class RANGE_ESBVAR {

    /* [PERIPHERALSTATUS_T] */

    public final static BYTE_T NUMCELLS_MIN = new BYTE_T((short) 0);
    /**
     * The first two limits use BYTE_T while LED intensity uses UINT8_T, so a check should use the
     * wrapper that matches the field it limits.
     */
    public final static BYTE_T NUMCELLS_MAX = new BYTE_T((short) 20);
    public final static BYTE_T ASSISTLEVEL_MIN = new BYTE_T((short) 0);
    public final static BYTE_T ASSISTLEVEL_MAX = new BYTE_T((short) 10);
    public final static UINT8_T LEDINTENSITY_MIN = new UINT8_T((short) 0);
    public final static UINT8_T LEDINTENSITY_MAX = new UINT8_T((short) 100);

    /* [GPSSTATUS_T] */

    public final static INT32_T LATITUDE_MIN = new INT32_T(-90000000);
    /**
     * Latitude and longitude bounds are symmetric around zero, and the longitude span is twice the
     * latitude span: 180000000 against 90000000 on each side.
     */
    public final static INT32_T LATITUDE_MAX = new INT32_T(90000000);
    public final static INT32_T LONGITUDE_MIN = new INT32_T(-180000000);
    public final static INT32_T LONGITUDE_MAX = new INT32_T(180000000);
    public final static INT32_T ALTITUDE_MIN = new INT32_T(-99999);
    public final static INT32_T ALTITUDE_MAX = new INT32_T(99999);
    public final static UINT16_T HDOP_MIN = new UINT16_T(0);
    /**
     * The HDOP, speed and direction bounds are UINT16_T with a minimum of 0; the largest, 9999 for
     * speed, fits within 16 bits.
     */
    public final static UINT16_T HDOP_MAX = new UINT16_T(999);
    public final static BYTE_T FIXSATELLITESNUM_MIN = new BYTE_T((short) 0);
    public final static BYTE_T FIXSATELLITESNUM_MAX = new BYTE_T((short) 99);
    public final static UINT16_T SPEEDOVERGROUND_MIN = new UINT16_T(0);
    public final static UINT16_T SPEEDOVERGROUND_MAX = new UINT16_T(9999);
    public final static UINT16_T DIRECTION_MIN = new UINT16_T(0);
    public final static UINT16_T DIRECTION_MAX = new UINT16_T(3600);

    /* [SATELLITE_INFO_T] */

    public final static UINT8_T PRNNUM_MIN = new UINT8_T((short) 0);
    /**
     * PRN number and SNR share the range 0 to 99, the same upper bound as the fix satellite count
     * above.
     */
    public final static UINT8_T PRNNUM_MAX = new UINT8_T((short) 99);
    public final static UINT8_T SNR_MIN = new UINT8_T((short) 0);
    public final static UINT8_T SNR_MAX = new UINT8_T((short) 99);
}
