/*
 * Empty ViewModel subclass with no state or behaviour of its own.
 */
package aboutschijfmodel;

import androidx.lifecycle.ViewModel;

public class AboutSchijfViewModel extends ViewModel {
}
