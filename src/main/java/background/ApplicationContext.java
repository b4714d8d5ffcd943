package background;

import android.app.Activity;
import android.app.Application;

/**
 * The application object named in the manifest. It is the Context of the data sources and
 * requestors, and it holds the activity that registered itself in its onResume.
 */
public class ApplicationContext extends Application
{
    private static ApplicationContext instance = null;
    private Activity currentActivity = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    /**
     INSTANCE
     */
    public static ApplicationContext getContext()
    {
        return instance;
    }

    /**
     CURRENT ACTIVITY
     */
    public void setCurrentActivity(Activity currentActivity)
    {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity()
    {
        return currentActivity;
    }
}
