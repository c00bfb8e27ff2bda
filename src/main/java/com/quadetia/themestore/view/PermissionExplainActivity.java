/*
 * Decides at launch whether to show the explanation. When the show_explain preference is already
 * false, it starts CoolShowActivity and finishes. Otherwise it shows the layout and sends both
 * buttons to onClick, which starts CoolShowActivity, stores the flag as false and finishes.
 */
package com.quadetia.themestore.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quadetia.themestore.R;
import com.quadetia.themestore.database.SharedPreferencesCenter;
import com.quadetia.themestore.manager.ActivityManager;
import com.quadetia.themestore.utils.Utils;
import com.zenlalio.android.coolshow.app.CoolShowActivity;

/**
 * Explanation screen shown before CoolShowActivity until the user presses either button once.
 */
public class PermissionExplainActivity extends Activity implements View.OnClickListener{

    private Button  mNext ;
    private Button mSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
        Utils.setStatusBarstyle(this);

        // Defaults to true, so the screen shows on a first run when the preference has never been
        // written.
        boolean show_explain = SharedPreferencesCenter.getInstance().getSharedPreferences().getBoolean("show_explain", true);
        if(!show_explain){
            Intent intent = new Intent(PermissionExplainActivity.this, CoolShowActivity.class);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.activity_permission_explain);
        initView();
    }

    private void initView(){
        mSkip = (Button) findViewById(R.id.skip_button);
        mNext = (Button) findViewById(R.id.next_button);

        mSkip.setOnClickListener(this);
        mNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_button:
            // Both buttons do the same thing. commit() writes the flag synchronously, so later
            // launches go straight to CoolShowActivity.
            case R.id.skip_button:{
                Intent intent = new Intent(this, CoolShowActivity.class);
                startActivity(intent);
                SharedPreferences sp = SharedPreferencesCenter.getInstance().getSharedPreferences();
                sp.edit().putBoolean("show_explain",false).commit();
                // Finishing removes this screen from the back stack, so Back from CoolShowActivity
                // does not return here.
                finish();
                break;
            }
            default:break;


        }
    }
}
