package com.zenvira.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Sends a message, with an image when the path names a file, straight to one social app.
 */
public class SocialShareHelper {
    private static final SocialShareHelper instance = new SocialShareHelper();
    private Context context;

    public static SocialShareHelper getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public boolean shareToTwitter(String msg, String path) {
        return share("com.twitter.android", msg, path);
    }

    public boolean shareToFacebook(String msg, String path) {
        return share("com.facebook.katana", msg, path);
    }

    /**
     * Returns false, sending nothing, when the app is not installed.
     */
    private boolean share(String packageName, String msg, String path) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        File image = new File(path);
        if (image.isFile()) {
            // The authority is the FileProvider declared in the manifest.
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(intent);
        return true;
    }
}
