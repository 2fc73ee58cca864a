/*
 * A cursor adapter that keeps a list of checked items and lets subclasses bind each row. Tapping a
 * row's click view toggles that item in or out of the list. Items are found with indexOf, so the
 * objects getItemByCursor returns must be equal by equals across calls. Each bound view's tag must
 * be an IFlagHolder, because bindView casts it before wiring the click and passing the checked
 * state.
 */
package miriren.groups.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.Toast;

import miriren.groups.R;

import java.util.ArrayList;
import java.util.List;

public abstract class HFlagCursorAdapter extends CursorAdapter {
	protected ArrayList<Object> onCheckList = new ArrayList<Object>();
	Context context;
	Cursor c;
	
	public ArrayList<Object> getOnCheckList() {
		return onCheckList;
	}
	
	public HFlagCursorAdapter(Context context, Cursor c) {
		super(context, c);
		this.context = context;
		this.c = c;
	}
	
	public void checkAll(boolean check){
		if(check){
			onCheckList.clear();
			// Walks every row of the constructor's cursor, moving its position, and adds each
			// distinct item once.
			for(int i = 0; i < c.getCount(); i ++){
				c.moveToPosition(i);
				Object o = getItemByCursor(c);
				if(onCheckList.indexOf(o) < 0){
					onCheckList.add(o);
				}
			}
		}else{
			onCheckList.clear();
		}
		notifyDataSetChanged();
	}
	
	public void setCheckList(List<?> list){
		// Appends as given, with no duplicate check and no notifyDataSetChanged.
		onCheckList.addAll(list);
	}
	
	private boolean flag;
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		hBindView(view, context, cursor);
		IFlagHolder holder = (IFlagHolder)view.getTag();
		holder.setClickViewListener(cursor);
		holder.onClickViewClick(holder.getClickView(), cursor, onCheckList.indexOf(getItemByCursor(cursor)) >= 0);
	}

	public abstract View hBindView(View view, Context context, Cursor cursor);
	
	public abstract boolean repeat(Object o);
	
	public abstract Object getItemByCursor(Cursor cursor);
	
	public abstract class IFlagHolder{
		public abstract View getClickView();
		public void setClickViewListener(final Cursor cursor){
			// The item is read once at bind time, so a tap toggles that item wherever the cursor
			// is at tap time. An item that repeat rejects is not added, and a toast is shown
			// instead.
			final Object o = getItemByCursor(cursor);
			getClickView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							flag = false;
							boolean b = onCheckList.indexOf(o) >= 0;
							if(b){
								onCheckList.remove(o);
							}else{
								if(repeat(o)){
									Toast.makeText(context, context.getString(R.string.contact_repeat), Toast.LENGTH_SHORT).show();
									flag = true;
								}else{
									onCheckList.add(o);
								}
							}
							notifyDataSetChanged();
						}
					}
				);
		}
		public abstract void onClickViewClick(View view, Cursor cursor, boolean isChecked);
	}
}
