/*
 * Validates decoded packet fields one at a time against bounds held as constants in RANGE_ESBVAR.
 * Each numeric check compares the wrapper's getValue result with the field's MIN and MAX and
 * returns without changing anything when the value is in range. A value out of range throws
 * EXCEPTION_ESBVAR, whose Italian message names the field and carries the rejected value, so a
 * caller stops at the first bad field. The LED colour check is the exception to this pattern: it
 * tests the enum's position, not a numeric range.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.INT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;

public final class ESBVAR_CHK_VAR {
	/**
	 * Both bounds are inclusive: a value equal to ALTITUDE_MIN or ALTITUDE_MAX passes, and only a
	 * value strictly outside them throws. Every numeric check below follows this pattern with its
	 * own MIN and MAX pair.
	 */
	public static void CheckAltitude(INT32_T Altitude)
			throws EXCEPTION_ESBVAR {
		if ((Altitude.getValue() < RANGE_ESBVAR.ALTITUDE_MIN
				.getValue())
				|| (Altitude.getValue() > RANGE_ESBVAR.ALTITUDE_MAX
						.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile Altitude : "
							+ Altitude.getValue());
	}

	/**
	 * The level is only tested, never clamped, so a caller that wants a usable level after a
	 * failure must choose one itself.
	 */
	public static void CheckAssistLevel(BYTE_T AssistLevel)
			throws EXCEPTION_ESBVAR {
		if ((AssistLevel.getValue() < RANGE_ESBVAR.ASSISTLEVEL_MIN
				.getValue())
				|| (AssistLevel.getValue() > RANGE_ESBVAR.ASSISTLEVEL_MAX
						.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile AssistLevel : "
							+ AssistLevel.getValue());
	}

	public static void CheckDirection(UINT16_T Direction)
			throws EXCEPTION_ESBVAR {
		if ((Direction.getValue() < RANGE_ESBVAR.DIRECTION_MIN
				.getValue())
				|| (Direction.getValue() > RANGE_ESBVAR.DIRECTION_MAX
						.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile Direction : "
							+ Direction.getValue());
	}

	public static void CheckFixSatellitesNum(BYTE_T FixSatellitesNum)
			throws EXCEPTION_ESBVAR {
		if ((FixSatellitesNum.getValue() < RANGE_ESBVAR.FIXSATELLITESNUM_MIN
				.getValue())
				|| (FixSatellitesNum.getValue() > RANGE_ESBVAR.FIXSATELLITESNUM_MAX
						.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile FixSatellitesNum : "
							+ FixSatellitesNum.getValue());
	}

	public static void CheckHDOP(UINT16_T HDOP) throws EXCEPTION_ESBVAR {
		if ((HDOP.getValue() < RANGE_ESBVAR.HDOP_MIN.getValue())
				|| (HDOP.getValue() > RANGE_ESBVAR.HDOP_MAX.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile HDOP : "
							+ HDOP.getValue());
	}

	public static void CheckLatitude(INT32_T Latitude)
			throws EXCEPTION_ESBVAR {
		if ((Latitude.getValue() < RANGE_ESBVAR.LATITUDE_MIN
				.getValue())
				|| (Latitude.getValue() > RANGE_ESBVAR.LATITUDE_MAX
						.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile Latitude : "
							+ Latitude.getValue());
	}

	/**
	 * The colour is judged by its ordinal, its position in LED_COLOR_TE, and not by a range
	 * constant: ordinals 0 to 4 pass, and any later constant, such as ordinal 5, throws.
	 */
	public static void CheckLedColor(TYPE_ESBVAR.LED_COLOR_TE LedColor)
			throws EXCEPTION_ESBVAR {
		// only the first five colours are accepted
		int ordinal = LedColor.ordinal();
		if (ordinal != 0 && ordinal != 1 && ordinal != 2 && ordinal != 3
				&& ordinal != 4)
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile LedColor  : "
							+ LedColor);
	}

	public static void CheckLedIntensity(UINT8_T LedIntensity)
			throws EXCEPTION_ESBVAR {
		if ((LedIntensity.getValue() < RANGE_ESBVAR.LEDINTENSITY_MIN
				.getValue())
				|| (LedIntensity.getValue() > RANGE_ESBVAR.LEDINTENSITY_MAX
						.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile LedIntensity : "
							+ LedIntensity.getValue());
	}

	public static void CheckLongitude(INT32_T Longitude)
			throws EXCEPTION_ESBVAR {
		if ((Longitude.getValue() < RANGE_ESBVAR.LONGITUDE_MIN
				.getValue())
				|| (Longitude.getValue() > RANGE_ESBVAR.LONGITUDE_MAX
						.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile Longitude : "
							+ Longitude.getValue());
	}

	public static void CheckNumCells(BYTE_T NumCells)
			throws EXCEPTION_ESBVAR {
		if ((NumCells.getValue() < RANGE_ESBVAR.NUMCELLS_MIN
				.getValue())
				|| (NumCells.getValue() > RANGE_ESBVAR.NUMCELLS_MAX
						.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile NumCells : "
							+ NumCells.getValue());
	}

	/**
	 * The PRN number and SNR checks each take a UINT8_T and apply the same inclusive MIN and MAX
	 * test, reporting the raw value that failed.
	 */
	public static void CheckPrnNum(UINT8_T PrnNum)
			throws EXCEPTION_ESBVAR {
		if ((PrnNum.getValue() < RANGE_ESBVAR.PRNNUM_MIN.getValue())
				|| (PrnNum.getValue() > RANGE_ESBVAR.PRNNUM_MAX.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile PrnNum : "
							+ PrnNum.getValue());
	}

	public static void CheckSnr(UINT8_T Snr) throws EXCEPTION_ESBVAR {
		if ((Snr.getValue() < RANGE_ESBVAR.SNR_MIN.getValue())
				|| (Snr.getValue() > RANGE_ESBVAR.SNR_MAX.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile Snr : "
							+ Snr.getValue());
	}

	/**
	 * Like every check here, this method has no return value, so a caller learns of success only
	 * because no exception is thrown.
	 */
	public static void CheckSpeedOverGround(UINT16_T SpeedOverGround)
			throws EXCEPTION_ESBVAR {
		if ((SpeedOverGround.getValue() < RANGE_ESBVAR.SPEEDOVERGROUND_MIN
				.getValue())
				|| (SpeedOverGround.getValue() > RANGE_ESBVAR.SPEEDOVERGROUND_MAX
						.getValue()))
			throw new EXCEPTION_ESBVAR(
					"Valore non valido per la variabile SpeedOverGround : "
							+ SpeedOverGround.getValue());
	}
}
