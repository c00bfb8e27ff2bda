/*
 * One Robolectric test walks PermissionExplainActivity's skip path. On first show the screen
 * offers a next button. Clicking skip starts CoolShowActivity, finishes the explain screen and
 * stores false under "show_explain". The started intent then builds a main screen that must have a
 * pager. A second explain screen, built after that preference is saved, forwards straight to
 * CoolShowActivity and finishes.
 */
package com.quadetia.themestore.view;

import android.content.Intent;
import android.view.View;

import com.quadetia.themestore.R;
import com.quadetia.themestore.TestEnv;
import com.quadetia.themestore.database.SharedPreferencesCenter;
import com.zenlalio.android.coolshow.app.CoolShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionExplainActivityTest {

    @Test
    public void skipOpensMainScreenOnceAndIsRemembered() {
        PermissionExplainActivity first = Robolectric.buildActivity(PermissionExplainActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.next_button).getVisibility());
        first.findViewById(R.id.skip_button).performClick();

        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(CoolShowActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertFalse(SharedPreferencesCenter.getInstance().getSharedPreferences().getBoolean("show_explain", true));

        TestEnv.registerKillBinder();
        // The main screen is built from the intent the skip click started, so it receives that
        // click's extras.
        CoolShowActivity main = Robolectric.buildActivity(CoolShowActivity.class, next).setup().get();
        assertNotNull(main.findViewById(com.exquisite.theme.R.id.pager));

        PermissionExplainActivity second = Robolectric.buildActivity(PermissionExplainActivity.class).setup().get();
        assertEquals(CoolShowActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
