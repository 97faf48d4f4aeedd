package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_PCKT.BCP_PCKT;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

/**
 *
 * La classe {@code BCP_PCKT} mette a disposizione dei nicrofunctionzioni di I/O atomiche
 * su pacchetti BCP.
 *
 */
public final class BCP_PCKT {

	/**
	 * Legge un byte da un frame e ne memorizza il valore su Value; L'offset (Offset) viene
	 * incrementato durante l'esecuzione del microfunctionzione.
	 * 
	 * @param Frame  Array di byte dal quale prelevare il valore del byte.
	 * @param Offset offset nel frame alla quale risiede il byte da prelevare.
	 * @param Value  Variabile nella quale ritornare il valore del byte.
	 */
	public static void BCP_PCKT_ReadByteFromByteBuff(byte[] Frame, UINT32_T Offset, BYTE_T Value) {
		// The caller's Offset is written back only after the array access succeeds. Reading past
		// the end of Frame therefore throws ArrayIndexOutOfBoundsException and leaves Offset
		// unchanged. The mask turns the signed Java byte into 0 to 255, so byte -1 becomes 255.
		UINT32_T i = new UINT32_T(0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		// Recupero dal buffer il byte all'offset i
		Value.setValue((short) (Frame[(int) i.getValue()] & 0xFF));

		// Incremento i per puntare al prossimo elemento del buffer

		i.setValue(i.getValue() + 1);
		// Ridò all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());
	}

	/**
	 * Legge un DWORD (quattro byte) da un frame secondo la modalità Big Endian e ne
	 * memorizza il valore su Value. L'offset (Offset) viene incrementato durante
	 * l'esecuzione del microfunctionzione.
	 * 
	 * @param Frame  Array di byte dal quale prelevare il valore del DWORD.
	 * @param Offset offset nel frame alla quale risiede il DWORD da prelevare.
	 * @param Value  Variabile nella quale ritornare il valore del DWORD.
	 */
	public static void BCP_PCKT_ReadDWordFromByteBuffBE(byte[] Frame, UINT32_T Offset, DWORD_T Value) {
		// Both words are read through the same i, so the first call must fetch the high word.
		// Example: bytes 0x12 0x34 0x56 0x78 give 0x12345678 and Offset grows by 4.
		WORD_T WordHigh = new WORD_T(0);
		WORD_T WordLow = new WORD_T(0);
		DWORD_T DWValue = new DWORD_T(0);
		UINT32_T i = new UINT32_T(0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		// Recupero dal buffer la Word più significativa all'offset i
		BCP_PCKT_ReadWordFromByteBuffBE(Frame, i, WordHigh);
		// Recupero dal buffer la Word meno significativa all' offset i
		BCP_PCKT_ReadWordFromByteBuffBE(Frame, i, WordLow);

		DWValue.setWordH(WordHigh);
		DWValue.setWordL(WordLow);
		Value.setValue(DWValue.getValue());
		// Invio all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}

	/**
	 * Legge un DWORD (quattro byte) da un frame secondo la modalità Little Endian e
	 * ne memorizza il valore su Value. L'offset (Offset) viene incrementato durante
	 * l'esecuzione del microfunctionzione.
	 * 
	 * @param Frame  Array di byte dal quale prelevare il valore del DWORD.
	 * @param Offset offset nel frame alla quale risiede il DWORD da prelevare.
	 * @param Value  Variabile nella quale ritornare il valore del DWORD.
	 */
	public static void BCP_PCKT_ReadDWordFromByteBuffLE(byte[] Frame, UINT32_T Offset, DWORD_T Value) {
		// The low word comes first in the frame: bytes 0x78 0x56 0x34 0x12 give 0x12345678 and
		// Offset grows by 4.
		WORD_T WordHigh = new WORD_T(0);
		WORD_T WordLow = new WORD_T(0);
		DWORD_T DWValue = new DWORD_T(0);
		UINT32_T i = new UINT32_T(0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		// Recupero dal buffer la Word meno significativa all'offset i
		BCP_PCKT_ReadWordFromByteBuffLE(Frame, i, WordLow);
		// Recupero dal buffer la Word più significativa all' offset i
		BCP_PCKT_ReadWordFromByteBuffLE(Frame, i, WordHigh);

		DWValue.setWordL(WordLow);
		DWValue.setWordH(WordHigh);

		Value.setValue(DWValue.getValue());
		// Invio all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}

	/**
	 * Legge un DWORD (tre byte) da un frame secondo la modalità Big Endian e ne
	 * memorizza il valore su Value. L'offset (Offset) viene incrementato durante
	 * l'esecuzione del microfunctionzione.
	 * 
	 * @param Frame  Array di byte dal quale prelevare il valore del DWORD.
	 * @param Offset offset nel frame alla quale risiede il DWORD da prelevare.
	 * @param Value  Variabile nella quale ritornare il valore del DWORD.
	 */
	public static void BCP_PCKT_ReadSmallDWordFromByteBuffBE(byte[] Frame, UINT32_T Offset, DWORD_T Value) {
		// Only three bytes are consumed. The first one goes into the low byte of the high word,
		// whose high byte is left at the 0 it was built with. Example: bytes 0x12 0x34 0x56 give
		// 0x00123456 and Offset grows by 3.
		BYTE_T ByteHigh = new BYTE_T((short) 0);
		WORD_T WordHigh = new WORD_T(0);
		WORD_T WordLow = new WORD_T(0);
		DWORD_T DWValue = new DWORD_T(0);

		UINT32_T i = new UINT32_T(0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		// Recupero dal buffer il byte più significativo all'offset i
		BCP_PCKT_ReadByteFromByteBuff(Frame, i, ByteHigh);
		// Recupero dal buffer la Word meno significativa all'offset i
		BCP_PCKT_ReadWordFromByteBuffBE(Frame, i, WordLow);

		// Putting the byte in the low half of WordHigh places it in bits 16 to 23 of the result.
		WordHigh.setByteL(ByteHigh);
		DWValue.setWordH(WordHigh);

		DWValue.setWordL(WordLow);
		Value.setValue(DWValue.getValue());

		// Invio all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}

	/**
	 * Legge un DWORD (tre byte) da un frame secondo la modalità Little Endian e ne
	 * memorizza il valore su Value. L'offset (Offset) viene incrementato durante
	 * l'esecuzione del microfunctionzione.
	 * 
	 * @param Frame  Array di byte dal quale prelevare il valore del DWORD.
	 * @param Offset offset nel frame alla quale risiede il DWORD da prelevare.
	 * @param Value  Variabile nella quale ritornare il valore del DWORD.
	 */
	public static void BCP_PCKT_ReadSmallDWordFromByteBuffLE(byte[] Frame, UINT32_T Offset, DWORD_T Value) {
		// This is the little endian three-byte form. Bytes 0x56 0x34 0x12 give 0x00123456 and
		// Offset grows by 3. The top byte of the result comes from WordHigh's high byte, left at
		// its initial 0.
		WORD_T WordHigh = new WORD_T(0);
		WORD_T WordLow = new WORD_T(0);
		DWORD_T DWValue = new DWORD_T(0);
		UINT32_T i = new UINT32_T(0);

		BYTE_T ByteHigh = new BYTE_T((short) 0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		// Recupero dal buffer la Word meno significativa all'offset i
		BCP_PCKT_ReadWordFromByteBuffLE(Frame, i, WordLow);
		// Recupero dal buffer il byte più significativo all' offset i
		BCP_PCKT_ReadByteFromByteBuff(Frame, i, ByteHigh);

		DWValue.setWordL(WordLow);
		// imposto il byte più significativo nella Word che andrà nella parte alta della
		// DWORD
		WordHigh.setByteL(ByteHigh);
		DWValue.setWordH(WordHigh);

		Value.setValue(DWValue.getValue());
		// Invio all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}

	/**
	 * Legge una WORD (due byte) da un frame secondo la modalità Big Endian e ne
	 * memorizza il valore su Value. L'offset (Offset) viene incrementato durante
	 * l'esecuzione del microfunctionzione.
	 * 
	 * @param Frame  Array di byte dal quale prelevare il valore del WORD.
	 * @param Offset offset nel frame alla quale risiede il WORD da prelevare.
	 * @param Value  Variabile nella quale ritornare il valore del WORD.
	 */
	public static void BCP_PCKT_ReadWordFromByteBuffBE(byte[] Frame, UINT32_T Offset, WORD_T Value) {
		// Each multi-byte reader advances a private copy i and copies it back only at the very
		// end. A frame that is too short therefore throws partway, with the caller's Offset still
		// at its starting value. Example: bytes 0x12 0x34 give 0x1234 and Offset grows by 2.
		BYTE_T ByteHigh = new BYTE_T((short) 0);
		BYTE_T ByteLow = new BYTE_T((short) 0);
		WORD_T WordPtr = new WORD_T(0);
		UINT32_T i = new UINT32_T(0);
		// Copio locamente l'offset ricevuto dall'esterno
		// in modo da modificarlo senza influire
		// all'esterno
		i.setValue(Offset.getValue());

		// Recupero i singoli byte facendomi passare l'offset locale
		BCP_PCKT_ReadByteFromByteBuff(Frame, i, ByteHigh);
		// Both calls advance the same i, so their order alone sets the byte order.
		BCP_PCKT_ReadByteFromByteBuff(Frame, i, ByteLow);

		WordPtr.setByteH(ByteHigh);
		WordPtr.setByteL(ByteLow);

		Value.setValue(WordPtr.getValue());

		// Rimando all'esterno un offset aggiornato
		// all'ultimo byte letto
		Offset.setValue(i.getValue());
	}

	/**
	 * Legge una WORD (due byte) da un frame secondo la modalità Little Endian e ne
	 * memorizza il valore su Value. L'offset (Offset) viene incrementato durante
	 * l'esecuzione del microfunctionzione.
	 * 
	 * @param Frame  Array di byte dal quale prelevare il valore del WORD.
	 * @param Offset offset nel frame alla quale risiede il WORD da prelevare.
	 * @param Value  Variabile nella quale ritornare il valore del WORD.
	 */
	public static void BCP_PCKT_ReadWordFromByteBuffLE(byte[] Frame, UINT32_T Offset, WORD_T Value) {
		// In little endian the low byte comes first: bytes 0x34 0x12 give 0x1234 and Offset grows
		// by 2.
		BYTE_T ByteHigh = new BYTE_T((short) 0);
		BYTE_T ByteLow = new BYTE_T((short) 0);
		WORD_T WordPtr = new WORD_T(0);
		UINT32_T i = new UINT32_T(0);
		// Copio locamente l'offset ricevuto dall'esterno
		// in modo da modificarlo senza influire
		// all'esterno
		i.setValue(Offset.getValue());

		// Recupero i singoli byte facendomi passare l'offset locale
		BCP_PCKT_ReadByteFromByteBuff(Frame, i, ByteLow);
		BCP_PCKT_ReadByteFromByteBuff(Frame, i, ByteHigh);

		WordPtr.setByteL(ByteLow);
		WordPtr.setByteH(ByteHigh);

		Value.setValue(WordPtr.getValue());

		// Rimando all'esterno un offset aggiornato
		// all'ultimo byte letto
		Offset.setValue(i.getValue());
	}

	/**
	 * Scrive un byte su un frame ad un certo offset. L'offset (Offset) viene
	 * incrementato durante l'esecuzione del microfunctionzione.
	 * 
	 * @param Value  Variabile che contiene il byte da scrivere su Frame.
	 * @param Frame  Array di byte sul quale scrivere il valore del byte.
	 * @param Offset offset nel frame alla quale scrivere il byte.
	 */
	public static void BCP_PCKT_WriteByteToByteBuff(BYTE_T Value, byte[] Frame, UINT32_T Offset) {
		// As in the reader, Offset moves only after the store succeeds. The cast keeps only the
		// low 8 bits, so 0xAB (171) is stored as the Java byte -85 (171 - 256).
		UINT32_T i = new UINT32_T(0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		// Scrivo nel buffer il byte all'offset i
		Frame[(int) i.getValue()] = ((byte) Value.getValue());

		// Incremento i per puntare al prossimo elemento del buffer
		i.setValue(i.getValue() + 1);

		// Ridò all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}

	/**
	 * Scrive un DWORD (quattro byte) secondo la modalità Big Endian su un frame ad
	 * un certo offset. L'offset (Offset) viene incrementato durante l'esecuzione
	 * del microfunctionzione.
	 * 
	 * @param Value  Variabile che contiene il DWORD da scrivere su Frame.
	 * @param Frame  Array di byte sul quale scrivere il valore del DWORD.
	 * @param Offset offset nel frame alla quale scrivere il DWORD.
	 */
	public static void BCP_PCKT_WriteDWordToByteBuffBE(DWORD_T Value, byte[] Frame, UINT32_T Offset) {
		// Four bytes are written, high word first: 0x12345678 becomes 0x12 0x34 0x56 0x78 and
		// Offset grows by 4. If Frame is too short, the bytes that fit are already written when
		// the exception is thrown, but Offset keeps its starting value.
		WORD_T WordHigh = new WORD_T(0);
		WORD_T WordLow = new WORD_T(0);
		UINT32_T i = new UINT32_T(0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		// 1- Scrivo la Word più significativa
		WordHigh = Value.getWordH();

		// Scrivo la Word più significativa all'offset i
		BCP_PCKT_WriteWordToByteBuffBE(WordHigh, Frame, i);

		// 2- Scrivo la Word meno significativa
		WordLow = Value.getWordL();

		// Scrivo la Word meno significativa all'offset i
		BCP_PCKT_WriteWordToByteBuffBE(WordLow, Frame, i);

		// Invio all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}

	/**
	 * Scrive un DWORD (quattro byte) secondo la modalità Little Endian su un frame
	 * ad un certo offset. L'offset (Offset) viene incrementato durante l'esecuzione
	 * del microfunctionzione.
	 * 
	 * @param Value  Variabile che contiene il DWORD da scrivere su Frame.
	 * @param Frame  Array di byte sul quale scrivere il valore del DWORD.
	 * @param Offset offset nel frame alla quale scrivere il DWORD.
	 */
	public static void BCP_PCKT_WriteDWordToByteBuffLE(DWORD_T Value, byte[] Frame, UINT32_T Offset) {

		// The low word goes first: 0x12345678 becomes 0x78 0x56 0x34 0x12 and Offset grows by 4.
		WORD_T WordHigh = new WORD_T(0);
		WORD_T WordLow = new WORD_T(0);
		UINT32_T i = new UINT32_T(0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		// 1- Scrivo la Word meno significativa
		WordLow = Value.getWordL();

		// Scrivo la Word meno significativa all'offset i
		BCP_PCKT_WriteWordToByteBuffLE(WordLow, Frame, i);

		// 2- Scrivo la Word più significativa
		WordHigh = Value.getWordH();

		// Scrivo la Word più significativa all'offset i
		BCP_PCKT_WriteWordToByteBuffLE(WordHigh, Frame, i);

		// Invio all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}

	/**
	 * Scrive un DWORD (tre byte) secondo la modalità Big Endian su un frame ad un
	 * certo offset. L'offset (Offset) viene incrementato durante l'esecuzione del
	 * microfunctionzione.
	 * 
	 * @param Value  Variabile che contiene il DWORD da scrivere su Frame.
	 * @param Frame  Array di byte sul quale scrivere il valore del DWORD.
	 * @param Offset offset nel frame alla quale scrivere il DWORD.
	 */
	public static void BCP_PCKT_WriteSmallDWordToByteBuffBE(DWORD_T Value, byte[] Frame, UINT32_T Offset) {
		// Only three bytes go out and the top byte of Value is dropped. So 0xAA123456 is written
		// as 0x12 0x34 0x56 and reads back as 0x00123456. Offset grows by 3.
		WORD_T WordHigh = new WORD_T(0);
		WORD_T WordLow = new WORD_T(0);
		UINT32_T i = new UINT32_T(0);
		BYTE_T ByteHighLOW = new BYTE_T((short) 0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		// 1- Scrivo il Byte più significativo
		WordHigh = Value.getWordH();
		// recupero il byte meno significativo della word più significativa
		ByteHighLOW = WordHigh.getByteL();

		// Scrivo il Byte più significativo all'offset i
		BCP_PCKT_WriteByteToByteBuff(ByteHighLOW, Frame, i);

		// 2- Scrivo la Word meno significativa
		WordLow = Value.getWordL();

		// Scrivo la Word meno significativa all'offset i
		BCP_PCKT_WriteWordToByteBuffBE(WordLow, Frame, i);

		// Invio all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}

	/**
	 * Scrive un DWORD (tre byte) secondo la modalità Little Endian su un frame ad
	 * un certo offset. L'offset (Offset) viene incrementato durante l'esecuzione
	 * del microfunctionzione.
	 * 
	 * @param Value  Variabile che contiene il DWORD da scrivere su Frame.
	 * @param Frame  Array di byte sul quale scrivere il valore del DWORD.
	 * @param Offset offset nel frame alla quale scrivere il DWORD.
	 */
	public static void BCP_PCKT_WriteSmallDWordToByteBuffLE(DWORD_T Value, byte[] Frame, UINT32_T Offset) {
		// This mirrors the big endian form: 0x00123456 is written as 0x56 0x34 0x12 and Offset
		// grows by 3.
		WORD_T WordHigh = new WORD_T(0);
		WORD_T WordLow = new WORD_T(0);
		UINT32_T i = new UINT32_T(0);
		BYTE_T ByteHighLOW = new BYTE_T((short) 0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		// 1- Scrivo la Word meno significativa
		WordLow = Value.getWordL();

		// Scrivo la Word meno significativa all'offset i
		BCP_PCKT_WriteWordToByteBuffLE(WordLow, Frame, i);

		// 2- Scrivo il Byte più significativo
		WordHigh = Value.getWordH();
		// recupero il byte meno significativo della word più significativa
		ByteHighLOW = WordHigh.getByteL();

		// Scrivo il Byte più significativo all'offset i
		BCP_PCKT_WriteByteToByteBuff(ByteHighLOW, Frame, i);

		// Invio all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}

	/**
	 * 
	 * Scrive una WORD (due byte) secondo la modalità Big Endian su un frame ad un
	 * certo offset. L'offset (Offset) viene incrementato durante l'esecuzione del
	 * microfunctionzione.
	 * 
	 * @param Value  Variabile che contiene la WORD da scrivere su Frame.
	 * @param Frame  Array di byte sul quale scrivere il valore del WORD.
	 * @param Offset offset nel frame alla quale scrivere la WORD.
	 */
	public static void BCP_PCKT_WriteWordToByteBuffBE(WORD_T Value, byte[] Frame, UINT32_T Offset) {
		// 0x1234 becomes 0x12 0x34 and Offset grows by 2.
		BYTE_T ByteHigh = new BYTE_T((short) 0);
		BYTE_T ByteLow = new BYTE_T((short) 0);
		UINT32_T i = new UINT32_T(0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		ByteHigh = Value.getByteH();
		ByteLow = Value.getByteL();

		// Scrivo il Byte più significativo
		BCP_PCKT_WriteByteToByteBuff(ByteHigh, Frame, i);
		// Scrivo il Byte meno significativo
		BCP_PCKT_WriteByteToByteBuff(ByteLow, Frame, i);

		// Invio all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}

	/**
	 * Scrive una WORD (due byte) secondo la modalità Little Endian su un frame ad
	 * un certo offset. L'offset (Offset) viene incrementato durante l'esecuzione
	 * del microfunctionzione.
	 * 
	 * @param Value  Variabile che contiene la WORD da scrivere su Frame.
	 * @param Frame  Array di byte sul quale scrivere il valore del WORD.
	 * @param Offset offset nel frame alla quale scrivere la WORD.
	 */
	public static void BCP_PCKT_WriteWordToByteBuffLE(WORD_T Value, byte[] Frame, UINT32_T Offset) {
		// 0x1234 becomes 0x34 0x12. Both bytes are taken before any write, so the order of the two
		// calls alone decides the byte order.
		BYTE_T ByteHigh = new BYTE_T((short) 0);
		BYTE_T ByteLow = new BYTE_T((short) 0);
		UINT32_T i = new UINT32_T(0);

		// Copio l'offset su una variabile locale
		i.setValue(Offset.getValue());

		ByteHigh = Value.getByteH();
		ByteLow = Value.getByteL();

		// Scrivo il Byte meno significativo
		BCP_PCKT_WriteByteToByteBuff(ByteLow, Frame, i);

		// Scrivo il Byte più significativo
		BCP_PCKT_WriteByteToByteBuff(ByteHigh, Frame, i);

		// Invio all'esterno il nuovo valore di i
		Offset.setValue(i.getValue());

	}
	
	/**
	 * Function to cast a boolean value to int value
	 * 
	 * @param aBool boolean value.
	 * @return integer value (true=1, false=0).
	 * @throws ArithmeticException if the value is neither true nor false.
	 */
	public static UINT32_T BooleanToInteger(boolean aBool) throws ArithmeticException{
		// true gives 1 and false gives 0, as BOOL_T reads them. A
		// new UINT32_T is returned on each call, so a caller may change it without affecting
		// others.
		UINT32_T lU32 = new UINT32_T(0);
		
		if (true == aBool) {
			lU32.setValue(1);
		}
		else if (false == aBool) {
			lU32.setValue(0);
		}
		else {
			throw (new ArithmeticException("Value " + aBool + " out of boolean values"));
		}
		
		return lU32;
	}
}
