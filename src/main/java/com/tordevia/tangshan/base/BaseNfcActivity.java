package com.tordevia.tangshan.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the transit-card screens that read cards over NFC.
 */
public class BaseNfcActivity extends AppCompatActivity
{
}
