/*
 * Converts values between Java primitives, their wrappers, strings, dates, byte arrays and Android
 * bitmaps and drawables through static overloads. Overloads taking a wrapper or an Object return
 * the caller's default on null and pass through a value already of the target type. Any other
 * object is rendered with ToString(Object, String) and the text is parsed, so the string forms
 * chosen there decide what parses. Primitive-to-primitive overloads are plain Java casts or
 * widenings, and narrowing keeps only the low-order bits. No state is kept between calls beyond
 * the TAG constant.
 */
package belmetra.searchtime.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConvertUtil
{
	public static final String TAG = ConvertUtil.class.getSimpleName();
	
	public static boolean ToBoolean(Boolean value, boolean defaultValue)
	{
		return (value == null) ? defaultValue : value;
	}
	
	/**
	 * Only the text "false", in any letter case, gives false. Every other non-empty string is
	 * true, so "0" and "no" both return true, and null or "" falls back to defaultValue.
	 */
	public static boolean ToBoolean(String value, boolean defaultValue)
	{
		String string = (value == null) ? "" : value;
		if (string.length() == 0)
		{
			return defaultValue;
		}
		else
		{
			return !string.toLowerCase().equals("false");
		}
	}

	/**
	 * Non-Boolean objects go through their string form, so Integer 0 becomes "0" and returns true.
	 */
	public static boolean ToBoolean(Object value, boolean defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		else if (value instanceof Boolean)
		{
			return (Boolean)value;
		}
		else
		{
			return ToBoolean(ToString(value, null), defaultValue);
		}
	}

	public static boolean ToBoolean(byte value)
	{
		return !(value == 0);
	}
	
	public static boolean ToBoolean(char value)
	{
		return !(value == 0);
	}

	/**
	 * NaN is not equal to zero, so NaN gives true, while -0.0 equals 0 and gives false.
	 */
	public static boolean ToBoolean(double value)
	{
		return !(value == 0);
	}

	
	public static boolean ToBoolean(float value)
	{
		return !(value == 0);
	}
	
	public static boolean ToBoolean(int value)
	{
		return !(value == 0);
	}

	public static boolean ToBoolean(long value)
	{
		return !(value == 0);
	}
	
	public static boolean ToBoolean(short value)
	{
		return !(value == 0);
	}


	public static byte ToByte(Byte value, byte defaultValue)
	{
		return (value == null) ? defaultValue : value;
	}
	
	/**
	 * Non-Byte values are rendered and parsed. Integer 5 gives 5, but Integer 300 throws
	 * NumberFormatException. Double 5.0 becomes "5.000000", which parseByte also rejects with
	 * NumberFormatException.
	 */
	public static byte ToByte(Object value, byte defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		else if (value instanceof Byte)
		{
			return (Byte)value;
		}
		else
		{
			return Byte.parseByte(ToString(value, null));
		}
	}
	
	public static byte ToByte(boolean value)
	{
		return (byte)(value ? 1 : 0);
	}

	public static byte ToByte(char value)
	{
		return (byte)value;
	}

	/**
	 * The double is first truncated toward zero to an int and then narrowed, so 300.7 becomes 300
	 * and then 44.
	 */
	public static byte ToByte(double value)
	{
		return (byte)value;
	}

	public static byte ToByte(float value)
	{
		return (byte)value;
	}

	/**
	 * Keeps the low 8 bits: 300 is 0x12C, so the result is 0x2C, which is 44, and 200 gives -56.
	 */
	public static byte ToByte(int value)
	{
		return (byte)value;
	}
	
	public static byte ToByte(long value)
	{
		return (byte)value;
	}
	
	public static byte ToByte(short value)
	{
		return (byte)value;
	}

	public static char ToChar(Character value, char defaultValue)
	{
		return (value == null) ? defaultValue : value;
	}
	
	/**
	 * Returns only the first character, so "yes" gives 'y'.
	 */
	public static char ToChar(String value, char defaultValue)
	{
		String string = (value == null) ? "" : value;
		if (string.length() == 0)
		{
			return defaultValue;
		}
		else
		{
			return value.charAt(0);
		}
	}
	
	/**
	 * Non-Character objects are stringified first, so Integer 65 becomes "65" and returns '6', not
	 * 'A'.
	 */
	public static char ToChar(Object value, char defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		else if (value instanceof Character)
		{
			return (Character)value;
		}
		else
		{
			return ToChar(ToString(value, null), defaultValue);
		}
	}

	public static char ToChar(boolean value)
	{
		return (char)(value ? 1 : 0);
	}	

	/**
	 * A negative byte is sign-extended before narrowing, so -1 becomes the char with value 65535.
	 */
	public static char ToChar(byte value)
	{
		return (char)value;
	}

	public static char ToChar(double value)
	{
		return (char)value;
	}

	public static char ToChar(float value)
	{
		return (char)value;
	}

	public static char ToChar(int value)
	{
		return (char)value;
	}
	
	public static char ToChar(long value)
	{
		return (char)value;
	}
	
	public static char ToChar(short value)
	{
		return (char)value;
	}

	
	public static short ToShort(Short value, short defaultValue)
	{
		return (value == null) ? defaultValue : value;
	}

	/**
	 * This takes the same parse path as ToByte(Object): Integer 40000 renders as "40000", and
	 * Short.parseShort throws NumberFormatException.
	 */
	public static short ToShort(Object value, short defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		else if (value instanceof Short)
		{
			return (Short)value;
		}
		else
		{
			return Short.parseShort(ToString(value, null));
		}
	}
	
	public static short ToShort(boolean value)
	{
		return (short)(value ? 1 : 0);
	}
	
	public static short ToShort(byte value)
	{
		return (short)value;
	}
	
	/**
	 * A char above 32767 wraps to a negative value, so 65535 becomes -1.
	 */
	public static short ToShort(char value)
	{
		return (short)value;
	}
	
	public static short ToShort(double value)
	{
		return (short)value;
	}
	
	public static short ToShort(float value)
	{
		return (short)value;
	}
	
	public static short ToShort(int value)
	{
		return (short)value;
	}

	public static short ToShort(long value)
	{
		return (short)value;
	}


	public static int ToInt(Integer value, int defaultValue)
	{
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Long 7 renders as "7" and parses to 7. Float 7.0 renders as "7.000000", and Integer.parseInt
	 * throws NumberFormatException.
	 */
	public static int ToInt(Object value, int defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		else if (value instanceof Integer)
		{
			return (Integer)value;
		}
		else
		{
			return Integer.parseInt(ToString(value, null));
		}
	}
	
	public static int ToInt(boolean value)
	{
		return value ? 1 : 0;
	}
	
	public static int ToInt(byte value)
	{
		return value;
	}
	
	public static int ToInt(char value)
	{
		return value;
	}
	
	/**
	 * Java narrowing turns NaN into 0 and clamps out-of-range values to Integer.MIN_VALUE or
	 * MAX_VALUE. Fractions truncate toward zero, so -2.9 gives -2.
	 */
	public static int ToInt(double value)
	{
		return (int)value;
	}
	
	public static int ToInt(float value)
	{
		return (int)value;
	}
			
	/**
	 * Keeps the low 32 bits: 4294967297L, which is 2^32 + 1, gives 1.
	 */
	public static int ToInt(long value)
	{
		return (int)value;
	}
	
	public static int ToInt(short value)
	{
		return value;
	}


	public static long ToLong(Long value, long defaultValue)
	{
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Double 2.5 renders as "2.500000", which Long.parseLong rejects with NumberFormatException.
	 */
	public static long ToLong(Object value, long defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		else if (value instanceof Long)
		{
			return (Long)value;
		}
		else
		{
			return Long.parseLong(ToString(value, null));
		}
	}

	public static long ToLong(boolean value)
	{
		return value ? 1 : 0;
	}
	
	public static long ToLong(byte value)
	{
		return value;
	}
	
	public static long ToLong(char value)
	{
		return value;
	}
	
	public static long ToLong(double value)
	{
		return (long)value;
	}
	
	public static long ToLong(float value)
	{
		return (long)value;
	}
	
	public static long ToLong(int value)
	{
		return value;
	}
	
	public static long ToLong(short value)
	{
		return value;
	}

	public static float ToFloat(Float value, float defaultValue)
	{
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Doubles are rendered with six decimals before parsing, so Double 0.0000001 becomes
	 * "0.000000" and returns 0.0f.
	 */
	public static float ToFloat(Object value, float defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		else if (value instanceof Float)
		{
			return (Float)value;
		}
		else
		{
			return Float.parseFloat(ToString(value, null));
		}
	}

	public static float ToFloat(boolean value)
	{
		return value ? 1 : 0;
	}
	
	public static float ToFloat(byte value)
	{
		return value;
	}
	
	public static float ToFloat(char value)
	{
		return value;
	}
	
	public static float ToFloat(double value)
	{
		return (float)value;
	}
	
	/**
	 * Float has a 24-bit significand, so large values round: 16777217 becomes 16777216.0f.
	 */
	public static float ToFloat(int value)
	{
		return (float)value;
	}
		
	public static float ToFloat(long value)
	{
		return (float)value;
	}
	
	public static float ToFloat(short value)
	{
		return (float)value;
	}


	public static double ToDouble(Double value, double defaultValue)
	{
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Integer 3 becomes "3" and parses to 3.0, and Float 1.25 becomes "1.250000" and parses to
	 * 1.25.
	 */
	public static double ToDouble(Object value, double defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		else if (value instanceof Double)
		{
			return (Double)value;
		}
		else
		{
			return Double.parseDouble(ToString(value, null));
		}
	}

	
	public static double ToDouble(boolean value)
	{
		return value ? 1 : 0;
	}
	
	public static double ToDouble(byte value)
	{
		return value;
	}
	
	public static double ToDouble(char value)
	{
		return value;
	}
	
	public static double ToDouble(float value)
	{
		return value;
	}
	
	public static double ToDouble(int value)
	{
		return value;
	}
		
	public static double ToDouble(long value)
	{
		return value;
	}
	
	public static double ToDouble(short value)
	{
		return value;
	}


	public static String ToString(boolean value)
	{
		return String.valueOf(value);
	}
	
	/**
	 * Numeric formatting uses a fixed locale instead of the device default, so the output does not
	 * change with the user's locale setting.
	 */
	public static String ToString(byte value)
	{
		return String.format(Locale.KOREA, "%d", value);
	}
	
	public static String ToString(char value)
	{
		return String.format(Locale.KOREA, "%c", value);
	}

	public static String ToString(short value)
	{
		return String.format(Locale.KOREA, "%d", value);
	}
	
	public static String ToString(int value)
	{
		return String.format(Locale.KOREA, "%d", value);
	}

	public static String ToString(long value)
	{
		return String.format(Locale.KOREA, "%d", value);
	}

	public static String ToString(float value)
	{
		return ToString(value, 6);
	}
	
	/**
	 * digits sets the number of decimal places, with rounding: 3.14159 with 2 gives "3.14". The
	 * single-argument overloads pass 6.
	 */
	public static String ToString(float value, int digits)
	{
		return String.format(Locale.KOREA, "%." + digits + "f", value);
	}

	
	public static String ToString(double value)
	{
		return ToString(value, 6);
	}

	public static String ToString(double value, int digits)
	{
		return String.format(Locale.KOREA, "%." + digits + "f", value);
	}
	
	/**
	 * Boxed primitives are unboxed into the matching primitive overload, so Float and Double get
	 * six decimals (Float 1.5 gives "1.500000"). Strings come back unchanged, and any other object
	 * uses its own toString.
	 */
	public static String ToString(Object value, String defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		else if (value instanceof Byte)
		{
			return ToString((byte)value);
		}
		else if (value instanceof Boolean)
		{
			return ToString((boolean)value);
		}
		else if (value instanceof Character)
		{
			return ToString((char)value);
		}
		else if (value instanceof Float)
		{
			return ToString((float)value);
		}		
		else if (value instanceof Double)
		{
			return ToString((double)value);
		}
		else if (value instanceof Short)
		{
			return ToString((short)value);
		}
		else if (value instanceof Integer)
		{
			return ToString((int)value);
		}
		else if (value instanceof Long)
		{
			return ToString((long)value);
		}
		else if (value instanceof String)
		{
			return (String)value;
		}
		else
		{
			return value.toString();
		}
	}
	
	public static String ToString(String value, String defaultValue)
	{
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Unlike the numeric overloads, this uses the device's default locale, so month and day names
	 * follow the user's setting.
	 */
	public static String ToString(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
	
	/**
	 * Autoboxes each element into a new array of the same length, so an empty input gives an empty
	 * array.
	 */
	public static Boolean[] ToWrapperArray(boolean[] primitiveArray)
	{
		Boolean[] wrapperArray = new Boolean[primitiveArray.length];
		for (int i = 0; i < wrapperArray.length; i++)
		{
			wrapperArray[i] = primitiveArray[i];
		}
		return wrapperArray;
	}

	public static Character[] ToWrapperArray(char[] primitiveArray)
	{
		Character[] wrapperArray = new Character[primitiveArray.length];
		for (int i = 0; i < wrapperArray.length; i++)
		{
			wrapperArray[i] = primitiveArray[i];
		}
		return wrapperArray;
	}

	public static Short[] ToWrapperArray(short[] primitiveArray)
	{
		Short[] wrapperArray = new Short[primitiveArray.length];
		for (int i = 0; i < wrapperArray.length; i++)
		{
			wrapperArray[i] = primitiveArray[i];
		}
		return wrapperArray;
	}

	public static Integer[] ToWrapperArray(int[] primitiveArray)
	{
		Integer[] wrapperArray = new Integer[primitiveArray.length];
		for (int i = 0; i < wrapperArray.length; i++)
		{
			wrapperArray[i] = primitiveArray[i];
		}
		return wrapperArray;
	}

	public static Long[] ToWrapperArray(long[] primitiveArray)
	{
		Long[] wrapperArray = new Long[primitiveArray.length];
		for (int i = 0; i < wrapperArray.length; i++)
		{
			wrapperArray[i] = primitiveArray[i];
		}
		return wrapperArray;
	}
	
	public static Float[] ToWrapperArray(float[] primitiveArray)
	{
		Float[] wrapperArray = new Float[primitiveArray.length];
		for (int i = 0; i < wrapperArray.length; i++)
		{
			wrapperArray[i] = primitiveArray[i];
		}
		return wrapperArray;
	}

	public static Double[] ToWrapperArray(double[] primitiveArray)
	{
		Double[] wrapperArray = new Double[primitiveArray.length];
		for (int i = 0; i < wrapperArray.length; i++)
		{
			wrapperArray[i] = primitiveArray[i];
		}
		return wrapperArray;
	}
	

	/**
	 * When parsing fails, this prints the stack trace and returns new Date(0), the Unix epoch,
	 * instead of null.
	 */
	public static Date ToDate(String value, String pattern)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		try
		{
			return format.parse(value);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return new Date(0);
	}

	/**
	 * Masking with a long constant zero-extends instead of sign-extending, so -1 becomes
	 * 4294967295.
	 */
	public static long ToUnsigned(int integer)
	{
		return integer & 0xFFFFFFFFL;
	}
	
	/**
	 * The cast is unchecked and erased, so no type check happens here. A wrong type surfaces as a
	 * ClassCastException where the caller assigns the result.
	 */
	public static <T> T ToInstance(Object object)
	{
		if (object == null)
		{
			return null;
		}
		else
		{
			@SuppressWarnings("unchecked")
			T result = (T)object;
			return result;
		}
	}

	/**
	 * Array.newInstance builds an array whose runtime component type is the given class, which a
	 * generic new T[] cannot do. Because the array has exactly list.size() slots, toArray fills
	 * that same array and returns it.
	 */
	public static <T> T[] ToArray(List<T> list, Class<T> type)
	{
		T[] array = (T[])Array.newInstance(type, list.size());
		return list.toArray(array);
	}

	/**
	 * Packs the int big-endian, most significant byte first, so 0x01020304 gives {1, 2, 3, 4}.
	 * Each byte cast drops the bits above the lowest 8.
	 */
	public static byte[] ToBytes32(int number)
	{
		return new byte[]
		{
			(byte)(number >> 24),
			(byte)(number >> 16),
			(byte)(number >> 8),
			(byte)(number)
		};
	}
	
	/**
	 * Reverses ToBytes32 using only the first four bytes. The & 0xff masks stop sign extension,
	 * since byte -1 would otherwise fill all 32 bits with ones. An array shorter than four throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int ToInt(byte[] bytes)
	{
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}
	
	/**
	 * Throws ClassCastException when the drawable is not a BitmapDrawable.
	 */
	public static Bitmap ToBitmap(Drawable drawable)
	{
		return ((BitmapDrawable)drawable).getBitmap();
	}

	public static Bitmap ToBitmap(BitmapDrawable drawable)
	{
		return drawable.getBitmap();
	}

	/**
	 * The context's Resources let the drawable scale the bitmap to the display density.
	 */
	public static Drawable ToDrawable(Context context, Bitmap bitmap)
	{
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
