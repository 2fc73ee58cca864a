/*
 * Replaces the platform radio toggle, which only ever checks, with a plain flip of the checked
 * state.
 */
package miriren.groups.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Radio-styled check button that a click or toggle() turns off again as well as on.
 */
public class RadioButton extends android.widget.RadioButton {

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}
}
