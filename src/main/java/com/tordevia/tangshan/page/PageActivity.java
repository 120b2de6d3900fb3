package com.tordevia.tangshan.page;

import android.os.Bundle;
import android.view.View;

import com.tordevia.tangshan.R;
import com.tordevia.tangshan.base.BaseNfcActivity;

/**
 * A page behind one of the main screen's tiles: a header whose return control finishes it.
 */
public abstract class PageActivity extends BaseNfcActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
