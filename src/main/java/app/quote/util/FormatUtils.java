/*
 * Provides string helpers for quote display: date-time patterns, fixed-decimal numbers, padding,
 * literal first-match replacement and a check for NV stock codes. formatPattern builds its output
 * by chaining replaceFirst with padZero.
 */
package app.quote.util;

import app.res.StringRes;
import app.util.AppContext;
import app.util.DateFormats;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FormatUtils {
	static {
		AppContext.getString(StringRes.quarterly_report);
		AppContext.getString(StringRes.two_quarterly_report);
		AppContext.getString(StringRes.three_quarterly_report);
		AppContext.getString(StringRes.annual_report);
	}

	/**
	 * Each token is replaced once, in the order yyyy, MM, dd, HH, mm, ss, and matching is
	 * case-sensitive, so MM is the month and mm the minutes. Fields come from the given time zone,
	 * and the month is shifted from Calendar's zero-based value, so month 3 is written as 03.
	 */
	public static String formatPattern(Date date, String pattern,TimeZone timeZoneID){
		Calendar calendar = Calendar.getInstance(timeZoneID);
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);


		String r = pattern;

		r = replaceFirst(r,"yyyy",Integer.toString(year));
		r = replaceFirst(r,"MM",padZero(String.valueOf(month),2));
		r = replaceFirst(r, "dd",padZero(String.valueOf(day),2));

		r = replaceFirst(r,"HH",padZero(String.valueOf(hours),2));
		r = replaceFirst(r, "mm",padZero(String.valueOf(minutes),2));
		r = replaceFirst(r, "ss",padZero(String.valueOf(seconds),2));
		return r;
	}


	public static String formatDecimal(double data, int display) {
		// These two sentinels print as "--" instead of a number.
		if (data == Double.MAX_VALUE || data == Double.MIN_VALUE) {
			return "--";
		}

		StringBuilder format;

		// A display of 2 builds the pattern 0.00, so 3.14159 prints as 3.14; a display of 0 prints
		// whole numbers only.
		if (display == 0) {
			format = new StringBuilder("0");
		} else {
			format = new StringBuilder("0.");
			for (int j = 1; j <= display; j++) {
				format.append("0");
			}
		}

		DecimalFormat df = new DecimalFormat(format.toString());
		return df.format(data);
	}

	public static String resolveName(String name) {
		return DateFormats.getInstance().format(name);
	}

	public   static boolean isNvStockCode(String code){
		
		// Matches the text anywhere in the code, not only at its end.
		if(code.indexOf("NV.SH") > -1){
			return true;
		}else if(code.indexOf("NV.SZ") > -1){
		  return  true;
		}
		return false;
	}


	public static  String padLeft(String src,int length,String pad) {
		 String r = src;
		  // Prepends pad until the length is reached; padZero("7", 2) gives "07", and strings
		  // already long enough come back unchanged.
		  while(r.length() < length){
		    r = pad+r;
          }
          return r;

    }
	public static  String padZero(String src,int length) {
		return padLeft(src,length,"0");

	}
    public static String replaceFirst(String source,String regex,String replacement) {
	  // Matches literally through indexOf rather than as a regular expression, and replaces only
	  // the first hit.
	  int position = source.indexOf(regex);

      if(position>=0){

          return source.substring(0,position)+replacement+source.substring(
      position+regex.length());
      }else{
          return source;
      }

    }

}
