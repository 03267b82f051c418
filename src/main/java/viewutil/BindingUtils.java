package viewutil;

import util.Helpers;

public final class BindingUtils extends Helpers {
}
