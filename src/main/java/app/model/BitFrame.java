/*
 * Keeps a 32-bit value as four arrays of eight 0/1 entries, one array per byte. Index 0 of each
 * array holds that byte's highest bit, and firstByte holds the highest byte. setValue and setByte
 * fill the arrays from numbers. toLong and getByte read them back by joining the digits into a
 * binary string and parsing it. The static helpers convert between bit arrays, digit strings and
 * shifted or padded integers.
 */
package app.model;

import java.io.Serializable;
import java.util.Arrays;

public class BitFrame  implements Serializable {
	/**
	 * Each array starts as eight zeros, so toLong on a new frame returns 0.
	 */
	public long [] firstByte = new long[8];
	public long [] secondByte = new long[8];
	public long [] thirdByte = new long[8];
	public long [] fourthByte = new long[8];
	

    public void setValue(long value){
		// Each byte is masked, shifted down and zero-padded to eight binary digits. Bits above 32
		// are dropped, so 0x100000102L stores the bytes 0, 0, 1 and 2.
		firstByte = parseBits(String.format("%8s", Long.toBinaryString((value & 0xFF000000L) >> 24)).replace(' ', '0'));
		secondByte = parseBits(String.format("%8s", Long.toBinaryString((value & 0x00FF0000) >> 16)).replace(' ', '0'));
		thirdByte = parseBits(String.format("%8s", Long.toBinaryString((value & 0x0000FF00) >> 8)).replace(' ', '0'));
		fourthByte = parseBits(String.format("%8s", Long.toBinaryString(value & 0x000000FF)).replace(' ', '0'));
	}

	public final long [] parseBits(String s){
		// Each character must be a decimal digit, or Long.parseLong throws NumberFormatException.
		long [] p = new long[s.length()];
		for (int i=0;i<p.length;i++){
			p[i] = Long.parseLong(String.valueOf(s.charAt(i)));
		}
		return p;
	}

	public static String bitsToString(long [] bits){
		String s = "";
		for (int i =0; i< bits.length;i++)
		s = s+String.valueOf(bits[i]);
		return s ;
	}

	public void setByte(long value, int n){

		// Only the low eight bits of value are kept. An n of 1 to 3 picks that byte, and any other
		// n writes the fourth.
		String s = String.format("%8s", Long.toBinaryString(value & 0x000000FF)).replace(' ', '0');
		switch (n){
			case 1:
				firstByte = parseBits(s);
				break;
			case 2:
				secondByte = parseBits(s);
				break;
			case 3:
				thirdByte = parseBits(s);
				break;
			default:
				fourthByte = parseBits(s);
				break;
		}
	}



	public static long toLong(BitFrame frame){

		long result=0;

		try {
			String s1 = bitsToString(frame.firstByte);
			String s2 = bitsToString(frame.secondByte);
			String s3 = bitsToString(frame.thirdByte);
			String s4 = bitsToString(frame.fourthByte);
			String src = s1+s2+s3+s4;
			// The 32 digits are parsed in base 2, so arrays holding only 0 and 1 give 0 to
			// 4294967295. A non-binary digit or a null array is caught and printed, and 0 is
			// returned.
			result = Long.parseLong(src, 2);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public static long getByte(BitFrame frame, int n){
		long result=0;
			// Selection matches setByte: 1 to 3 pick a byte and any other n reads the fourth.
			// Unlike toLong, parse errors are not caught here.
			switch (n){
				case 1:
					result = Long.parseLong(bitsToString(frame.firstByte), 2);
					break;
				case 2:
					result = Long.parseLong(bitsToString(frame.secondByte), 2);
					break;
				case 3:
					result = Long.parseLong(bitsToString(frame.thirdByte), 2);
					break;
				default:
					result = Long.parseLong(bitsToString(frame.fourthByte), 2);
					break;
			}

		return result;
	}

	/**
	 * decompose bits array from string
	 * @param s - String source like as 010101010101
	 * @return - long[] bits array with inside "0" or "1" as 0,1,0,1,1,1 etc
	 */
	public static long[] stringToBits(String s){
		long [] result = new long[s.length()];
		for (int i =0; i<result.length;i++){
			result[i] = (long) Integer.parseInt(String.valueOf(s.charAt(i)));
		}
		return result;
	}

	public static String joinBits(long [] source){
		String s="";
		for (int i=0;i<source.length;i++){
			s = s+String.valueOf(source[i]);
		}
		return s;
	}


	/**
	 * Drops shift digits from the start when right is true, or from the end otherwise, and puts
	 * shift zeros in front. So 10110011 with shift 2 gives 00110011 = 51 when right and 00101100 =
	 * 44 when left. shift must lie between 0 and the data length.
	 */
	public static int rotateBitsToInt(long [] data, boolean right, int shift){
		long[] bits = new long[8];
		String dataString = BitFrame.joinBits(data);
		Arrays.fill(bits, 0);
		String shifter = "";
		for (int i=0;i<shift;i++){
			shifter = shifter + "0";
		}

		if (right)
			shifter = shifter + dataString.substring(shift, dataString.length());
		else
			shifter = shifter + dataString.substring(0, dataString.length()-shift);

		bits = BitFrame.stringToBits(shifter);
		return Integer.parseInt(BitFrame.joinBits(bits), 2);
	}

	public static long [] toPaddedBits(int origindata, boolean right, int length){
		long [] bits = new long[8];
		Arrays.fill(bits, 0);
		String s = "%"+length+"s";
		// The low byte is formatted to at least length digits, then zero-filled to eight on the
		// left when right is true or on the right otherwise. For example, 5 with length 3 gives
		// 00000101 or 10100000. A length over 8 adds no fill.
		s = String.format(s, Integer.toBinaryString(origindata & 0xFF)).replace(' ', '0');
		String padding = "";
		for (int i=0;i<8 - s.length();i++)
			padding = padding+"0";
		if (right)
			bits = stringToBits(padding+s);
		else
			bits = stringToBits(s+padding);
		return bits;
	}



}
