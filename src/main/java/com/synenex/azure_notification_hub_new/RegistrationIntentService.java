package com.synenex.azure_notification_hub_new;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Gets the current FCM token and registers it with the Azure notification hub, then broadcasts the
 * device tag locally.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "ANH_FLUTTER";
    private static String FCM_token;  // Último token FCM recibido, compartido por toda la clase.


    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.e(TAG, "unable to fetch FirebaseInstanceId");
                    return;
                }

                // The application context is passed because the listener may run after this intent
                // is handled.
                registerWithAzureHub(getApplicationContext(), task.getResult());
            }
        });
    }

    public static void registerWithAzureHub(Context context, String token) {
        // Must run before the tag is built, because sha1 hashes this field rather than its
        // argument.
        FCM_token = token; // Guarda el token.
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context); // Obtiene las preferencias compartidas.
            String lastToken = preferences.getString("FCMtoken", ""); // Obtiene el último token guardado.
            String registrationId = preferences.getString("registrationID", null); // Obtiene el último registration ID.
            String deviceTag = "device:" + sha1(token); // Crea una etiqueta para el dispositivo.
            String[] tags = new String[1];
            tags[0] = deviceTag; // Asigna la etiqueta.

            // Registers again when there is no stored ID or the token differs from the one saved
            // with it.
            boolean shouldRegister = registrationId == null || !lastToken.equals(token); // Determina si se debe registrar.

            if (shouldRegister) {
                NotificationSettings nhSettings = new NotificationSettings(context); // Obtiene la configuración de Azure Hub.
                NotificationHub notificationHub = new NotificationHub(nhSettings.getHubName(), nhSettings.getHubConnectionString(), context); // Crea una instancia de NotificationHub.

                // If this throws, neither value is saved, so the next call tries to register
                // again.
                Registration registration = notificationHub.register(FCM_token, tags); // Registra el dispositivo.
                registrationId = registration.getRegistrationId(); // Obtiene el registration ID.
                Log.d(TAG, "New NH Registration Successfully - RegId : " + registrationId); // Log de éxito.
                SharedPreferences.Editor editor = preferences.edit(); // Obtiene el editor de las preferencias.
                // Saved only after registering succeeds; apply() writes in the background.
                editor.putString("registrationID", registrationId).putString("FCMtoken", token).apply(); // Guarda el registration ID y el token.
            } else {
                Log.d(TAG, "Previously Registered Successfully - RegId : " + registrationId); // Log de registro previo.
            }
            // Transmite datos de vuelta a la aplicación
            Intent registrationComplete = new Intent("com.synenex.azure_notification_hub_new.TOKEN");
            // Sent in both branches but never when an exception is thrown, so receivers hear
            // nothing on failure.
            registrationComplete.putExtra("com.synenex.azure_notification_hub_new.TOKEN_DATA", deviceTag);
            LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete registration", e); // Log de error.
        }
    }

    // Calcula el hash SHA-1 del token guardado en FCM_token, en hexadecimal de 40 caracteres.
    private static String sha1(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1"); // Obtiene una instancia de SHA-1.
            digest.reset(); // Resetea el digest.
            digest.update(FCM_token.getBytes("utf8")); // Actualiza el digest con el token.
            // Signum 1 keeps the 20-byte digest non-negative, and %040x pads it to 40 hex digits,
            // so leading zero bytes survive.
            return String.format("%040x", new BigInteger(1, digest.digest())); // Devuelve el hash en formato hexadecimal.
        } catch (Exception ex) {
            ex.printStackTrace(); // Log de excepción.
        }
        return "";  // Retorna una cadena vacía en caso de error.
    }
}
