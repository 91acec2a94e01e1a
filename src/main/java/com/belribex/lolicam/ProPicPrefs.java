/*
 * Holds the preference keys that shared helpers use for the main screen's pro pop-up, and reads
 * and writes counters and flags through BelribexPrefs. resetOnNewDay compares today's day of month
 * with the stored one, and on a change it sets the save-button flag back to "true" and re-enables
 * the pro pic flag when pro display is on.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.util.Calendar;

/**
 * <p/>
 * 此类用于存放主界面弹出图标的配置数据
 */
public final class ProPicPrefs {
    public static  String proPicKey="propic";
    public static String isNextDayKey="isNexDay";


    /**
     * 主界面主动弹出pro提示的积累次数 已经点击的次数<br>
     * type int
     */
    public static String mainProPicsClickKey="mainpropicsclick";
    /**
     * 主界面主动弹出pro提示的展示次数<br>
     * type int
     */
    public static String mainProPicsShowKey="mainpropicsshow";

    /**
     * 主界面主动弹出pro提示的图片资源
     */
    public static String mainProPicsImageIdKey="mainpropicsimagid";
    /**
     * 主界面保存按钮的标记，每天刷新为 "true"<br>
     * type String
     */
    public static String saveButtonClickKey="savebottonclick";
    public static String isShowProKey="isshowpro";

    public static String isShowProPicKey="isshowpropic";


    //type Int
    public static String proShowCountKey="proShowCount";

    public static String proTestTypeKey="proTestType";

    /**
     * 每展示一次计数加一
     */
    public static void incrementProShowCount(Context context){
        // The stored value is read and then rewritten plus one, e.g. 3 becomes 4; the two steps
        // are separate calls.
        int count = BelribexPrefs.getInt(context,proShowCountKey);
        BelribexPrefs.putInt(context,proShowCountKey,count+1);
    }

    public static int getProShowCount(Context context){
        return BelribexPrefs.getInt(context,proShowCountKey);
    }

    public static int getMainProPicsClickCount(Context context){
        // A stored value of -1 is reported as 0, and any other value is returned as stored; the
        // preference is read twice.
        if(BelribexPrefs.getInt(context,ProPicPrefs.mainProPicsClickKey)== -1){
            return 0;
        }else {
            return BelribexPrefs.getInt(context, ProPicPrefs.mainProPicsClickKey);
        }
    }



    /**
     * 刷新一些pro pic配置
     */
    public static boolean resetOnNewDay(Context context){
        // Only the day of the month is compared, so moving from the 5th of one month to the 5th of
        // the next returns false and resets nothing.
        int nowDay=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if(nowDay!= BelribexPrefs.getInt(context,ConfigKeys.dayKey)){
            BelribexPrefs.putInt(context,ConfigKeys.dayKey,nowDay); // 记录当前的天数
            BelribexPrefs.putString(context,saveButtonClickKey,"true"); // 刷新
            // The pro pic flag is only ever set to "true" here, never cleared, so when pro display
            // is off it keeps its earlier value.
            if(BelribexPrefs.getString(context,isShowProKey).equals("true")){
                // 如果当前可以显示pro 那么每次都可以show pro pic
                BelribexPrefs.putString(context,isShowProPicKey,"true");
            }
            // The method returns true only on the first call after the day changes, because the
            // new day is stored before it returns.
            return true;
        }else {
            return false;
        }
    }




}
