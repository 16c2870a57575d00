/*
 * Supplies split-install objects built from the Context held by the owner handler's target. Type 0
 * reads the application meta-data key local_testing_dir and returns that directory resolved under
 * the app's external files directory. It returns null when the package info, the meta-data or the
 * key is missing. Any other type returns a new SplitInstallClient.
 */
package app.splitinstall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import app.provider.ObjectProvider;

import java.io.File;

public final class MetadataProvider implements ObjectProvider {
    public final int type;
    public final DelegatingHandler owner;

    public MetadataProvider(DelegatingHandler owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override // ObjectProvider
    public final Object create() {
        switch (this.type) {
            case 0:
                Context context = ((ContextHolder) this.owner.target).context;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    BaseBundle metaData = packageManager.getApplicationInfo(context.getPackageName(), 128).metaData;
                    if (metaData == null) {
                        return null;
                    }
                    String string = metaData.getString("local_testing_dir");
                    if (string == null) {
                        return null;
                    }
                    // A meta-data value of tests yields a File named tests inside the external
                    // files directory.
                    return new File(context.getExternalFilesDir(null), string);
                } catch (PackageManager.NameNotFoundException unused) {
                    return null;
                }
            default:
                Context context2 = ((ContextHolder) this.owner.target).context;
                return new SplitInstallClient(context2);
        }
    }
}
