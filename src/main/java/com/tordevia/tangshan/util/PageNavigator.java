/*
 * Starts the five transit-card pages from a given Context. Only the record page gets extras: the
 * opening page's name and the card number, under the two keys declared here. The tests read the
 * same constants to check them.
 */
package com.tordevia.tangshan.util;

import android.content.Context;
import android.content.Intent;

import com.tordevia.tangshan.page.CardCollectionActivity;
import com.tordevia.tangshan.page.FillActivity;
import com.tordevia.tangshan.page.FillPlaceActivity;
import com.tordevia.tangshan.page.RechargeActivity;
import com.tordevia.tangshan.page.RecordActivity;

/**
 * Opens the pages behind the main screen's tiles.
 */
public class PageNavigator
{
    /**
     * The keys are public so that senders and tests share one spelling; renaming one changes what
     * the receiver has to read.
     */
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_CARD_NO = "cardNo";

    public static void openFill(Context context)
    {
        // None of these intents sets FLAG_ACTIVITY_NEW_TASK, so the Context passed in should be an
        // Activity.
        context.startActivity(new Intent(context, FillActivity.class));
    }

    /**
     * from names the page that opens the record, cardNo the card it is for ("" for none).
     */
    public static void openRecord(Context context, String from, String cardNo)
    {
        // Both extras are always put, even when a value is null, so hasExtra is true for both keys
        // on the receiving side.
        context.startActivity(new Intent(context, RecordActivity.class)
                .putExtra(EXTRA_FROM, from).putExtra(EXTRA_CARD_NO, cardNo));
    }

    public static void openRecharge(Context context)
    {
        context.startActivity(new Intent(context, RechargeActivity.class));
    }

    public static void openCardCollection(Context context)
    {
        context.startActivity(new Intent(context, CardCollectionActivity.class));
    }

    public static void openFillPlace(Context context)
    {
        context.startActivity(new Intent(context, FillPlaceActivity.class));
    }
}
