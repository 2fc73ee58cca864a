/*
 * An EditText that handles cut, copy and paste itself so the clipboard passes through
 * EmoticonsUtil. Cut and copy place the result of EmoticonsUtil.replace on the clipboard, and
 * paste hands the text from Hutils.getText to EmoticonsUtil.insertText. All other menu actions go
 * to EditText.
 */
package miriren.groups.ui;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.Hutils;

public class EmotionEditText extends EditText {
	Context context;
	private CharSequence copyText;
	private CharSequence resolveText;
	public EmotionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = false;
		switch (id) {
		case android.R.id.cut:
			// An empty selection (start equals end) takes the whole text. A backwards selection
			// has its bounds swapped, because subSequence needs start <= end: start 7 and end 3
			// become subSequence(3, 7).
			int cs = getSelectionStart();
			int ce = getSelectionEnd();
			if(cs == ce){
				copyText = getText();
			}else{
				if (cs > ce) {
					int a = ce;
					ce = cs;
					cs = a;
				}
				copyText = getText().subSequence(cs, ce);
			}
			EmoticonsUtil em = new EmoticonsUtil(context);
			resolveText = em.replace(copyText);
			// super removes the selected text and puts the raw text on the clipboard. The setText
			// call after it overwrites that with the converted text, so this order has to stay.
			consumed = super.onTextContextMenuItem(id);
			ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(resolveText);
			consumed = true;
			break;
		case android.R.id.copy:
			 cs = getSelectionStart();
			 ce = getSelectionEnd();
			if(cs == ce){
				copyText = getText();
			}else{
				if (cs > ce) {
					int a = ce;
					ce = cs;
					cs = a;
				}
			 copyText = getText().subSequence(cs, ce);
			}
			EmoticonsUtil emotion = new EmoticonsUtil(context);
			resolveText = emotion.replace(copyText);
			ClipboardManager cclip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			cclip.setText(resolveText);
			consumed = true;
			break;

		case android.R.id.paste:
			resolveText = Hutils.getText(getContext());
			EmoticonsUtil.insertText(context, this, resolveText);
			consumed = true;
			break;
		 default:
			 consumed = super.onTextContextMenuItem(id);
			 break;
		}
		return consumed;
	}

}
