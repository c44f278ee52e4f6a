/*
 * Stores small values in the app's private SharedPreferences: strings, ints and headers go in a
 * file named "Cache", and boolean arrays go in one named "preferencename". Each method opens its
 * file from the given Context on every call, so no setup or call order is needed.
 */
package com.app.tindo.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    /**
     * Shared by the Cache methods and overwritten on each call, so it carries no state from one
     * call to the next.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    public static void putKey(Context context, String key, String value) {

        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously; getKey(Context, String) reads the value back, or an empty
        // string if the key is absent.
        editor.commit();

    }
    public static void putKey(Context context, String key, int value) {

        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();

    }
    public static String getKey(Context context, String key) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        String text = sharedPreferences.getString(key, "");
        return text;
    }

    /**
     * An array of three stored under x becomes x_size=3 plus x_0, x_1 and x_2; the method returns
     * the result of the commit.
     */
    public static boolean putKey(Context context, String key,boolean array[])
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("preferencename", Context.MODE_PRIVATE).edit();

        editor.putInt(key +"_size", array.length);

        for(int i=0; i<array.length; i++)
            editor.putBoolean(key + "_" + i, array[i]);

        return editor.commit();
    }

    /**
     * The argument order (String, Context) tells this apart from the string reader; an unknown key
     * gives size 0 and so an empty array.
     */
    public static boolean[] getKey(String key,Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("preferencename", Context.MODE_PRIVATE);

        int size = prefs.getInt(key + "_size", 0);

        boolean array[] = new boolean[size];

        for(int i=0;i<size;i++)
            array[i] = prefs.getBoolean(key + "_" + i, false);

        return array;
    }

    public static void putHeader(Context context, String key, String value) {
        // A null value is saved as "0", the same default getHeader returns, so a null write and a
        // key that was never set read back alike.
        if(value!=null){
            sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        }else{
            sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putString(key, "0");
            editor.commit();
        }

    }

    public static String getHeader(Context context, String key) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        String text = sharedPreferences.getString(key, "0");
        return text;
    }

    public static void putInt(Context context, String key, int value) {

        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // apply() writes to disk in the background rather than committing synchronously like the
        // methods above.
        editor.apply();
    }

    public static int getInt(Context context, String key) {

        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }
    public static int getTotalFreeCount(Context context){
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("freeMsgCount", 35);
    }

}
