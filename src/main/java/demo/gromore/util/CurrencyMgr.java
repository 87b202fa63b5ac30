/*
 * Static helpers for time and device data: fastjson serialization of a map, formatting and
 * differencing "yyyy-MM-dd HH:mm:ss" timestamps in the default time zone, and reading the Android
 * ID. The methods share no state, and each call builds its own SimpleDateFormat.
 */
package demo.gromore.util;

import android.content.Context;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;

import demo.game.SDKLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CurrencyMgr {

    private static final String TAG = "myLog_CurrencyMgr";

    // Object转json字符串
    public static String ObjectTojsonStr(Map obj){
        return JSON.toJSONString(obj);
    }



    // 毫秒时间戳转 yyyy-MM-dd HH:mm:ss
    public static String timeStampDate(long timeMillis){
        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // the pattern matches the one differentDays parses, so this output can be passed straight
        // back to it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timeMillis));
    }


    // 获取系统当前时间戳-毫秒值
    public static long currentTimeMillis(){
        return System.currentTimeMillis();
    }

    /**
     * 计算两个日期字符串相差的天数
     * @param startDate 起始时间
     * @param endDate 结束时间
     * @return 相差天数
     * @throws Exception 日期解析失败
     */
    public static int differentDays(String startDate,String endDate) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 定义两个日期 将字符串转为Date
        Date date1  = sdf.parse(startDate);
        // A string not matching the pattern makes parse throw ParseException, which propagates out
        // of the method.
        Date date2  = sdf.parse(endDate);

        // 将Date转为Calendar
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);


        // 两个日期各自在当年中的天数
        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        // Only the calendar day counts and the time of day is dropped, so 23:59 on one day and
        // 00:01 on the next are one day apart.
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);

        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);

        if(year1 != year2){ //不同年
            int timeDistance = 0 ;
            // Adds the full length of every year from year1 up to, but not including, year2.
            // Example: the last day of a non-leap year to the first day of the next adds 365, and
            // day2 - day1 = 1 - 365 = -364, giving 1.
            for(int i = year1 ; i < year2 ; i ++){
                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
                if(i%4==0 && i%100!=0 || i%400==0){    //闰年
                    timeDistance += 366;
                }else{    //不是闰年
                    timeDistance += 365;
                }
            }

            return timeDistance + (day2-day1)  ;
        }else{    //同一年
            System.out.println("判断day2 - day1 : " + (day2-day1));
            return   (day2-day1) ;
        }
    }


    // 获取 Android ID
    public static String getAndroidId(Context context) {

        String android_id = null;
        try {
            // If the lookup throws, the exception is printed and the method returns null.
            android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SDKLog.d(TAG, "getAndroidId " + android_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return android_id;
    }
}
