/*
 * Keeps ad-related values in two private SharedPreferences files: per-unit eCPM strings in one,
 * and the current banner, interstitial and reward ids, a banner counter and a Base64-wrapped data
 * string in the other. The class holds no state; every method reopens its file by name on each
 * call. Writes go through commit, which writes synchronously before returning. Readers fall back
 * to defaults when a key was never saved.
 */
package com.draletro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class SPUtil
{
    /**
     * Used both as the preferences file name and as the prefix of each eCPM key.
     */
    private static final String ECPM_KEY = "ecpm";
    private static final String KEY = "sirius";


    public static void saveEcpm(Context context, String unitId, String value)
    {
        SharedPreferences sp = context.getSharedPreferences( ECPM_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A unitId of "abc" is stored under "ecpm_abc", so each ad unit keeps its own value in the
        // shared file.
        editor.putString( ECPM_KEY + "_" + unitId, value);
        editor.commit();
    }


    public static String loadEcpm(Context context, String unitId)
    {
        SharedPreferences sp = context.getSharedPreferences( ECPM_KEY, Context.MODE_PRIVATE);
        // Returns "0" for a unit that was never saved, so a caller parsing it as a number gets
        // zero.
        return sp.getString(ECPM_KEY + "_" + unitId, "0");
    }


    /**
     * All three ids go into one commit, so they are replaced together.
     */
    public static void saveAd(Context context, String banner, String inter, String reward)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString( "cur_banner", banner);
        editor.putString( "cur_inter", inter);
        editor.putString( "cur_reward", reward);
        editor.commit();
    }


    public static String getAdBanner(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString( "cur_banner", "");
    }


    public static String getAdInter(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString( "cur_inter", "");
    }


    public static String getAdReward(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString( "cur_reward", "");
    }


    public static void incrBannerCount(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // A missing key counts as 0, so the first call stores 1; a stored 2 becomes 3.
        int value = sharedPreferences.getInt("banner", 0) + 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("banner", value);
        editor.commit();
    }


    public static void clearBannerCount(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("banner", 0);
        editor.commit();
    }


    public static int getBannerCount(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("banner", 0);
    }


    public static String getAfData(Context context)
    {
        String s = "";

        try
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            s = sharedPreferences.getString( "af_data", "" );

            if ( !s.isEmpty() )
            {
                // Malformed Base64 throws IllegalArgumentException, which the catch below turns
                // into an empty result.
                byte[] buf = Base64.decode( s.getBytes( "UTF-8" ), Base64.DEFAULT );
                s = new String( buf );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            // Reset here because s may still hold the raw encoded text read before decoding
            // failed.
            s = "";
        }

        return s;
    }


    public static void saveAfData(Context context, String data)
    {
        try
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // DEFAULT inserts line breaks into long output, which the DEFAULT decode in getAfData
            // accepts. A null data throws before anything is written, leaving the old value in
            // place.
            String s = Base64.encodeToString( data.getBytes( "UTF-8" ), Base64.DEFAULT );

            editor.putString( "af_data", s );
            editor.commit();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
