/*
 * Runs process-wide setup at application start: StrictMode policies, then a device identifier
 * filled once into a shared static field under a double-checked lock. A stored value from shared
 * preferences wins; otherwise one is derived, encoded and saved for later launches.
 */
package com.example.myapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.util.UUID;

public class MainApplication extends c.p.b_2 {
    @Override
    public void onCreate() {
        super.onCreate();

        // Both builders have no detection or penalty options set, so these calls replace any
        // earlier policy with one that checks nothing.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().build();
        StrictMode.setThreadPolicy(threadPolicy);

        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);

        // derive the device id once and cache it in shared preferences
        Context context = getApplicationContext();
        // The null check is repeated inside the class lock so two threads cannot both build and
        // store an ID.
        if (d.m.d.l.b_2.a_4 == null) {
            synchronized (d.m.d.l.b_2.class) {
                if (d.m.d.l.b_2.a_4 == null) {
                    SharedPreferences preferences = context.getSharedPreferences("device_id.xml", 0);
                    String storedId = preferences.getString("device_id_new", null);
                    if (storedId != null) {
                        d.m.d.l.b_2.a_4 = storedId;
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                        try {
                            // One fixed Android ID value is refused; in that case the telephony
                            // device ID is used, falling back to a random UUID when it is null.
                            if (!"9774d56d682e549c".equals(androidId)) {
                                d.m.d.l.b_2.a_4 = androidId;
                            } else {
                                String deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
                                d.m.d.l.b_2.a_4 = deviceId == null ? UUID.randomUUID().toString() : deviceId;
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        // Base64 with flag 0 (DEFAULT) ends its output with a line break, which
                        // the next lines strip before storing.
                        d.m.d.l.b_2.a_4 = Base64.encodeToString(d.m.d.l.b_2.b_3.a(d.m.d.l.b_2.a_4, "SHA-1").getBytes(), 0);
                        String encodedId = d.m.d.l.b_2.a_4;
                        if (encodedId.length() > 0 && encodedId.charAt(encodedId.length() - 1) == '\n') {
                            d.m.d.l.b_2.a_4 = encodedId.substring(0, encodedId.length() - 1);
                        }
                        preferences.edit().putString("device_id_new", d.m.d.l.b_2.a_4).commit();
                    }
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        c.p.a.e(this);
    }
}
