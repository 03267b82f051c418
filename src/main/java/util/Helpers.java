package util;

import android.view.View;

import androidx.viewbinding.ViewBindings;

import kotlin.reflect.KClass;

/**
 * A class's qualified name (null for local and anonymous classes), and a child view by id.
 */
public class Helpers {
    public static String qualifiedNameOf(KClass modelClass) {
        return modelClass.getQualifiedName();
    }

    public static <T extends View> T findChildViewById(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }
}
