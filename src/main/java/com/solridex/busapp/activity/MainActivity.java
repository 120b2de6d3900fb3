package com.solridex.busapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.easysw.utils.StringUtils;

import com.solridex.busapp.R;

/**
 * The app's main screen. A link handed on from the splash ad (extra GOTO_URL) is opened.
 */
public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String gotoUrl = getIntent().getStringExtra("GOTO_URL");
        if (!StringUtils.isEmpty(gotoUrl))
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl)));
        }
    }
}
