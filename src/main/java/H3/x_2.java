package H3;

import android.view.View;

import kotlin.reflect.KClass;

import util.Helpers;

public final class x_2 extends Helpers {
    public static String i(KClass modelClass) {
        return qualifiedNameOf(modelClass);
    }

    public static <T extends View> T g(View root, int id) {
        return findChildViewById(root, id);
    }
}
