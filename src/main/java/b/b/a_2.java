package b.b;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import b.b.i.b1;
import b.b.i.x0;

import java.lang.reflect.Field;

public final class a_2 {
    public static Field a;
    public static boolean b_4;
    public static Class<?> c;
    public static boolean d;
    public static Field e;
    public static boolean f;
    public static Field g;
    public static boolean h;

    public static void c(View view, CharSequence tooltipText) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(tooltipText);
        } else {
            // Older platforms: tooltips are emulated through x0
            x0 pendingHandler = x0.b_4;
            if (pendingHandler != null && pendingHandler.e == view) {
                x0.c(null);
            }
            if (TextUtils.isEmpty(tooltipText)) {
                x0 activeHandler = x0.d;
                if (activeHandler != null && activeHandler.e == view) {
                    activeHandler.b();
                }
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                view.setOnHoverListener(null);
            } else {
                new x0(view, tooltipText);
            }
        }
    }

    // Clears the unthemed entries of a ThemedResourceCache, looked up by reflection once
    public static void a(Object themedResourceCache) {
        if (!d) {
            try {
                a_2.c = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException ex) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", ex);
            }
            d = true;
        }
        Class<?> cacheClass = a_2.c;
        if (cacheClass == null) {
            return;
        }
        if (!f) {
            try {
                (a_2.e = cacheClass.getDeclaredField("mUnthemedEntries")).setAccessible(true);
            } catch (NoSuchFieldException ex) {
                Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", ex);
            }
            f = true;
        }
        Field entriesField = a_2.e;
        if (entriesField == null) {
            return;
        }
        LongSparseArray array = null;
        try {
            array = (LongSparseArray) entriesField.get(themedResourceCache);
        } catch (IllegalAccessException ex) {
            Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", ex);
        }
        if (array != null) {
            array.clear();
        }
    }

    /**
     * Fills {@link EditorInfo#hintText} from the nearest ancestor of {@code target} that supplies a hint.
     * Nothing is changed when {@code inputConnection} is {@code null} or a hint is already set.
     *
     * @return the given {@code inputConnection}
     */
    public static InputConnection b(final InputConnection inputConnection,
                                    final EditorInfo editorInfo, final View target) {
        if (inputConnection == null
                || editorInfo.hintText != null) {
            return inputConnection;
        }
        ViewParent view = target.getParent();
        while (view instanceof View) {
            if (view instanceof b1) {
                editorInfo.hintText = ((b1) view).a();
                break;
            }
            view = view.getParent();
        }
        return inputConnection;
    }
}
