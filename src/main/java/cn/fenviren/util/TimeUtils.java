/*
 * Mixed helpers: a phone-number check, date formatting and parsing, vibration, dp-to-pixel
 * conversion, amount and distance formatting, relative time text, and QR code bitmaps. The date
 * helpers catch every exception, log it, and return the empty string or null instead of throwing.
 * friendlyTime builds on parseDate and formatDate, and formatDistance builds on formatAmount.
 */
package cn.fenviren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class TimeUtils {

    /**
     * Checks only for length 11 and a leading '1'; the other characters are not checked, so
     * "1abcdefghij" passes.
     */
    public static boolean isValidMobile(String mobile){
        if(mobile == null || "".equals(mobile) || mobile.length() != 11 || !mobile.startsWith("1")) {
            return false;
        }
        return true;
    }
    
    public static String formatDate(Date time, String format) {
        SimpleDateFormat dateformat;
        String tempTimeStr;
        try {
            // A new formatter is made on each call, so calls share no formatter state; a bad
            // pattern or a null date is caught and gives the empty string.
            dateformat = new SimpleDateFormat(format);
            tempTimeStr = dateformat.format(time);
        } catch (Exception e) {
            LogUtils.error("TimeUtils", e.getMessage());
            tempTimeStr = "";
        }
        return tempTimeStr;
    }

    public static String formatTimeMillis(long millis, String format) {
        SimpleDateFormat dateformat;
        String tempTimeStr;
        try {
        	Calendar c = Calendar.getInstance();
        	c.setTimeInMillis(millis);
            dateformat = new SimpleDateFormat(format);
            tempTimeStr = dateformat.format(c.getTime());
        } catch (Exception e) {
            LogUtils.error("TimeUtils", e.getMessage());
            tempTimeStr = "";
        }
        return tempTimeStr;
    }

    /**
     * An unparseable string or a bad pattern gives null, which friendlyTime relies on.
     */
    public static Date parseDate(String str, String format) {
        DateFormat dformat;  
        Date retDate;
        try {
            dformat = new SimpleDateFormat(format);
            retDate = dformat.parse(str);
        } catch (Exception e) {
            LogUtils.error("TimeUtils", e.getMessage());
            retDate = null;
        }
        return retDate;
    }  
        
    public static void vibrate(Context context, int time){
        Vibrator 
        vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE ); 
        vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE ); 
        // The time is in milliseconds.
        vibrator.vibrate(time); 
          
    }
    
      
    public static int dpToPx(Context context, float dpValue) {  
         final float scale = context.getResources().getDisplayMetrics().density;  
         // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
         // density 1.5 gives 4.5 + 0.5 = 5.
         return (int) (dpValue * scale + 0.5f);  
    }  
    
    /**
     * Formats to two decimals, then trims zeros: 12.00 gives "12", 12.50 gives "12.5", 12.34 stays
     * "12.34", and 0 gives "0".
     */
    public static String formatAmount(double amount) {
    	DecimalFormat df = new DecimalFormat( "#0.00" );
    	String v = df.format(amount);
    	if(v.endsWith("00")) {
    		v = v.substring(0, v.length() - 3);
		} else if(v.endsWith("0")) {
    		v = v.substring(0, v.length() - 1);
		}
    	return v;
    }

	public static String friendlyTime(String time, String format) {
		Calendar cal1 = Calendar.getInstance();
		long currentTime = cal1.getTimeInMillis();

		// An unparseable time shows nothing.
		Date date = parseDate(time, format);
		if (date == null) {
			return "";
		}
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date);
		long timeAt = cal2.getTimeInMillis();
		// The difference is in whole seconds; a time in the future is negative and falls to the
		// final else, which shows the full date.
		long timeDif = (currentTime - timeAt) / 1000;

		StringBuffer rtime = new StringBuffer();

		// For example 90 s gives "1分钟前" (1 minute ago), 7200 s gives "2小时前", 1 to 2 days gives
		// "昨天" (yesterday), 2 to 3 days gives "前天", and 3 days or more gives the full date.
		if (timeDif >= 0 && timeDif < 60) {
			rtime.append(timeDif + "秒前");
		} else if (timeDif >= 60 && timeDif < 3600) {
			rtime.append((timeDif / 60) + "分钟前");
		} else if (timeDif >= 3600 && timeDif < 3600 * 24) {
			rtime.append((timeDif / 3600) + "小时前");
		} else if (timeDif >= 3600 * 24 && timeDif < 3600 * 24 * 2) {
			rtime.append("昨天");
		} else if (timeDif >= 3600 * 24 * 2 && timeDif < 3600 * 24 * 3) {
			rtime.append("前天");
		} else if (timeDif >= 3600 * 24 * 3) {
			rtime.append(formatDate(date, "yyyy年MM月dd日"));
		} else {
			rtime.append(formatDate(date, "yyyy年MM月dd日"));
		}

		return rtime.toString();
	}
	
	/**
	 * The input is a number of meters as a string; Long.valueOf throws NumberFormatException on a
	 * non-numeric value, and that exception isn't caught here. "1500" gives "1.5km", "100000"
	 * gives "100km", and "150000" gives ">100km".
	 */
	public static String formatDistance(String distance) {
		long distance_u = Long.valueOf(distance);
		double tdistance_u = (double)distance_u / 1000;
		String distance_s = "";
		if (tdistance_u > 100) {
			distance_s = ">100km";
		} else {
			distance_s = TimeUtils.formatAmount(tdistance_u) + "km";
		}
		
		return distance_s;
	}

    /**
     * Returns null for null or empty text or on a WriterException; otherwise encodes the text as
     * UTF-8 into a 600×600 matrix.
     */
    public static Bitmap createQrCode(String txt) { 
        try { 
        	final int QR_WIDTH = 600;
        	final int QR_HEIGHT = 600;
            String text = txt;
            if(text == null || "".equals(text) || text.length() < 1) {
                return null; 
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        // The pixels are in row-major order at y * width + x, which matches the
                        // stride of QR_WIDTH passed to setPixels; set modules are opaque black and
                        // the rest opaque white.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x ] = 0xffffffff;
                    }
                }         
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            return bitmap;
        } catch (WriterException e) { 
            e.printStackTrace(); 
        }
        return null; 
    } 
    
}
