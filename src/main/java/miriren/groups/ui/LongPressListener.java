/*
 * Callbacks that LongPressButton drives through a press session, plus its lock and time-out
 * queries.
 */
package miriren.groups.ui;

public interface LongPressListener
{
    void onPress();

    void onUp();
    
    void onCancel();
    
    boolean isOverTime();
    
    boolean isLocked();
}
