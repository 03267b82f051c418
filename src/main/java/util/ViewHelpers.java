package util;

import kotlin.reflect.KClass;

public final class ViewHelpers extends Helpers {
    public static String canonicalName(KClass modelClass) {
        return qualifiedNameOf(modelClass);
    }
}
