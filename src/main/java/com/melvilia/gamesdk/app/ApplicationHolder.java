/*
 * Keeps one process-wide Application in a static field so that code with no Context can still
 * reach it. initWithContext and init store a value only while the field is empty. getApplication
 * returns the stored value, or else reads the current application from ActivityThread through
 * reflection and stores it for later calls. The first value stored stays for the life of the
 * process.
 */
package com.melvilia.gamesdk.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;


public final class ApplicationHolder {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    private ApplicationHolder() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * A null context falls back to the reflective lookup. Otherwise the context's application
     * context is cast to Application and stored.
     */
    public static void initWithContext(Context context) {
        if (context == null){
            init(reflectApplication());
        }else{
            init((Application) context.getApplicationContext());
        }
    }

    public static void init( Application app) {
        // Once set, the field is never replaced, so a later call with a different app is ignored.
        if (application != null) return;
        if (app == null) {
            application = reflectApplication();
        } else {
            application = app;
        }
    }

    public static Application getApplication() {
        if (application != null) return application;
        // The lookup runs only while nothing is stored. reflectApplication throws rather than
        // returning null, so the init below always stores this value.
        Application app = reflectApplication();
        init(app);
        return app;
    }

    // Reads the current Application from ActivityThread via reflection
    private  static Application reflectApplication() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so invoke is given a null target.
            Object thread = atClass.getMethod("currentActivityThread").invoke(null);
            Object app = atClass.getMethod("getApplication").invoke(thread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Every caught reflection failure ends here, so callers either get a non-null Application
        // or a NullPointerException.
        throw new NullPointerException("u should init first");
    }

}
