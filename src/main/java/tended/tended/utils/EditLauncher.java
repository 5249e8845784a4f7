/*
 * Builds intents that open SingleEditActivity for a named class, optionally waiting for a result,
 * and an intent that opens a URL in whatever app handles it. The edit target travels as the
 * class's canonical name under "edit_class". Result mode also adds "edit_for_result", an optional
 * bundle and a flag for disabling a button. Overloads that take an Activity or a Fragment start
 * the screen through that caller, so the result comes back to the caller's own onActivityResult
 * with the given request code.
 */
package tended.tended.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import tended.tended.activities.SingleEditActivity;

/**
 * Starts {@link SingleEditActivity} for a given edit class, and opens links.
 */
public final class EditLauncher {

    /**
     * Same as the five-argument form, with disableButton set to true.
     */
    public static void startEditForResult(Class clazz, Activity ctx, final int requestCode,
                                           Bundle extra) {
        startEditForResult(clazz, ctx, requestCode, extra, true);
    }

    public static void startEditForResult(Class clazz, Activity ctx, final int requestCode,
                                      Bundle extra, final boolean disableButton) {
        Intent inte = new Intent(ctx, SingleEditActivity.class);
        // getCanonicalName returns null for anonymous and local classes, so such a class gives no
        // name here.
        inte.putExtra("edit_class", clazz.getCanonicalName());
        inte.putExtra("edit_for_result", true);
        // With a null bundle the extra is left out entirely.
        if (extra != null) {
            inte.putExtra("edit_custom_bundle", extra);
        }
        // If the activity is already in the task, it is brought forward instead of a new copy
        // being created.
        inte.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        inte.putExtra("edit_disable_button", disableButton);
        ctx.startActivityForResult(inte, requestCode);
    }

    /**
     * No result is requested and no "edit_for_result" extra is set.
     */
    public static void startEdit(Class clazz, Context ctx) {
        Intent inte = new Intent(ctx, SingleEditActivity.class);
        inte.putExtra("edit_class", clazz.getCanonicalName());
        inte.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(inte);
    }

    public static void startEditForResult(Class clazz, Fragment ctx, final int requestCode,
                                          Bundle extra) {
        startEditForResult(clazz, ctx, requestCode, extra, true);
    }

    public static void startEditForResult(Class clazz, Fragment ctx, final int requestCode,
                                          Bundle extra, final boolean disableButton) {
        // The intent is built on the fragment's context, so the fragment must be attached.
        Intent inte = new Intent(ctx.getContext(), SingleEditActivity.class);
        inte.putExtra("edit_class", clazz.getCanonicalName());
        inte.putExtra("edit_for_result", true);
        if (extra != null) {
            inte.putExtra("edit_custom_bundle", extra);
        }
        inte.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        inte.putExtra("edit_disable_button", disableButton);
        ctx.startActivityForResult(inte, requestCode);
    }

    /**
     * Uri.parse does not check the string, and startActivity throws ActivityNotFoundException if
     * no installed app can show it.
     */
    public static void openUrl(String url, Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

}
