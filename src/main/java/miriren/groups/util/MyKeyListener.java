/*
 * Dialog key listener that consumes every Back key event by returning true, so the dialog does not
 * handle it, and passes other keys on.
 */
package miriren.groups.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

import miriren.groups.parser.XmlProtocol;

public class MyKeyListener implements DialogInterface.OnKeyListener
{

	private XmlProtocol col;
	
	public MyKeyListener(XmlProtocol Protocol)
	{
		this.col = Protocol;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return false;
	}

}
