// Test-only stand-in for appcompat-v7's ContextThemeWrapper, which the build does not have. Glide
// 4.8 names it in DrawableDecoderCompat, and the JVM's verifier (unlike Android's) loads it to load
// that class, so any placeholder or error drawable failed. With it there, Glide finds no
// AppCompatResources and loads drawables through the support library, as on a device without
// appcompat.
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    /**
     * Passes both arguments unchanged to the platform ContextThemeWrapper, so this class adds
     * nothing beyond its package-qualified name for the verifier to resolve.
     */
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
