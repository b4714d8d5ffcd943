// A small replacement for the SlidingMenu library's activity, written for this project from its
// callers: the window holds a SlidingMenu with the content above and the menu behind.
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends Activity {
    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }
}
