/*
 * Empty ViewModel subclass that adds no state or behaviour of its own.
 */
package aboutappmodel;

import androidx.lifecycle.ViewModel;

public class AboutAppViewModel extends ViewModel {
}
