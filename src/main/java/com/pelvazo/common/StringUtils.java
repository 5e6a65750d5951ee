/*
 * String helpers for reading text from streams, checking and joining strings, MD5 hex digests, and
 * formatting durations, byte sizes, wrapped text and fast-scroll index letters. Each method is
 * static and independent of the others, except that getFormattedTime(long) delegates to the
 * two-argument form and getWrappedText measures text through getTextWidth. The only shared state
 * is the DECIMAL format and the fast-scroll prefix list, which is cached on the first call to
 * getFastScrollLetter.
 */
package com.pelvazo.common;

import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Keeps at most two decimals and drops trailing zeros, so 12.5 formats as "12.5" and 3.0 as
	 * "3".
	 */
	private static NumberFormat DECIMAL = new DecimalFormat("#.##");
	
	/**
	 * Reads until end of stream in 4096-byte chunks, decoding each chunk separately with the
	 * platform default charset.
	 */
	public static String slurp(InputStream in) throws IOException {
		int n;
		byte[] b = new byte[4096];
		StringBuffer out = new StringBuffer();
		while((n = in.read(b)) != -1)
			out.append(new String(b, 0, n));
		return out.toString();
	}
	
	/**
	 * Stops after the first chunk that brings the total to maxBytes or more, so the result can
	 * hold up to 4095 bytes more than maxBytes.
	 */
	public static String slurp(InputStream in, int maxBytes) throws IOException {
		int n;
		int byteCount=0;
		byte[] b = new byte[4096];
		StringBuffer out = new StringBuffer();
		while((n = in.read(b)) != -1) {
			out.append(new String(b, 0, n));
			byteCount += n;
			if (byteCount >= maxBytes) {
				return out.toString();
			}
		}
		return out.toString();
	}
	
	/**
	 * Each byte is cast directly to a char, and a '\r' before the '\n' stays in the result; at end
	 * of stream the partial line is returned, or "" if nothing was read.
	 */
	public static String readLine(InputStream in) throws IOException 
	{
		int c;
		StringBuffer out = new StringBuffer();
		while ((c = in.read()) != -1) {
			if (c=='\n') {
				return out.toString();
			}
			
			out.append((char)c);
		}
		return out.toString();
	}
	
	public static boolean hasChars(String s) {
		return (s != null && s.length() > 0);
	}
	
	public static boolean isValidEmail(String email) {
		
		if(email == null || email.length() <= 0) return false;
		
		Pattern p = Pattern
				.compile("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?");
		Matcher m = p.matcher(email);
	    return m.matches();

	}
	
	/**
	 * The pair is always joined with '&', so url must already carry a '?' query; a null or empty
	 * val leaves url unchanged.
	 */
	public static String appendQueryString(String url, String arg, String val) {
		if (val != null && val.length() > 0) {
			try {
				url += ("&" + arg + "=" + URLEncoder.encode(val, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				return url;
			}
		}
		return url;
	}

	/**
	 * The separator goes only between elements, so {"a","b"} gives "a,b" and an empty collection
	 * gives "".
	 */
	public static String implode(Collection<String> c, String seperator) {
		StringBuffer sb = new StringBuffer();
		Iterator<String> it = c.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(seperator);
			}
		}
		return sb.toString();
	}

	/**
	 * Each digest byte becomes two hex digits, high nibble first, giving a 32-character lowercase
	 * string; if either exception is caught, "" is returned.
	 */
	public static String md5String(String s) {
		String s1 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes("UTF-8"));
			byte byteData[] = md.digest();
			StringBuffer result = new StringBuffer();
			for (byte b : byteData) {
				result.append(Integer.toHexString((b & 0xf0) >>> 4));
				result.append(Integer.toHexString(b & 0x0f));
			}
			s1 = result.toString();
		} catch (NoSuchAlgorithmException nsae) {
			
		} catch (UnsupportedEncodingException uee) {
			System.err.println("UTF8 encoding does not appear to be supported" + uee);
			s1 = "";
		}
		return s1;
	}
	
	/**
	 * With hrs zero the hour field is left out entirely: 65,000 ms gives "1:05", or "01:05" with
	 * addLeadingZeros; 3,725,000 ms gives "1:02:05", or "01:02:05" with the flag.
	 */
	public static String getFormattedTime(long milis, boolean addLeadingZeros) 
	{		
		int hrs = (int)(milis/(1000*60*60));
		
		String hours = String.valueOf(hrs);
		String minutes = String.valueOf((int)(milis/(1000*60)%60));
		String seconds = String.valueOf((int)(milis%(1000*60))/1000);
		
		while(seconds.length() < 2)
		{
			seconds = "0" + seconds;
		}
		
		// Minutes need padding whenever hours come before them, because they then sit in the
		// middle of the string.
		if(hrs > 0 || addLeadingZeros)
		{
			while(minutes.length() < 2)
			{
				minutes = "0" + minutes;
			}
		}
		
		if(hrs > 0 && addLeadingZeros)
		{
			while(hours.length() < 2)
			{
				hours = "0" + hours;
			}
		}
		
		if(hrs > 0)
		{
			return (hours + ":" + minutes + ":" + seconds);
		}
		else
		{
			return (minutes + ":" + seconds);
		}
	}
	
	public static String getFormattedTime(long milis) 
	{
		return getFormattedTime(milis, false);
	}
	
	/**
	 * Tries word prefixes from longest to shortest and breaks the line once after the first prefix
	 * narrower than width; the rest stays on one line with a trailing space, and if even the first
	 * word is too wide the text is returned unchanged.
	 */
	public static String getWrappedText(Paint p, String txt ,int width)
	{
		if(getTextWidth(p, txt) > width)
		{
			String words[] = txt.split(" ");
			
			for(int i = words.length; i >0 ; i--)
			{
				String temp = new String();
				
				for(int j = 0; j < i; j++)
				{
					temp += words[j] + " ";
				}
				
				if(getTextWidth(p, temp) < width)
				{
					StringBuilder wrapped = new StringBuilder();
					// Drops the trailing space added to the last word of the prefix before the
					// newline.
					wrapped.append(temp.substring(0, temp.length() - 1) + "\n");
					
					for(int j = i; j < words.length; j++)
					{
						wrapped.append(words[j] + " ");
					}
					
					txt = wrapped.toString();
					break;
				}
			}
		}
		return txt;
	}
	
	/**
	 * Adds the per-character advance widths reported by the Paint and rounds the total to the
	 * nearest pixel.
	 */
	public static int getTextWidth(Paint p, String s)
	{
		float widths[] = new float[s.length()];
		p.getTextWidths(s, widths);
		float loc_widthf = 0;
		for (float w :widths){
		  loc_widthf = loc_widthf + w; 
		}	
		int x = Math.round(loc_widthf/1);
		
		return x;
	}

	private static List<String> cFastScrollPrefixes = null;
	
	/**
	 * The prefix list is split from prefixes on ';' only on the first call and cached, so later
	 * prefixes arguments are ignored; synchronized guards that one-time setup.
	 */
	public static synchronized char getFastScrollLetter(String pText, String prefixes){
		char lResult = 'A';
		if(pText != null && 1<=pText.length()){
			if (cFastScrollPrefixes==null){
			    String lStr1 = prefixes;
				cFastScrollPrefixes = Arrays.asList(lStr1.split(";"));
			}
			if (1<=cFastScrollPrefixes.size()) { 
				// The text is uppercased before prefixes are matched, so only uppercase prefixes
				// can ever match.
				String lStr1 = pText.toUpperCase(Locale.getDefault());
				String lStr2;
				//remove prefixes from the string - so that it does not show up when scrolling
				for (int lCnt1 = 0; lCnt1<cFastScrollPrefixes.size(); lCnt1++) {
					lStr2 =  cFastScrollPrefixes.get(lCnt1);
					// Prefixes are stripped in list order, each at most once, so with "THE ;A "
					// the text "The Beatles" becomes "BEATLES" and yields 'B'; if no letter or
					// digit remains, 'A' is returned.
					if (lStr1.startsWith(lStr2)) {
						lStr1 = lStr1.substring(lStr2.length());					
					}
				}
				if(1<=pText.length()){
					char lChar;
					for (int lCnt1 = 0; lCnt1<lStr1.length(); lCnt1++) {
						lChar = lStr1.charAt(lCnt1);
						if (Character.isLetterOrDigit(lChar)){
							lResult = lChar;
							break;
						}
					}
				}
			}
		}
		return lResult;
	}
	
	  
	public static String combineStrings(String text1, String text2, String separator) {

	  // Both null and the literal text "null" count as empty, so the separator is added only when
	  // both sides have text.
	  if(text1 == null){
	    text1 = "";
	  }

	  if(text2 == null){
	    text2 = "";
	  }
	  
	  if("null".equals(text1)){
	    text1 = "";
	  }
	  
	  if("null".equals(text2)){
	    text2 = "";
	  }

	  if((text1.length() == 0) && (text2.length() == 0)) {
	    return "";
	  } else if(text1.length() == 0) {
	    return text2;
	  } else if(text2.length() == 0) {
	    return text1;
	  } else {
	    return (text1 + separator + text2);
	  }
	 } 
	 
	public static String getFormattedSize(long dataSize) 
	{
		float value = dataSize;
		String measure = "";

		// Each step divides by 1000 only when the value is at least 10000: 12,340 gives "12.34K",
		// 9,999 stays "9999", and 25,000,000 gives "25M".
		if(value >= 10000)
		{
			measure = "K";
			value /= 1000;
			
			if(value >= 10000)
			{
				measure = "M";
				value /= 1000;
				
				if(value >= 10000)
				{
					measure = "G";
					value /= 1000;
				}
			}
		}
		
		return DECIMAL.format(value) + measure;
	}
}
