/*
 * Counts launches in its own preferences file and shows a rate dialog once both the launch count
 * and the time since the first recorded launch reach their limits. app_launched updates the
 * counters and decides; it needs a Context that can host an AlertDialog, such as an Activity.
 * showRateDialog sets a stop flag when the user rates or declines, after which app_launched
 * returns at once and stops counting.
 */
package com.briledor.sistersdayphotoframes.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;

/**
 * Asks for a rating once the app has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch.
 */
public class AppRater {
    private static final String PREFERENCES_NAME = "apprater";
    private static final String DONT_SHOW_AGAIN_KEY = "dontshowagain";
    private static final String LAUNCH_COUNT_KEY = "launch_count";
    private static final String FIRST_LAUNCH_DATE_KEY = "date_firstlaunch";

    public static void app_launched(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(DONT_SHOW_AGAIN_KEY, false)) {
            return;
        }

        // The count includes this launch, so the first call stores 1.
        long launchCount = preferences.getLong(LAUNCH_COUNT_KEY, 0) + 1;
        long firstLaunchDate = preferences.getLong(FIRST_LAUNCH_DATE_KEY, 0);
        // 0 marks a missing date, so the first launch's time is stored and never replaced
        // afterwards.
        if (firstLaunchDate == 0) {
            firstLaunchDate = System.currentTimeMillis();
        }
        preferences.edit().putLong(LAUNCH_COUNT_KEY, launchCount).putLong(FIRST_LAUNCH_DATE_KEY, firstLaunchDate).apply();

        // 24L makes the product a long; in int arithmetic anything past 24 days would overflow.
        // Three days, for example, adds 259,200,000 ms.
        if (launchCount >= MyConstants.LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunchDate + MyConstants.DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, preferences);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences preferences) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the store page opens, so choosing to rate ends the prompts
                        // for good.
                        preferences.edit().putBoolean(DONT_SHOW_AGAIN_KEY, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.later, null)
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining also ends the prompts. Later has no listener, so it only
                        // closes the dialog, and the next launch that meets the limits asks again.
                        preferences.edit().putBoolean(DONT_SHOW_AGAIN_KEY, true).apply();
                    }
                })
                .show();
    }
}
