/*
 * Holds one navigation-history entry: a screen's view mode and the two arguments getFragment uses
 * to rebuild it, none by default.
 */
package ui.Activities;

import tools.Enumerators.AppViewMode;

public class FragmentInformation {
    public AppViewMode fragmentType;
    public Object arg1 = null;
    public Object arg2 = null;

    public FragmentInformation() {
        fragmentType = AppViewMode.AppViewModeNone;
        arg1 = null;
        arg2 = null;
    }

    public FragmentInformation(AppViewMode fragmentType, Object arg1, Object arg2) {
        this.fragmentType = fragmentType;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
